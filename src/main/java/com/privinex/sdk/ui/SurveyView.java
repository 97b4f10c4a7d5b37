/*
 * Binds one survey list row, inflated from XML, to a survey model and to optional color settings.
 * onFinishInflate finds the name, minutes and credits views and builds a US-locale formatter with
 * comma thousands grouping. setModel then fills the texts. setCustomColorSettings applies the
 * static colors and stores the settings that the credits button's touch listener reads to switch
 * between hover and static colors. Both setters need onFinishInflate to have run first.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.rest.response.ADProfileResponse;
import com.privinex.sdk.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class SurveyView extends RelativeLayout {
	private final String TAG = Util.tag(this.getClass().getSimpleName());
	private TextView name;
	private TextView minutes;
	public Button creditsBtn;
	private DecimalFormat numberFormatter;
	/**
	 * Null until setCustomColorSettings runs; while it is null, touches on the credits button
	 * leave its colors unchanged.
	 */
	private ADProfileResponse.Customization customization;

	public SurveyView(Context context) {
		super(context);
	}
	
	public SurveyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SurveyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		name = findViewById(R.id.adscend_survey_list_item_name);
		minutes = findViewById(R.id.adscend_survey_list_item_minutes);
		creditsBtn = findViewById(R.id.adscend_survey_list_item_credits);

		numberFormatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		//Setup comma delimited thousands
		DecimalFormatSymbols symbols = numberFormatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		numberFormatter.setDecimalFormatSymbols(symbols);

		creditsBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hover colors tint the background drawable through a SRC_ATOP color filter, so
				// clearing the filter on release brings back the static background set in
				// setCustomColorSettings.
				if (customization != null) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_BUTTON_PRESS:
						case MotionEvent.ACTION_MOVE:
							creditsBtn.setTextColor(Color.parseColor(customization.offer_cards_credit_button_text_hover));
							v.getBackground().setColorFilter(Color.parseColor(customization.offer_cards_credit_button_background_hover), PorterDuff.Mode.SRC_ATOP);
							v.invalidate();
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							creditsBtn.setTextColor(Color.parseColor(customization.offer_cards_credit_button_text_static));
							v.getBackground().clearColorFilter();
							v.invalidate();
							break;
					}
				}
				// Returning false leaves the event unconsumed, so the button still handles its own
				// press and click.
				return false;
			}
		});
		
	}
	
	public void setModel(Survey survey) {
		Log.d(TAG, survey.toString());
		name.setText(survey.name);
		minutes.setText(survey.minutes + " minutes survey");
		// currencyCount is a string that is parsed and then formatted with grouping, e.g. "1500"
		// becomes "+1,500"; Double.parseDouble throws NumberFormatException for non-numeric text.
		creditsBtn.setText("+"+numberFormatter.format(Double.parseDouble(survey.currencyCount)));
	}
	public void setCustomColorSettings(ADProfileResponse.Customization customSettings) {
		this.customization = customSettings;
		// Color.parseColor throws IllegalArgumentException for any color string it cannot parse.
		name.setTextColor(Color.parseColor(customSettings.offer_cards_offer_name_text));
		creditsBtn.setBackgroundColor(Color.parseColor(customSettings.offer_cards_credit_button_background_static));
	}
}
