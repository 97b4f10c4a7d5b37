/*
 * Asks the relationship question as a single-choice radio group and stores the chosen answer's
 * position as the shared profile's maritalAnswerIndex. Labels come from a string array resource in
 * the same order as the radio buttons. The continue button is enabled once an answer is stored or
 * restored, and both navigation buttons hand index to mListener.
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

public class WhatRelationshipFragment extends QuestionBaseFragment {

    private Button mNextButton;

    public WhatRelationshipFragment() {
        // Takes the first entry of the "questions_list" argument as the question text.
        QUESTION_INDEX = 0; // Index in Questions array
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {
            index = getArguments().getInt("index");

            String[] allAnswers = getResources().getStringArray(R.array.survey_profile_marital_answers);
            answerChoices = new ArrayList<String>(Arrays.asList(allAnswers));

            // Questions
            ArrayList<String> questionsList = getArguments().getStringArrayList("questions_list");
            questionText = questionsList.get(QUESTION_INDEX);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.adscend_fragment_what_relationship, container, false);

        TextView questionNo = view.findViewById(R.id.adscend_fragment_what_relationship_questionno);
        // Displays index minus one through the inherited questionLabel format.
        questionNo.setText(String.format(questionLabel, index - 1));

        // continue button
        mNextButton = view.findViewById(R.id.adscend_fragment_what_relationship_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.nextPage(index);
            }
        });

        // Prev. Button
        Button prevButton = view.findViewById(R.id.adscend_fragment_what_relationship_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.previousPage(index);
            }
        });

        // Question Text
        TextView question = view.findViewById(R.id.adscend_fragment_what_relationship_question);
        question.setText(questionText);

        // radio
        final RadioGroup radioGroup = view.findViewById(R.id.adscend_fragment_what_relationship_radiogroup);

        View.OnClickListener radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();
                if (checked) {
                    // The stored value is the button's position in the group, the same position
                    // used to pick its label from answerChoices.
                    AdscendAPI.sharedProfile().maritalAnswerIndex = radioGroup.indexOfChild(v);
                }


                // Clicking a RadioButton leaves it checked, so any click here means an answer
                // exists.
                mNextButton.setEnabled(true);
            }
        };

        mNextButton.setEnabled(false);
        // Every child of the group must be a RadioButton with a matching entry in answerChoices.
        for (int childNo = 0; childNo < radioGroup.getChildCount(); childNo ++) {
            final RadioButton radio = (RadioButton) radioGroup.getChildAt(childNo);
            radio.setText(answerChoices.get(childNo));
            radio.setOnClickListener(radioClickListener);

            // A stored index that matches no position leaves every button unchecked and continue
            // disabled.
            if (AdscendAPI.sharedProfile().maritalAnswerIndex == childNo) {
                radio.setChecked(true);
                mNextButton.setEnabled(true);
            }
        }

        return view;
    }
}
