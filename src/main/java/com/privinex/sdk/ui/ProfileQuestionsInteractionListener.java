package com.privinex.sdk.ui;

/**
 * Implemented by the activity that hosts the survey profile pages. Each page reports its own
 * index.
 */
public interface ProfileQuestionsInteractionListener {
    void nextPage(int index);

    void previousPage(int index);
}
