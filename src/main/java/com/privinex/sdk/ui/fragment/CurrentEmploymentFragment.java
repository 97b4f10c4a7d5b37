/*
 * Shows the current employment question and lets the user pick one answer in AnswersListActivity,
 * storing the chosen position in the shared profile's currentEmploymentIndex. onCreate reads the
 * page index, the answer array and, through QUESTION_INDEX, the question text from the arguments.
 * onCreateView wires Previous and Continue to the listener and makes the answer button launch the
 * picker with the choices, the question and the current selection. onActivityResult receives the
 * picked position, shows it and enables Continue, and returning to the page with a saved answer
 * shows that answer again.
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

public class CurrentEmploymentFragment extends QuestionBaseFragment {
    private Button mAnswerButton, mNextButton;

    public CurrentEmploymentFragment() {
        //just above the answers
        QUESTION_INDEX = 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String[] allAnswers = getResources().getStringArray(R.array.survey_profile_current_employment);
            answerChoices = new ArrayList<>(Arrays.asList(allAnswers));
            ArrayList<String> questionsList = getArguments().getStringArrayList("questions_list");
            // questions_list must hold at least five entries for position 4 to exist.
            questionText = questionsList.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.adscend_fragment_current_employment, container, false);
        final TextView questionNo = view.findViewById(R.id.adscend_fragment_current_employment_questionno);
        questionNo.setText(String.format(questionLabel, index-1));

        TextView questionView = view.findViewById(R.id.adscend_fragment_current_employment_question);
        questionView.setText(questionText);

        mNextButton = view.findViewById(R.id.adscend_fragment_current_employment_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button prevButton = view.findViewById(R.id.adscend_fragment_current_employment_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        mAnswerButton = view.findViewById(R.id.adscend_fragment_current_employment_answerbtn);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AnswersListActivity.class);
                // Sends a copy of the choices plus the saved index, which is -1 when nothing has
                // been chosen yet.
                intent.putStringArrayListExtra("data_source", new ArrayList<>(answerChoices));
                intent.putExtra("question", questionText);
                int selectedId = AdscendAPI.sharedProfile().currentEmploymentIndex;
                intent.putExtra("selected_answer", selectedId);
                startActivityForResult(intent, ANSWERS_LIST_ACTIVITY);
            }
        });

        //case: user has answered part of this question but has not finished
        if (AdscendAPI.sharedProfile().currentEmploymentIndex != -1) {
            mAnswerButton.setText(answerChoices.get(AdscendAPI.sharedProfile().currentEmploymentIndex));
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
            // Bundle.getInt returns 0 when the key is absent, so a result without selected_answer
            // selects the first choice.
            int selectedPosition = bundle.getInt("selected_answer");
            mAnswerButton.setText(answerChoices.get(selectedPosition));
            AdscendAPI.sharedProfile().currentEmploymentIndex = selectedPosition;
            mNextButton.setEnabled(true);
            // Switches from the lighter unanswered color to black to show that an answer is set.
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            Log.d(TAG, "user made a choice: " + selectedPosition);
        } else if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling leaves the previous answer and the button states unchanged.
            Log.d(TAG, "User did not choose anything");
        }
    }
}
