/*
 * Shows the screen that confirms the profile was created, with a single Continue button. The
 * button asks the host listener to move past this page, using the index read from the arguments in
 * onCreate.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privinex.sdk.R;

public class ProfileSuccessFragment extends QuestionBaseFragment {


    public ProfileSuccessFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.adscend_fragment_profile_success, container, false);
        Button nextButton = view.findViewById(R.id.adscend_fragment_profile_success_continuebtn);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No answer is needed here, so Continue is always active.
                mListener.nextPage(index);
            }
        });
        return view;
    }
}
