/*
 * Sends the collected profile answers to the server as soon as its view is built, showing a
 * spinner until a callback arrives. createProfile resets the screen to its loading state and calls
 * createUserProfile with the static ids held on AdscendAPI. Success asks the host to move on,
 * while failure shows an icon, a message and one button. The button's label decides what a press
 * does: after a 400, 404, 409 or 422 it reads "go back" and returns to the previous page, and
 * after any other failure it reads "retry" and sends the request again. pendingRequest is true
 * while a call is outstanding, and onStop finishes the hosting activity in that case.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.video.ADRequestListener;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
public class ProcessAnswersFragment extends QuestionBaseFragment {

    private ProgressBar mProgressBar;
    private TextView mFailedText;
    private ImageView mWhoopsIcon;
    private Button mRetryBtn;
    /**
     * True from the start of createProfile until a callback clears it; onStop reads it.
     */
    private boolean pendingRequest;

    public ProcessAnswersFragment() {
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
    public void onStop() {
        super.onStop();
        if (pendingRequest){ // finish the activity only if the request is pending
            getActivity().finish();
        }
        Log.d(TAG, "ProcessAnswersFragment onStop");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.adscend_fragment_process_answers, container, false);
        mProgressBar = view.findViewById(R.id.adscend_fragment_process_answers_progressbar);
        mProgressBar.setVisibility(View.VISIBLE);

        mWhoopsIcon = view.findViewById(R.id.adscend_fragment_process_answers_whoops);
        mFailedText = view.findViewById(R.id.adscend_fragment_process_answers_failed);
        mRetryBtn = view.findViewById(R.id.adscend_fragment_process_answers_retrybtn);
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gobackText = getResources().getString(R.string.go_back);
                // After a request error the button goes back to the previous question; otherwise it retries
                if (mRetryBtn.getText().toString().equals(gobackText)) {
                    // mListener is null after onDetach, so a press then does nothing.
                    if (mListener != null)
                        mListener.previousPage(index);
                } else {
                    createProfile();
                }
            }
        });

        // The request starts each time onCreateView runs, because it needs the views bound above.
        createProfile();
        return view;
    }

    private void createProfile() {

        // Set before the call, so that leaving the screen while it runs makes onStop end the
        // activity.
        pendingRequest = true;
        mProgressBar.setVisibility(View.VISIBLE);
        mRetryBtn.setVisibility(View.INVISIBLE);
        mFailedText.setVisibility(View.INVISIBLE);
        mWhoopsIcon.setVisibility(View.INVISIBLE);

        AdscendAPI.getAdscendAPI().createUserProfile(getContext(),
                AdscendAPI.pubId, AdscendAPI.profileId, AdscendAPI.subId1,
                new ADRequestListener() {
                   @Override
                    public void onSuccess(int responseCode, Object responseObject) {
                       // The page advances only while a listener is attached; onDetach sets it to
                       // null.
                       pendingRequest = false;
                        if (mListener != null) {
                            mListener.nextPage(index);
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, Object message) {

                        // Returns before touching views or resources once the fragment is no
                        // longer attached to its host.
                        if (!ProcessAnswersFragment.this.isAdded())
                            return;

                        // A 400 whose message mentions "invalid_email" shows a localized message
                        // instead of the server text; it is tested before the generic 400 branch,
                        // so it takes precedence.
                        if (responseCode == 400 && message.toString().contains("invalid_email")) {
                            mRetryBtn.setText(getResources().getString(R.string.go_back));
                            mFailedText.setText(getResources().getString(R.string.invalid_email));
                        }
                        else if (responseCode == 422){
                            String displayValue = message.toString();
                            // The server message is shown with each "[ " removed, so "[ Name is
                            // required ]" becomes "Name is required ]".
                            displayValue = displayValue.replaceAll("\\[ ", "");
                            mRetryBtn.setText(getResources().getString(R.string.go_back));
                            mFailedText.setText(displayValue);
                        }
                        else if (responseCode == 400) {
                            //Generic bad request
                            String displayValue = message.toString();
                            displayValue = displayValue.replaceAll("\\[ ", "");
                            mRetryBtn.setText(getResources().getString(R.string.go_back));
                            mFailedText.setText(displayValue);
                        }
                        else if (responseCode == 404) {
                            String displayValue = message.toString();
                            displayValue = displayValue.replaceAll("\\[ ", "");
                            mRetryBtn.setText(getResources().getString(R.string.go_back));
                            mFailedText.setText(displayValue);
                        }
                        else if (responseCode == 409) {
                            // Conflict
                            String displayValue = message.toString();
                            displayValue = displayValue.replaceAll("\\[ ", "");
                            mRetryBtn.setText(getResources().getString(R.string.go_back));
                            mFailedText.setText(displayValue);
                        }
                        else {
                            // Any other code, such as 500, keeps the retry label, so the button
                            // calls createProfile again.
                            mRetryBtn.setText(getResources().getString(R.string.retry));
                            mFailedText.setText(getResources().getString(R.string.request_failed));
                        }
                        // Every failure ends here: the spinner hides and the error views appear.
                        pendingRequest = false;
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mRetryBtn.setVisibility(View.VISIBLE);
                        mFailedText.setVisibility(View.VISIBLE);
                        mWhoopsIcon.setVisibility(View.VISIBLE);
                    }
                }
        );
    }
}
