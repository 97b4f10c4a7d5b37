/*
 * Lays out a header, a profile prompt and a credits button, and colors them from a server-supplied
 * customization. onFinishInflate finds the child views and adds a press-feedback touch listener to
 * the button. setCustomColorSettings applies the static colors and stores the customization the
 * listener reads, so press colors appear only once it has been called. setCurrencyCount sets the
 * button label from a credit count string.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.response.ADProfileResponse;
import com.privinex.sdk.util.Util;

public class CreateProfileView extends RelativeLayout {

    private final String TAG = Util.tag(CreateProfileView.this.getClass().getSimpleName());
    /**
     * Public; the touch listener returns false, so a click listener set on this button by other
     * code still fires.
     */
    public Button creditsBtn;
    private TextView createProfileHeaderText;
    /**
     * Null until setCustomColorSettings runs; while null, the touch listener changes nothing.
     */
    private ADProfileResponse.Customization customization;
    private TextView createProfileText;

    public CreateProfileView(Context context) {
        super(context);
    }

    public CreateProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Child views can be looked up only after inflation has finished, which is why the lookups
        // happen here and not in the constructors.
        super.onFinishInflate();
        createProfileHeaderText = findViewById(R.id.header_text);
        creditsBtn = findViewById(R.id.adscend_list_item_createprofile_credits);
        createProfileText = findViewById(R.id.adscend_list_item_create_survey_profile);
        // Returning false leaves each event unconsumed, so the button's normal press and click
        // handling runs after the recoloring.
        creditsBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (customization != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            creditsBtn.setTextColor(Color.parseColor(customization.offer_cards_credit_button_text_static));
                            // Removing the filter brings back the static background color set in
                            // setCustomColorSettings.
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;

                        // A finger down turns the hover colors on and ACTION_MOVE keeps them on
                        // during a press. Up or cancel restores the static colors.
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_BUTTON_PRESS:
                        case MotionEvent.ACTION_MOVE:
                            creditsBtn.setTextColor(Color.parseColor(customization.offer_cards_credit_button_text_hover));
                            // SRC_ATOP paints the hover color only where the background already
                            // draws, keeping its shape.
                            v.getBackground().setColorFilter(Color.parseColor(customization.offer_cards_credit_button_background_hover), PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                    }
                }
                return false;
            }
        });
    }

    public void setCurrencyCount(String currencyCount){
        // Example: "50" gives the label "Earn +50", while an empty string gives the
        // profile-creation label.
        if(!currencyCount.isEmpty()){
            creditsBtn.setText("Earn +" + currencyCount);
        }
        else{
            creditsBtn.setText("Create a survey profile");
        }
    }

    /**
     * Stores the settings first so the touch listener can switch between these static colors and
     * the hover ones. Color.parseColor throws IllegalArgumentException for an unrecognized string,
     * so each field used here must hold a valid color.
     */
    public void setCustomColorSettings(ADProfileResponse.Customization customSettings) {
        this.customization = customSettings;
        //Main View
        createProfileText.setTextColor(Color.parseColor(customSettings.offer_cards_offer_name_text));
        createProfileHeaderText.setTextColor(Color.parseColor(customSettings.offer_cards_offer_name_text));
        creditsBtn.setTextColor(Color.parseColor(customSettings.offer_cards_credit_button_text_static));
        creditsBtn.setBackgroundColor(Color.parseColor(customSettings.offer_cards_credit_button_background_static));
    }

}
