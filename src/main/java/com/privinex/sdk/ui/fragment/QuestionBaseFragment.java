/*
 * Holds the state every survey page shares: its index, question text, answer choices and the host
 * listener used for navigation. onAttach binds the host activity as that listener and throws if
 * the activity does not implement ProfileQuestionsInteractionListener, and onDetach clears it.
 * Subclasses set QUESTION_INDEX in their constructors and fill index from their arguments.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.privinex.sdk.ui.ProfileQuestionsInteractionListener;
import com.privinex.sdk.util.Util;

import java.util.List;

public class QuestionBaseFragment extends Fragment {

    protected final String TAG = Util.tag(this.getClass().getSimpleName());

    /**
     * Request code that subclasses pass to startActivityForResult and check in onActivityResult.
     */
    protected static final int ANSWERS_LIST_ACTIVITY = 50;
    protected int index;
    protected int QUESTION_INDEX;
    protected String questionLabel = "Question %d of 17";
    protected String questionText;
    protected List<String> answerChoices;

    protected ProfileQuestionsInteractionListener mListener;

    public QuestionBaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileQuestionsInteractionListener) {
            mListener = (ProfileQuestionsInteractionListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement ProfileQuestionsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A page whose index is 20 asks the listener to advance one more time before the reference
        // is dropped.
        if (index == 20){
            mListener.nextPage(index);
        }
        mListener = null;

    }

}
