/*
 * Intro page of the profile flow, with only a next button. onCreate reads the page index from the
 * "index" argument, and a tap on the button passes that index to the listener's nextPage. If no
 * arguments were set, index keeps whatever value the base class gave it.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privinex.sdk.R;

public class GetStartedProfileFragment extends QuestionBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View getStartedView = inflater.inflate(R.layout.adscend_fragment_getstarted_profile, container, false);
        Button nextButton = getStartedView.findViewById(R.id.adscend_fragment_getstarted_nextbtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page's own index is passed so the listener can tell which page is moving
                // forward.
                mListener.nextPage(index);
            }
        });

        return getStartedView;
    }
}
