/*
 * Shows the country question as an autocomplete field backed by the string array of countries and
 * stores the chosen country as its position in that array in the shared profile's countryIndex. A
 * typed or picked entry enables Continue only when, after trimming, it exactly matches an array
 * entry. Continue then records the index and asks the listener for the next page, and Previous
 * asks for the previous one. When a country was already saved, the field is prefilled from it on
 * view creation.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

import java.util.Arrays;
import java.util.List;

public class CountryFragment extends QuestionBaseFragment {
    /**
     * Filled in onCreate only when arguments exist; onCreateView reads it for the adapter and for
     * every lookup.
     */
    private List<String> allCountries;
    private Button mNextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            //setup the countries array
            String[] COUNTRIES = getResources().getStringArray(R.array.survey_profile_countries);
            allCountries = Arrays.asList(COUNTRIES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.adscend_fragment_country, container, false);

        final TextView questionNo = view.findViewById(R.id.adscend_fragment_country_questionno);
        // Shows index-1 through the inherited questionLabel format, so a fragment created with
        // index 3 displays 2.
        questionNo.setText(String.format(questionLabel, index-1));

        Button prevButton = view.findViewById(R.id.adscend_fragment_country_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, allCountries);
        final AutoCompleteTextView textView = view.findViewById(R.id.fragment_country_input);
        textView.setAdapter(adapter);

        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String selection = (String) adapterView.getItemAtPosition(position);
                // Stores the position in allCountries rather than in the possibly filtered
                // adapter, since indexOf searches the full list.
                AdscendAPI.sharedProfile().countryIndex = allCountries.indexOf(selection);
                mNextButton.setEnabled(true);
            }
        });

        mNextButton = view.findViewById(R.id.adscend_fragment_country_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the field so that a typed exact match is saved too; the TextWatcher
                // keeps this button disabled otherwise, so indexOf here finds the entry.
                AdscendAPI.sharedProfile().countryIndex = allCountries.indexOf(textView.getText().toString().trim());
                mListener.nextPage(index);
            }
        });
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //case: when a user edits text, validate if its in the countries
                if (allCountries.indexOf(editable.toString().trim()) > -1 ) {
                    mNextButton.setEnabled(true);
                } else {
                    mNextButton.setEnabled(false);
                }
            }
        });
        //case: user has answered part of this question but has not finished
        if (AdscendAPI.sharedProfile().countryIndex >= 0) {
            // The watcher is added above, so this setText also runs afterTextChanged, which
            // enables Continue for the saved entry.
            textView.setText(allCountries.get(AdscendAPI.sharedProfile().countryIndex));
            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }
        return view;
    }
}
