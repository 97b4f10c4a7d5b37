/*
 * Asks for the date of birth as one page of the question flow and stores it in the shared profile.
 * onCreateView labels the page, wires the previous and continue buttons to the listener, and opens
 * a DatePickerDialog seeded from myCalendar. Both a stored profile date and a newly picked date go
 * through setDOB. setDOB formats the button text and enables continue only when the date is at
 * least 14 years back, and only an accepted date is written to the profile.
 */
package com.privinex.sdk.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WhatDOBFragment extends QuestionBaseFragment {

    private Button mDobButton;
    private Button nextButton;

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

        View view = inflater.inflate( R.layout.adscend_fragment_what_dob, container, false );

        TextView questionNo = view.findViewById(
                R.id.adscend_fragment_what_dob_questionno );
        // The label is formatted with index minus one, so a page at index 3 shows number 2.
        questionNo.setText( String.format( questionLabel, index - 1 ) );

        nextButton = view.findViewById(
                R.id.adscend_fragment_what_dob_continuebtn );
        nextButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                mListener.nextPage( index );
            }
        } );

        Button prevButton = view.findViewById(
                R.id.adscend_fragment_what_dob_previousbtn );
        prevButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                mListener.previousPage( index );
            }
        } );

        mDobButton = view.findViewById(
                R.id.adscend_fragment_what_dob_btn );
        mDobButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on myCalendar's date, which is the current date, the stored
                // DOB, or the last pick.
                new DatePickerDialog(getActivity(), R.style.ADDialogTheme, datePickListener,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // A stored DOB is replayed through setDOB so the button text and continue state match it;
        // without one, continue stays disabled and the button text is greyed.
        if ( AdscendAPI.sharedProfile().dob != null ) {
            Date dob =  AdscendAPI.sharedProfile().dob;
            myCalendar.setTime(dob);
            setDOB(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            nextButton.setEnabled( false );
            mDobButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }

        return view;
    }

    /**
     * Holds the date currently chosen; it starts at the moment the fragment is created, and setDOB
     * overwrites its year, month and day.
     */
    Calendar myCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            setDOB(year, monthOfYear, dayOfMonth);
        }
    };

    private void setDOB(int year, int monthOfYear, int dayOfMonth) {
        String myFormat = "MM/dd/yy";
        // MM/dd/yy prints a two-digit year; monthOfYear is zero-based as Calendar expects, so
        // month 0 prints as 01.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        mDobButton.setText(sdf.format(myCalendar.getTime()));

        final Date selectedDate = myCalendar.getTime();
        // The cutoff is the current moment minus 14 years, including the time of day.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -14);
        Date date = cal.getTime();

        // The selected date must be at least 14 years back
        if (!(selectedDate.compareTo(date) == -1 || selectedDate.compareTo(date) == 0)) {
            // A date that is too recent is still shown on the button, but continue is disabled and
            // the profile keeps its previous value.
            Toast.makeText(getActivity(), "You should be atleast 14 years of age.", Toast.LENGTH_SHORT).show();
            nextButton.setEnabled(false);
            mDobButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }
        else
        {
            // The accepted date is saved to the shared profile, where onCreateView finds it again
            // the next time the page is shown.
            AdscendAPI.sharedProfile().dob = myCalendar.getTime();
            nextButton.setEnabled(true);
            mDobButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
    }
}
