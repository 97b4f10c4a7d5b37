/*
 * One profile question whose answer is picked from a list in a separate activity. onCreate loads
 * the choices from a string array resource and takes the question text from the "questions_list"
 * argument at QUESTION_INDEX. The answer button launches AnswersListActivity with the choices, the
 * question and the stored selection. onActivityResult writes the returned position into
 * highestEducationIndex on the shared profile and updates the buttons. Continue stays disabled
 * while that index is -1.
 */
package com.privinex.sdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.ui.AnswersListActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class HighestEducationFragment extends QuestionBaseFragment {
    private Button mAnswerButton;
    private Button mNextButton;

    public HighestEducationFragment() {
        // Set in the constructor, which runs before onCreate, so onCreate reads entry 1 of the
        // questions list.
        QUESTION_INDEX = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            // Choices and question text are loaded only when arguments exist; otherwise
            // answerChoices and questionText keep the base class values.
            String[] allAnswers = getResources().getStringArray(R.array.survey_profile_highest_education);
            answerChoices = new ArrayList<>(Arrays.asList(allAnswers));
            ArrayList<String> questionsList = getArguments().getStringArrayList("questions_list");
            questionText = questionsList.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adscend_fragment_highest_education, container, false);
        TextView questionNo = view.findViewById(R.id.adscend_fragment_highest_education_questionno);
        // The label shows the page index less one, so a fragment at index 3 prints 2.
        questionNo.setText(String.format(questionLabel, (index-1)));

        TextView questionView = view.findViewById(R.id.adscend_fragment_highest_education_question);
        questionView.setText(questionText);

        mNextButton = view.findViewById(R.id.adscend_fragment_highest_education_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button prevButton = view.findViewById(R.id.adscend_fragment_highest_education_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        mAnswerButton = view.findViewById(R.id.adscend_fragment_highest_education_answerbtn);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AnswersListActivity.class);
                // The stored position indexes answerChoices, so the list activity gets the choices
                // in the same order.
                intent.putStringArrayListExtra("data_source", new ArrayList<String>(answerChoices));
                intent.putExtra("question", questionText);
                // Sends the current stored position so the list can start from it; -1 when nothing
                // has been chosen yet.
                int selectedId = AdscendAPI.sharedProfile().highestEducationIndex;
                intent.putExtra("selected_answer", selectedId);
                startActivityForResult(intent, ANSWERS_LIST_ACTIVITY);
            }
        });

        // The view is rebuilt whenever the page is shown, so this restores state from the profile.
        // A stored position becomes the button text; -1 disables continue and greys the button
        // text.
        if (AdscendAPI.sharedProfile().highestEducationIndex != -1) {
            mAnswerButton.setText(answerChoices.get(AdscendAPI.sharedProfile().highestEducationIndex));
        } else {
            mNextButton.setEnabled(false);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the extra were absent, getInt would return 0, which would select the first choice.
        if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // The returned position indexes answerChoices directly, so it has to come from the
            // same list that was sent out.
            int selectedPosition = extras.getInt("selected_answer");
            mAnswerButton.setText(answerChoices.get(selectedPosition));
            // Kept on the shared profile so the check in onCreateView finds it when this page is
            // built again.
            AdscendAPI.sharedProfile().highestEducationIndex = selectedPosition;
            mNextButton.setEnabled(true);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            Log.d(TAG, "user made a choice: " + selectedPosition);
        } else if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_CANCELED){
            Log.d(TAG, "User did not choose anything");
        }
    }
}
