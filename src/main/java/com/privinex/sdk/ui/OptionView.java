package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;

/**
 * List row for an Option, Sort or Category; the selected mark shows through the row's
 * background.
 */
public class OptionView extends LinearLayout {
    private TextView mText;
    private View mSeparator;

    public OptionView(Context context) {
        super(context);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = findViewById(R.id.adscend_option_text);
        mSeparator = findViewById(R.id.adscend_option_separator);
    }

    /**
     * Holds the adapter's mark as the activated state: ListView resets each child's selected state
     * to its own selector's when it lays the row out, which would wipe the mark.
     */
    @Override
    public void setSelected(boolean selected) {
        setActivated(selected);
    }

    public void setModel(Object model) {
        mText.setText(String.valueOf(model));
    }

    public void showSeparator() {
        mSeparator.setVisibility(View.VISIBLE);
    }

    public void hideSeparator() {
        mSeparator.setVisibility(View.GONE);
    }
}
