package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Section header row of the option lists; its model is the header text.
 */
public class OptionSectionView extends OptionView {

    public OptionSectionView(Context context) {
        super(context);
    }

    public OptionSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
