/*
 * Shows a multi-select devices question as checkboxes inside one group and records each checked
 * box in the shared profile's devicesOwnIndex array. Slot i holds i when the group's child at
 * position i is checked and -1 when it is not, so the array is indexed by child order in the
 * layout. The None box and the device boxes exclude each other, and Continue is enabled only while
 * at least one box is checked. On view creation the boxes are labeled from the devices string
 * array and restored from the saved slots.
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

public class DevicesYouOwnFragment extends QuestionBaseFragment {
    private Button mNextButton;
    private ViewGroup mCheckboxesGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String[] allAnswers = getResources().getStringArray(R.array.survey_profile_devices);
            answerChoices = new ArrayList<>(Arrays.asList(allAnswers));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.adscend_fragment_device_you_own, container, false);
        TextView questionNo = view.findViewById(R.id.adscend_fragment_devices_you_own_questionno);
        questionNo.setText(String.format(questionLabel, index-1));

        mNextButton = view.findViewById(R.id.adscend_fragment_devices_you_own_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button prevButton = view.findViewById(R.id.adscend_fragment_devices_you_own_previousbtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        mCheckboxesGroup = view.findViewById(R.id.adscend_fragment_devices_you_own_checkbox_group);
        //dependent checkboxes!
        final CheckBox checkBoxIphone = view.findViewById(R.id.checkbox_iphone);
        final CheckBox checkBoxIpad = view.findViewById(R.id.checkbox_ipad);
        final CheckBox checkBoxAndroid = view.findViewById(R.id.checkbox_android);
        final CheckBox checkBoxNone = view.findViewById(R.id.checkbox_none);

        View.OnClickListener checkboxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = ((CheckBox) view).isChecked();
                if (isChecked) {
                    // Stores the child's own position as the marker, e.g. checking the child at
                    // position 2 writes 2 into slot 2.
                    AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(view)] = mCheckboxesGroup.indexOfChild(view);
                    if (view.getId() == checkBoxNone.getId()) {
                        // setChecked does not invoke the click listener, so each box cleared here
                        // has its slot reset to -1 explicitly.
                        checkBoxIphone.setChecked(false);
                        AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(checkBoxIphone)] = -1;
                        checkBoxIpad.setChecked(false);
                        AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(checkBoxIpad)] = -1;
                        checkBoxAndroid.setChecked(false);
                        AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(checkBoxAndroid)] = -1;
                    } else {
                        checkBoxNone.setChecked(false);
                        AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(checkBoxNone)] = -1;
                    }
                } else {
                    AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(view)] = -1;
                }
                updateNextBtn();
            }
        };

        // Starts disabled and is enabled below if any restored slot marks its box as checked.
        mNextButton.setEnabled(false);
        for (int i = 0; i < mCheckboxesGroup.getChildCount(); i++) {
            View child = mCheckboxesGroup.getChildAt(i);
            ((CheckBox) child).setText(answerChoices.get(i));
            child.setOnClickListener(checkboxClickListener);
            // A slot counts as checked only when it holds its own position; -1 or any other value
            // leaves the box unchecked.
            if (AdscendAPI.sharedProfile().devicesOwnIndex[i] == i) {
                ((CheckBox) child).setChecked(true);
                mNextButton.setEnabled(true);
            } else {
                ((CheckBox) child).setChecked(false);
            }
        }
        return view;
    }

    /**
     * Recomputes Continue from the boxes' checked states rather than from the array: enabled when
     * any box in the group is checked.
     */
    public void updateNextBtn() {
        mNextButton.setEnabled(false);
        for (int i = 0; i < mCheckboxesGroup.getChildCount(); i++) {
            CheckBox child = ((CheckBox) mCheckboxesGroup.getChildAt(i));
            if (child.isChecked()) {
                mNextButton.setEnabled(true);
            }
        }
    }
}
