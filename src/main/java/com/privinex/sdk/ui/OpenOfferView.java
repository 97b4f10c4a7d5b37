package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.privinex.sdk.R;

/**
 * Row for an offer that was started and not yet credited: a transaction row with a button to
 * report missing points.
 */
public class OpenOfferView extends TransactionView {
    public Button missingPoints;

    public OpenOfferView(Context context) {
        super(context);
    }

    public OpenOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        missingPoints = findViewById(R.id.open_offer_missing_points);
    }
}
