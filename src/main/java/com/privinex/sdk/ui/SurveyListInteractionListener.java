package com.privinex.sdk.ui;

/**
 * Implemented by the activity that hosts SurveyListFragment.
 */
public interface SurveyListInteractionListener {
    /**
     * The user has no survey profile yet: start the questionnaire.
     */
    void showQuestions();
}
