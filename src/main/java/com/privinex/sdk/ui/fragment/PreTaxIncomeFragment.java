/*
 * One page of a profile survey that asks for pre-tax income. Its question number and text come
 * from the fragment arguments, and its choices come from a string array. The user picks an answer
 * in AnswersListActivity, and the chosen position is stored in the shared profile's preTaxIndex,
 * where -1 means no answer yet. Continue stays disabled until an answer exists, and page changes
 * go through mListener.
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

public class PreTaxIncomeFragment extends QuestionBaseFragment{


    public PreTaxIncomeFragment() {
        super();
        // Selects which entry of the questions_list argument this page shows.
        QUESTION_INDEX = 2;
    }

    private Button mAnswerButton;
    private Button mNextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, index, answerChoices and questionText are never set, and onCreateView
        // uses them unchecked.
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String[] allAnswers = getResources().getStringArray(R.array.survey_profile_pretax_income);
            answerChoices = new ArrayList<>(Arrays.asList(allAnswers));
            ArrayList<String> questionsList = getArguments().getStringArrayList("questions_list");
            // questions_list must hold at least three entries, or get(2) throws.
            questionText = questionsList.get(QUESTION_INDEX);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.adscend_fragment_pretax_income, container, false);
        TextView questionNo = view.findViewById(R.id.adscend_fragment_pretax_income_questionno);
        // Shows index minus one through questionLabel; for example, an index argument of 4 is
        // displayed as 3.
        questionNo.setText(String.format(questionLabel, index-1));


        TextView questionView = view.findViewById(R.id.adscend_fragment_pretax_income_question);
        questionView.setText(questionText);

        mNextButton = view.findViewById(R.id.adscend_fragment_pretax_income_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mListener.nextPage(index); // Move to next question screen
            }
        });
        Button prevButton = view.findViewById(R.id.adscend_fragment_pretax_income_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mListener.previousPage(index); // Revert to previous question screen

            }
        });

        mAnswerButton = view.findViewById(R.id.adscend_fragment_pretax_income_answerbtn);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AnswersListActivity.class);
                ArrayList<String> dataSource = new ArrayList<>(answerChoices);
                intent.putStringArrayListExtra("data_source",dataSource);
                intent.putExtra("question", questionText);
                // Passes the saved position, or -1 when there is none, so the list can mark an
                // earlier answer.
                int selectedId = AdscendAPI.sharedProfile().preTaxIndex; //To fetch any earlier answer
                intent.putExtra("selected_answer" ,selectedId);
                startActivityForResult(intent, ANSWERS_LIST_ACTIVITY);
            }
        });

        // A saved answer restores the button text. With none, Continue is disabled and the answer
        // button uses the lighter colour.
        if (AdscendAPI.sharedProfile().preTaxIndex != -1) {
            mAnswerButton.setText(answerChoices.get(AdscendAPI.sharedProfile().preTaxIndex)); //Set the answers from saved information
        }
        else {
            mNextButton.setEnabled(false);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed pick is saved to the shared profile right away, enables Continue and
        // restores the normal text colour. A cancel only logs and leaves the previous state as it
        // was.
        if ( requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // Read as an index into answerChoices; getInt returns 0 when the extra is missing,
            // which selects the first choice.
            int selectedPosition = extras.getInt("selected_answer");
            mAnswerButton.setText(answerChoices.get(selectedPosition));
            AdscendAPI.sharedProfile().preTaxIndex= selectedPosition;
            mNextButton.setEnabled(true);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            Log.d(TAG, "user made a choice: " +selectedPosition );

        }
        else if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "User did not choose anything");
        }
    }
}
