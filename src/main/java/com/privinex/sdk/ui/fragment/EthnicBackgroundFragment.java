/*
 * Shows the ethnic background question and lets the user pick one answer in AnswersListActivity,
 * keeping the chosen position in the shared profile's ethnicIndex. The question text comes from
 * the "questions_list" argument at QUESTION_INDEX and the answers from a string array. The answer
 * button launches the picker with the choices, the question and the saved selection, and
 * onActivityResult shows the returned choice, saves it and enables Continue. Previous and Continue
 * hand the page index to the listener, and a saved answer is shown again when the view is
 * recreated.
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

public class EthnicBackgroundFragment extends QuestionBaseFragment {
    private Button mAnswerButton, mNextButton;

    public EthnicBackgroundFragment() {
        //just above the answers
        QUESTION_INDEX = 9;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Page number used for the label and passed to the listener's previousPage and
            // nextPage.
            index = getArguments().getInt("index");
            String[] allAnswers = getResources().getStringArray(R.array.survey_profile_ethnic_answers);
            answerChoices = new ArrayList<>(Arrays.asList(allAnswers));
            ArrayList<String> questionsList = getArguments().getStringArrayList("questions_list");
            questionText = questionsList.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.adscend_fragment_ethnic_background, container, false);
        TextView questionNo = view.findViewById(R.id.adscend_fragment_ethnic_background_questionno);
        questionNo.setText(String.format(questionLabel, index-1));

        TextView questionView = view.findViewById(R.id.adscend_fragment_ethnic_background_question);
        questionView.setText(questionText);

        mNextButton = view.findViewById(R.id.adscend_fragment_ethnic_background_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button prevButton = view.findViewById(R.id.adscend_fragment_ethnic_background_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        mAnswerButton = view.findViewById(R.id.adscend_fragment_ethnic_background_answerbtn);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AnswersListActivity.class);
                intent.putStringArrayListExtra("data_source", new ArrayList<String>(answerChoices));
                intent.putExtra("question", questionText);
                int selectedId = AdscendAPI.sharedProfile().ethnicIndex;
                // The saved index goes along so the picker receives the current selection, -1 when
                // none has been made.
                intent.putExtra("selected_answer", selectedId);
                startActivityForResult(intent, ANSWERS_LIST_ACTIVITY);
            }
        });

        //case: user has answered part of this question but has not finished
        if (AdscendAPI.sharedProfile().ethnicIndex != -1) {
            mAnswerButton.setText(answerChoices.get(AdscendAPI.sharedProfile().ethnicIndex));
        } else {
            mNextButton.setEnabled(false);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // getInt falls back to 0 if the extra is missing; the position indexes answerChoices,
            // so it must lie within the answers array.
            int selectedPosition = bundle.getInt("selected_answer");
            mAnswerButton.setText(answerChoices.get(selectedPosition));
            // Saving to the shared profile lets the answer survive the view being recreated, since
            // the restore check in onCreateView reads it.
            AdscendAPI.sharedProfile().ethnicIndex = selectedPosition;
            mNextButton.setEnabled(true);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            Log.d(TAG, "user made a choice: " + selectedPosition);
        } else if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "User did not choose anything");
        }
    }
}
