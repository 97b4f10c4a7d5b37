/*
 * Shows one survey question whose answer is picked on a separate list screen, here the primary
 * occupation. onCreate reads the page index and question text from the fragment arguments and
 * loads the choices from a string array. onCreateView binds the labels, the navigation buttons and
 * an answer button that opens AnswersListActivity. onActivityResult takes the chosen position from
 * that screen, writes it to the shared profile's occupationIndex and enables Next. The shared
 * profile keeps the answer between visits, and -1 there means nothing has been chosen yet.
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

public class PrimaryOccupationFragment extends QuestionBaseFragment {

    private Button mAnswerButton;
    private Button mNextButton;

    public PrimaryOccupationFragment() {
        super();
        // Position of this question's text in the "questions_list" argument, read in onCreate.
        QUESTION_INDEX = 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments need an "index" and a "questions_list" with at least six entries, because
        // entry 5 is read.
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String[] allAnswers = getResources().getStringArray(R.array.survey_primary_occupation);
            // The choices are copied into a mutable list; a position in this list is the value
            // stored as occupationIndex.
            answerChoices = new ArrayList<>(Arrays.asList(allAnswers));

            ArrayList<String> questionsList = getArguments().getStringArrayList("questions_list");
            questionText = questionsList.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.adscend_fragment_primary_occupation, container, false);

        TextView questionNo = view.findViewById(R.id.adscend_fragment_primary_occupation_questionno);
        // The label shows index minus one, so index 6 gives "Question 5 of 17".
        questionNo.setText(String.format(questionLabel, index - 1));

        TextView questionView = view.findViewById(R.id.adscend_fragment_primary_occupation_question);
        questionView.setText(questionText);

        mNextButton = view.findViewById(R.id.adscend_fragment_primary_occupation_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This code never disables Next; onActivityResult enables it once a choice comes
                // back.
                mListener.nextPage(index);
            }
        });

        Button prevButton = view.findViewById(R.id.adscend_fragment_primary_occupation_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.previousPage(index);
            }
        });

        mAnswerButton = view.findViewById(R.id.adscend_fragment_primary_occupation_answerbtn);

        mAnswerButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), AnswersListActivity.class);
                // The list screen gets a fresh copy of the choices, the question and the current
                // selection so it can mark that selection; the pick comes back through
                // onActivityResult under ANSWERS_LIST_ACTIVITY.
                intent.putStringArrayListExtra("data_source", new ArrayList<>(answerChoices));
                intent.putExtra("question", questionText);

                int selectedId = AdscendAPI.sharedProfile().occupationIndex;
                intent.putExtra("selected_answer", selectedId);

                startActivityForResult(intent, ANSWERS_LIST_ACTIVITY);
            }
        });

        // A stored index other than -1 restores the saved answer, so a saved 2 shows the third
        // entry of the array.
        if (AdscendAPI.sharedProfile().occupationIndex != -1) {
            mAnswerButton.setText(answerChoices.get(AdscendAPI.sharedProfile().occupationIndex));
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the list screen are handled; RESULT_OK carries the chosen position
        // under "selected_answer".
        if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_OK) {

            Bundle extras = data.getExtras();
            int selectedPosition = extras.getInt("selected_answer");

            mAnswerButton.setText(answerChoices.get(selectedPosition));
            // Stored in the shared profile so the next onCreateView of this page shows it again.
            AdscendAPI.sharedProfile().occupationIndex = selectedPosition;
            mNextButton.setEnabled(true);
            // Black text marks the button as answered.
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));

            Log.d(TAG, "user made a choice: " + selectedPosition);

        } else if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "User did not choose anything");
        }
    }

}
