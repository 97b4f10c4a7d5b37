/*
 * Profile question answered with a radio group rather than a separate list. onCreate loads the
 * answer labels and takes the question text at QUESTION_INDEX from the "questions_list" argument.
 * onCreateView labels each radio button from answerChoices by position and checks the one matching
 * hispanicIndex on the shared profile. Continue is enabled only when such a match exists or a
 * button is tapped. The tap listener stores the tapped button's position in the group as the new
 * hispanicIndex.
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

public class HispanicDescentFragment extends QuestionBaseFragment {
    private Button mNextButton;
    public HispanicDescentFragment() {
        // Entry 6 of the questions list holds this page's question text.
        QUESTION_INDEX = 6;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String[] allAnswers = getResources().getStringArray(R.array.survey_profile_hispanic_answers);
            answerChoices = new ArrayList<>(Arrays.asList(allAnswers));
            ArrayList<String> questionsList = getArguments().getStringArrayList("questions_list");
            questionText = questionsList.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View radioButtonQuestionView = inflater.inflate(R.layout.adscend_fragment_hispanic_descent, container, false);
        TextView questionNo = radioButtonQuestionView.findViewById(R.id.adscend_fragment_hispanic_descent_questionno);
        // Question number shown is index minus one, for example index 8 gives 7.
        questionNo.setText(String.format(questionLabel, (index-1)));

        TextView questionView = radioButtonQuestionView.findViewById(R.id.adscend_fragment_hispanic_descent_question);
        questionView.setText(questionText);

        mNextButton = radioButtonQuestionView.findViewById(R.id.adscend_fragment_hispanic_descent_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button prevButton = radioButtonQuestionView.findViewById(R.id.adscend_fragment_hispanic_descent_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        final RadioGroup radioGroup = radioButtonQuestionView.findViewById(R.id.adscend_fragment_hispanic_descent_radiogroup);
        View.OnClickListener radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on a radio button leaves it checked, so this test passes on taps that
                // select it.
                boolean checked = ((RadioButton) view).isChecked();
                if (checked) {
                    // The child's position in the group is the answer index, so the group's
                    // children must follow the order of answerChoices.
                    AdscendAPI.sharedProfile().hispanicIndex = radioGroup.indexOfChild(view);
                    mNextButton.setEnabled(true);
                }
            }
        };

        // Disabled first; the loop re-enables it only when a stored answer matches a child, e.g.
        // hispanicIndex 2 checks the third button.
        mNextButton.setEnabled(false);
        for (int childNo = 0;childNo < radioGroup.getChildCount();childNo++) {
            // Every child is cast to RadioButton, and answerChoices needs at least as many entries
            // as the group has children, or get throws.
            RadioButton child = (RadioButton) radioGroup.getChildAt(childNo);
            child.setText(answerChoices.get(childNo));
            // A click listener rather than a check-change listener, so the setChecked call in this
            // loop does not write back to the profile.
            child.setOnClickListener(radioClickListener);
            if (AdscendAPI.sharedProfile().hispanicIndex == childNo) {
                child.setChecked(true);
                mNextButton.setEnabled(true);
            }
        }
        return radioButtonQuestionView;
    }
}
