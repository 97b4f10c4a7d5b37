/*
 * Collects the user's email address and enables continue only while the trimmed input matches
 * Android's EMAIL_ADDRESS pattern. On continue it stores the trimmed text as the shared profile's
 * email, hides the soft keyboard and advances. Any previously stored email is placed back into the
 * field so that returning to this page keeps it.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.google.android.material.textfield.TextInputEditText;

public class YourEmailFragment extends QuestionBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Unlike the multiple-choice pages, only the page index is read; the prompt comes from
            // the layout.
            index = getArguments().getInt("index");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.adscend_fragment_your_email, container, false);

        TextView questionNo = view.findViewById(R.id.adscend_fragment_your_email_questionno);
        questionNo.setText(String.format(questionLabel, index - 1));

        final TextInputEditText emailInput = view.findViewById(R.id.adscend_fragment_your_email_input);

        // continue button
        final Button nextButton = view.findViewById(R.id.adscend_fragment_your_email_continuebtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed the same way as in the validation check, so the stored value is the one
                // that passed.
                AdscendAPI.sharedProfile().email = emailInput.getText().toString().trim();

                // Needs the fragment to be attached and its view present; getContext() or
                // getView() returning null would throw here.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                mListener.nextPage(index);
            }
        });

        // Prev. Button
        Button prevButton = view.findViewById(R.id.adscend_fragment_your_email_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.previousPage(index);
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty trimmed string fails the length test before the pattern runs, so blank
                // or all-space input keeps the button disabled.
                if (emailInput.getText().toString().trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        };

        // Adding the watcher before setText makes restoring the stored email run the validation,
        // so a valid saved address enables continue straight away. A null stored email shows as
        // empty text and leaves continue disabled.
        emailInput.addTextChangedListener(textWatcher);
        emailInput.setText(AdscendAPI.sharedProfile().email);

        return view;
    }


}
