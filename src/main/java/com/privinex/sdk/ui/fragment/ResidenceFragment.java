/*
 * Asks the residence question through a radio group instead of a list screen. The choices from a
 * string array label the radio buttons in order, and a click stores the child's position in the
 * shared profile's residenceIndex. Next starts disabled and becomes enabled when a saved answer is
 * restored or any radio button is clicked.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
public class ResidenceFragment extends QuestionBaseFragment {

    private Button mNextButton;

    public ResidenceFragment() {
        super();
        // Entry 3 of "questions_list" holds this question, so that list needs at least four
        // entries.
        QUESTION_INDEX = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String[] allAnswers = getResources().getStringArray(R.array.survey_profile_residence);
            answerChoices = new ArrayList<>(Arrays.asList(allAnswers));
            ArrayList<String> questionsList = getArguments().getStringArrayList("questions_list");
            questionText = questionsList.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.adscend_fragment_residence, container, false);

        TextView questionNo = view.findViewById(R.id.adscend_fragment_residence_questionno);
        // Index 4 gives "Question 3 of 17".
        questionNo.setText(String.format(questionLabel, index-1));

        TextView questionView = view.findViewById(R.id.adscend_fragment_residence_question);
        questionView.setText(questionText);

        mNextButton = view.findViewById(R.id.adscend_fragment_residence_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.nextPage(index);
            }
        });

        Button prevButton = view.findViewById(R.id.adscend_fragment_residence_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.previousPage(index);
            }
        });

        // Declared final so the anonymous click listener can read it.
        final RadioGroup radioGroup = view.findViewById(R.id.adscend_fragment_residence_radiogroup);
        View.OnClickListener radioClickListener =  new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();
                if (checked) {
                    // A child's position in the group matches its position in answerChoices, so
                    // the stored value indexes the string array.
                    AdscendAPI.sharedProfile().residenceIndex = radioGroup.indexOfChild(v);
                }
                // Next is enabled on any click, including the unchecked path.
                mNextButton.setEnabled(true);
            }
        };

        mNextButton.setEnabled(false);
        // Each child must be a RadioButton and answerChoices must have at least as many entries as
        // there are children, or the cast or get throws.
        for (int childNo = 0; childNo < radioGroup.getChildCount(); childNo ++) {
            RadioButton btn = (RadioButton) radioGroup.getChildAt(childNo);
            btn.setText(answerChoices.get(childNo));
            btn.setOnClickListener(radioClickListener);
            // Restores the saved answer; a value that matches no child leaves every button
            // unchecked and Next disabled.
            if (AdscendAPI.sharedProfile().residenceIndex == childNo) {
                btn.setChecked(true);
                mNextButton.setEnabled(true);
            }
        }

        return view;
    }


}
