package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.google.android.material.textfield.TextInputEditText;

public class MailingAddressFragment extends QuestionBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mailingAddressView = inflater.inflate(R.layout.adscend_fragment_mailing_address, container, false);
        TextView questionNo = mailingAddressView.findViewById(R.id.adscend_fragment_mailing_address_questionno);
        // Question number shown is index minus one.
        questionNo.setText(String.format(questionLabel, (index-1)));

        final TextInputEditText address1Input = mailingAddressView.findViewById(R.id.adscend_fragment_mailing_address_input_1);
        final TextInputEditText address2Input = mailingAddressView.findViewById(R.id.adscend_fragment_mailing_address_input_2);
        final TextInputEditText cityInput = mailingAddressView.findViewById(R.id.adscend_fragment_mailing_address_city);
        final TextInputEditText stateInput = mailingAddressView.findViewById(R.id.adscend_fragment_mailing_address_state);
        final TextInputEditText zipInput = mailingAddressView.findViewById(R.id.adscend_fragment_mailing_zip_state);

        Button nextButton = mailingAddressView.findViewById(R.id.adscend_fragment_mailing_address_continuebtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdscendAPI.sharedProfile().address1 = address1Input.getText().toString();
                AdscendAPI.sharedProfile().address2 = address2Input.getText().toString();
                AdscendAPI.sharedProfile().city = cityInput.getText().toString();
                AdscendAPI.sharedProfile().state = stateInput.getText().toString();
                AdscendAPI.sharedProfile().zip = zipInput.getText().toString();
                mListener.nextPage(index);
            }
        });

        Button prevButton = mailingAddressView.findViewById(R.id.adscend_fragment_mailing_address_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        // One watcher is shared by the four required fields and reruns the rule over all of them,
        // whichever field changed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes spaces-only text count as empty; a city of just spaces disables
                // continue.
                if (address1Input.getText().toString().trim().length() > 0 &&
                        cityInput.getText().toString().trim().length() > 0 &&
                        stateInput.getText().toString().trim().length() > 0 &&
                        zipInput.getText().toString().trim().length() > 0
                        ) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        };

        address1Input.addTextChangedListener(textWatcher);
        cityInput.addTextChangedListener(textWatcher);
        zipInput.addTextChangedListener(textWatcher);
        stateInput.addTextChangedListener(textWatcher);

        // The watchers are attached first, so each of these setText calls already reruns the rule
        // on the prefilled text.
        address1Input.setText(AdscendAPI.sharedProfile().address1);
        address2Input.setText(AdscendAPI.sharedProfile().address2);
        cityInput.setText(AdscendAPI.sharedProfile().city);
        stateInput.setText(AdscendAPI.sharedProfile().state);
        zipInput.setText(AdscendAPI.sharedProfile().zip);

        // Sets the starting state from the prefilled values by the same four-field rule; a profile
        // with no saved address leaves continue disabled.
        if (address1Input.getText().toString().trim().length() > 0 &&
                cityInput.getText().toString().trim().length() > 0 &&
                stateInput.getText().toString().trim().length() > 0 &&
                zipInput.getText().toString().trim().length() > 0
                ) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }


        return mailingAddressView;
    }
}
