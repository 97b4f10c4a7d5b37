/*
 * Asks for gender as one page of the question flow and stores "m" or "f" in the shared profile.
 * The two radio buttons share one click listener, which writes the code and enables continue. When
 * the view is created, a stored value checks its button and enables continue; without a stored
 * value, continue starts disabled.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

public class WhatGenderFragment extends QuestionBaseFragment {

    private Button mNextButton;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        if ( getArguments() != null ) {
            index = getArguments().getInt( "index" );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.adscend_fragment_what_gender, container, false );

        TextView questionNo = view.findViewById(
                R.id.adscend_fragment_what_gender_questionno );
        // The label is formatted with index minus one, so a page at index 3 shows number 2.
        questionNo.setText( String.format( questionLabel, index - 1 ) );

        mNextButton = view.findViewById(
                R.id.adscend_fragment_what_gender_continuebtn );
        final RadioButton maleRadioButton = view.findViewById(
                R.id.adscend_fragment_what_gender_male );
        final RadioButton femaleRadioButton = view.findViewById(
                R.id.adscend_fragment_what_gender_female );

        mNextButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Navigation is left to the host listener, which receives this page's index.
                mListener.nextPage( index );
            }
        } );

        // The clicked button's id selects "m" or "f", and the value is written only when that
        // button ends up checked.
        View.OnClickListener radioboxClicklistener = new View.OnClickListener() {
            public void onClick( View view ) {
                boolean checked = ( ( RadioButton ) view ).isChecked();

                if( view.getId() == R.id.adscend_fragment_what_gender_male && checked) {
                    AdscendAPI.sharedProfile().gender = "m";

                } else if ( view.getId() == R.id.adscend_fragment_what_gender_female && checked ) {
                    AdscendAPI.sharedProfile().gender = "f";
                }
                mNextButton.setEnabled( true );
            }
        };

        maleRadioButton.setOnClickListener( radioboxClicklistener );
        femaleRadioButton.setOnClickListener( radioboxClicklistener );

        // setChecked does not fire the click listener, so continue is enabled here directly; a
        // stored value other than "m" or "f" checks neither button but still enables continue.
        if ( AdscendAPI.sharedProfile().gender != null ) {
            if ( AdscendAPI.sharedProfile().gender.equals("m")){
                maleRadioButton.setChecked( true );
            } else if ( AdscendAPI.sharedProfile().gender.equals("f") ) {
                femaleRadioButton.setChecked( true );
            }
            mNextButton.setEnabled( true );
        } else {
            mNextButton.setEnabled( false );
        }

        return view;
    }
}
