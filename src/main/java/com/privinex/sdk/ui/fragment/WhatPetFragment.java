/*
 * Shows the pet-ownership survey question as two columns of checkboxes and keeps each box in step
 * with the shared profile's petIndices flags. The flag array is indexed flat: left-column children
 * take slots 0 up to the left count minus one, and right-column children follow from the left
 * count on. answerChoices uses the same flat order to label the boxes. The "none" box is
 * exclusive: checking it clears every other box and flag, and checking any other box clears it.
 * The continue button is enabled only while at least one box is checked, and both navigation
 * buttons pass index to mListener.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

import java.util.ArrayList;
import java.util.Arrays;

public class WhatPetFragment extends QuestionBaseFragment {
    private ViewGroup mLeftCheckBoxes, mRightCheckBoxes;
    private Button mNextButton;

    public WhatPetFragment() {
        // Picks the eighth entry of the "questions_list" argument, so that list must hold at least
        // eight strings.
        QUESTION_INDEX = 7; // Index in Questions array
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {
            index = getArguments().getInt("index");

            String[] allAnswers = getResources().getStringArray(R.array.survey_profile_pets_answers);
            answerChoices = new ArrayList<String>(Arrays.asList(allAnswers));

            // Questions
            ArrayList<String> questionsList = getArguments().getStringArrayList("questions_list");
            questionText = questionsList.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.adscend_fragment_what_pet, container, false);

        TextView questionNo = view.findViewById(R.id.adscend_fragment_what_pet_questionno);
        // Shows index minus one through the inherited questionLabel format; a fragment created
        // with index 9 displays 8.
        questionNo.setText(String.format(questionLabel, index - 1));

        // continue button
        mNextButton = view.findViewById(R.id.adscend_fragment_what_pet_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.nextPage(index);
            }
        });

        // Prev. Button
        Button prevButton = view.findViewById(R.id.adscend_fragment_what_pet_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.previousPage(index);
            }
        });

        // Question Text
        TextView question = view.findViewById(R.id.adscend_fragment_what_pet_question);
        question.setText(questionText);

        // Checkboxes
        mLeftCheckBoxes = view.findViewById(R.id.adscend_fragment_what_pet_leftboxes);
        mRightCheckBoxes = view.findViewById(R.id.adscend_fragment_what_pet_rightboxes);

        final CheckBox checkBoxDog = view.findViewById(R.id.checkbox_dog);
        final CheckBox checkBoxCat = view.findViewById(R.id.checkbox_cat);
        final CheckBox checkBoxReptile = view.findViewById(R.id.checkbox_reptile);
        final CheckBox checkBoxRodent = view.findViewById(R.id.checkbox_rodent);
        final CheckBox checkBoxBird = view.findViewById(R.id.checkbox_bird);

        final CheckBox checkBoxFreshFish = view.findViewById(R.id.checkbox_fresh_fish);
        final CheckBox checkBoxSaltFish = view.findViewById(R.id.checkbox_salt_fish);
        final CheckBox checkBoxOther = view.findViewById(R.id.checkbox_other);
        final CheckBox checkBoxNone = view.findViewById(R.id.checkbox_none);


        View.OnClickListener checkboxLeftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();


                // A left child's position in its column is also its flat slot, because the left
                // column starts at slot 0.
                AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.indexOfChild(v)] = checked;
                // Only the none flag is touched here, so unchecking a left box never re-checks
                // none. The none box sits in the right column, so its slot is its right position
                // plus the left count: with 5 left boxes, right child 3 maps to slot 8.
                if (checkBoxNone.isChecked()) {
                    // Nobody unchecked the none box, do it for them.
                    AdscendAPI.sharedProfile().petIndices[mRightCheckBoxes.indexOfChild(checkBoxNone) + mLeftCheckBoxes.getChildCount()] = false;
                    checkBoxNone.setChecked(false);
                }
                // Runs after the none box is cleared, so the button state reflects the final
                // checkbox states.
                updateNextBtn();
            }
        };

        // Starts disabled; the two restore loops below re-enable it if any stored flag is true.
        mNextButton.setEnabled(false);
        // Every child of the column must be a CheckBox, and answerChoices and petIndices must have
        // an entry for it. Otherwise the cast or the indexing throws.
        for (int childNo = 0; childNo < mLeftCheckBoxes.getChildCount(); childNo ++) {
            final CheckBox child = (CheckBox) mLeftCheckBoxes.getChildAt(childNo);
            child.setText(answerChoices.get(childNo));
            child.setOnClickListener(checkboxLeftClickListener);

            // Check if selections already made
            if (AdscendAPI.sharedProfile().petIndices[childNo]) {
                // Restores a stored selection when the view is rebuilt, for example after the user
                // navigates back.
                child.setChecked(true);
                mNextButton.setEnabled(true);
            } else {
                child.setChecked(false);
            }

        }

        View.OnClickListener checkboxRightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();

                // Right-column slots are shifted by the left count so they follow the left column
                // in the flat array.
                AdscendAPI.sharedProfile().petIndices[mRightCheckBoxes.indexOfChild(v) + mLeftCheckBoxes.getChildCount()] = checked;
                // Matched by view id, so the none box must have an id that no other right-column
                // box shares.
                if (v.getId() == checkBoxNone.getId()) {
                    // They checked the none box, clear other checkboxes.
                    checkBoxDog.setChecked(false); AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.indexOfChild(checkBoxDog)] = false;
                    checkBoxCat.setChecked(false); AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.indexOfChild(checkBoxCat)] = false;
                    checkBoxReptile.setChecked(false); AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.indexOfChild(checkBoxReptile)] = false;
                    checkBoxRodent.setChecked(false); AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.indexOfChild(checkBoxRodent)] = false;
                    checkBoxBird.setChecked(false); AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.indexOfChild(checkBoxBird)] = false;
                    checkBoxFreshFish.setChecked(false); AdscendAPI.sharedProfile().petIndices[mRightCheckBoxes.indexOfChild(checkBoxFreshFish) + mLeftCheckBoxes.getChildCount()] = false;
                    checkBoxSaltFish.setChecked(false); AdscendAPI.sharedProfile().petIndices[mRightCheckBoxes.indexOfChild(checkBoxSaltFish) + mLeftCheckBoxes.getChildCount()] = false;
                    checkBoxOther.setChecked(false); AdscendAPI.sharedProfile().petIndices[mRightCheckBoxes.indexOfChild(checkBoxOther) + mLeftCheckBoxes.getChildCount()] = false;
                } else {
                    // They clicked a different box, so clear the none box.
                    checkBoxNone.setChecked(false); AdscendAPI.sharedProfile().petIndices[mRightCheckBoxes.indexOfChild(checkBoxNone) + mLeftCheckBoxes.getChildCount()] = false;
                }
                // The programmatic setChecked calls above do not go through these click listeners,
                // so the button is recomputed here once all boxes are settled.
                updateNextBtn();

            }
        };

        // Offsetting both answerChoices and petIndices by the left count keeps each right box's
        // label and flag at the same flat position.
        for (int childNo = 0; childNo < mRightCheckBoxes.getChildCount(); childNo ++) {
            final CheckBox child = (CheckBox) mRightCheckBoxes.getChildAt(childNo);
            child.setText(answerChoices.get(childNo + mLeftCheckBoxes.getChildCount()));
            child.setOnClickListener(checkboxRightClickListener);

            // Check if selections already made
            if (AdscendAPI.sharedProfile().petIndices[childNo + mLeftCheckBoxes.getChildCount()]) {
                child.setChecked(true);
                mNextButton.setEnabled(true);
            } else {
                child.setChecked(false);
            }
        }


        return view;
    }

    /**
     * Recomputes from the boxes' on-screen checked states rather than from petIndices. It disables
     * the button first, then enables it if any box in either column is checked, so unchecking the
     * last box leaves it disabled.
     */
    public void updateNextBtn() {
        mNextButton.setEnabled(false);
        for(int childNo = 0; childNo < mLeftCheckBoxes.getChildCount(); childNo++) {
            final CheckBox child = (CheckBox) mLeftCheckBoxes.getChildAt(childNo);
            if (child.isChecked()) {
                mNextButton.setEnabled(true);
            }
        }
        for(int childNo = 0; childNo < mRightCheckBoxes.getChildCount(); childNo++) {
            final CheckBox child = (CheckBox) mRightCheckBoxes.getChildAt(childNo);
            if (child.isChecked()) {
                mNextButton.setEnabled(true);
            }
        }
    }
}
