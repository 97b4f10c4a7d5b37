/*
 * Profile question on the number of children, with a follow-up date of birth. The count is picked
 * in AnswersListActivity and stored as childrenAnswerIndex; the date comes from a DatePickerDialog
 * and is stored as childDob, both on the shared profile. The last answer choice hides the date
 * views and lets the user continue without a date, while any other choice shows them and needs a
 * date. myCalendar is read when the dialog opens and written by setDOB, so the dialog opens on the
 * last date set. Picking a new count clears the stored date.
 */
package com.privinex.sdk.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.ui.AnswersListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HowManyChildrenFragment extends QuestionBaseFragment {
    private Button mAnswerButton;
    private TextView mDobButton;
    private View mUnderline;
    private TextView mDobChild;
    private Button mNextButton;

    public HowManyChildrenFragment() {
        // Entry 8 of the questions list holds this page's question text.
        QUESTION_INDEX = 8;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String[] allAnswers = getResources().getStringArray(R.array.survey_profile_children_answers);
            answerChoices = new ArrayList<>(Arrays.asList(allAnswers));
            ArrayList<String> questionsList = getArguments().getStringArrayList("questions_list");
            questionText = questionsList.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.adscend_fragment_how_children, container, false);
        TextView questionNo = view.findViewById(R.id.adscend_fragment_how_children_questionno);
        // Question number shown is index minus one.
        questionNo.setText(String.format(questionLabel, (index-1)));

        TextView howChildren = view.findViewById(R.id.adscend_fragment_how_children_question);
        howChildren.setText(questionText);

        mDobChild = view.findViewById(R.id.adscend_fragment_how_children_dob);

        mDobButton = view.findViewById(R.id.adscend_fragment_how_children_dob_btn);
        mUnderline = view.findViewById(R.id.adscend_fragment_how_children_dob_underline);

        mNextButton = view.findViewById(R.id.adscend_fragment_how_children_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button prevButton = view.findViewById(R.id.adscend_fragment_how_children_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        mAnswerButton = view.findViewById(R.id.adscend_fragment_how_children_answerbtn);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AnswersListActivity.class);
                // Copy of the choices in order, because the returned position indexes
                // answerChoices.
                ArrayList<String> dataSource = new ArrayList<>(answerChoices);
                intent.putStringArrayListExtra("data_source", dataSource);
                intent.putExtra("question", questionText);
                // Current stored position, -1 when no count has been chosen yet.
                int selectedId = AdscendAPI.sharedProfile().childrenAnswerIndex;
                intent.putExtra("selected_answer", selectedId);
                startActivityForResult(intent, ANSWERS_LIST_ACTIVITY);
            }
        });

        mDobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on myCalendar: the current date until a date is set or
                // restored, then that date.
                new DatePickerDialog(getActivity(), R.style.ADDialogTheme, datePickListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Restores the count text and date view visibility. With, say, five choices, a stored
        // index of 4 is the last one and hides the date views; a lower index shows them.
        if (AdscendAPI.sharedProfile().childrenAnswerIndex != -1) {
            mAnswerButton.setText(answerChoices.get(AdscendAPI.sharedProfile().childrenAnswerIndex));
            if (AdscendAPI.sharedProfile().childrenAnswerIndex == answerChoices.size() - 1) {
                mDobButton.setVisibility(View.GONE);
                mDobChild.setVisibility(View.GONE);
                mUnderline.setVisibility(View.GONE);
            } else {
                mDobButton.setVisibility(View.VISIBLE);
                mDobChild.setVisibility(View.VISIBLE);
                mUnderline.setVisibility(View.VISIBLE);
            }
        } else {
            mNextButton.setEnabled(false);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
            mDobButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }

        // This runs after the block above and decides the continue state. Continue is enabled when
        // a date is stored or the last count, which needs no date, is chosen.
        if (AdscendAPI.sharedProfile().childDob != null) {
            mNextButton.setEnabled(true);
            // The stored date is copied into myCalendar and passed through setDOB so the button
            // text and colour match a fresh pick; setDOB also writes the same date back to the
            // profile.
            Date dob = AdscendAPI.sharedProfile().childDob;
            myCalendar.setTime(dob);
            setDOB(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            mNextButton.setEnabled(false);
            mDobButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
            // No date is stored, but the last count needs none, so continue is allowed.
            if (AdscendAPI.sharedProfile().childrenAnswerIndex == answerChoices.size() - 1) {
                mNextButton.setEnabled(true);
            }
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // The returned position indexes answerChoices directly and must come from the list
            // sent out.
            int selectedPosition = extras.getInt("selected_answer");
            mAnswerButton.setText(answerChoices.get(selectedPosition));
            AdscendAPI.sharedProfile().childrenAnswerIndex = selectedPosition;
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            // A new count clears the stored date and resets the date button to its placeholder, so
            // a date picked for an earlier count is not kept.
            AdscendAPI.sharedProfile().childDob = null;
            mDobButton.setText(getResources().getString(R.string.date_completed));
            mDobButton.setTextColor(ContextCompat.getColor(getContext(),R.color.light_text_color));

            // Last choice: continue is enabled at once and the date views are hidden. Any other
            // choice disables continue until setDOB runs.
            if (selectedPosition == answerChoices.size() - 1) {
                mNextButton.setEnabled(true);
                mDobButton.setVisibility(View.GONE);
                mDobChild.setVisibility(View.GONE);
                mUnderline.setVisibility(View.GONE);
            } else {
                mNextButton.setEnabled(false);
                mDobButton.setVisibility(View.VISIBLE);
                mDobChild.setVisibility(View.VISIBLE);
                mUnderline.setVisibility(View.VISIBLE);
            }
            Log.d(TAG, "user made a choice: " + selectedPosition);
        } else if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_CANCELED){
            Log.d(TAG, "User did not choose anything");
        }

    }

    /**
     * Starts at the current date and time; setDOB changes only year, month and day, so the time of
     * day stays as it was.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * The picker's month is zero-based, as Calendar.MONTH expects, so it passes straight to
     * setDOB.
     */
    DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            setDOB(year, monthOfYear, dayOfMonth);
        }
    };

    /**
     * Updates myCalendar, shows it as MM/dd/yy in the US locale, with a two-digit year and month 0
     * shown as 01, and stores the same Date on the profile.
     */
    private void setDOB(int year, int monthOfYear, int dayOfMonth) {
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        mDobButton.setText(sdf.format(myCalendar.getTime()));
        AdscendAPI.sharedProfile().childDob = myCalendar.getTime();
        // Enabling continue here is what lets a count other than the last move on, once a date
        // exists.
        mNextButton.setEnabled(true);
        mDobButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
    }
}
