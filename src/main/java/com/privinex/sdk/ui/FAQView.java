/*
 * Shows one question and its collapsible answer. The two text views are looked up only in
 * onFinishInflate, so the view must be inflated from a layout holding both ids before setModel or
 * the toggles are used.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;

/**
 * FAQ row: the question, and its answer shown or hidden.
 */
public class FAQView extends LinearLayout {
    private TextView mQuestion;
    private TextView mAnswer;

    public FAQView(Context context) {
        super(context);
    }

    public FAQView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mQuestion = findViewById(R.id.adscend_faq_question);
        mAnswer = findViewById(R.id.adscend_faq_answer);
    }

    public void setModel(String question, String answer) {
        mQuestion.setText(question);
        mAnswer.setText(answer);
    }

    public void toggleQA() {
        // GONE rather than INVISIBLE, so a hidden answer takes no space and the row shrinks.
        mAnswer.setVisibility(mAnswer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void closeQA() {
        mAnswer.setVisibility(View.GONE);
    }
}
