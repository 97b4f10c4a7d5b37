/*
 * Shows support questions and answers read from two parallel string array resources. onCreateView
 * inflates the layout and gives the list an inner adapter that pairs the question and the answer
 * at each position. A tap on a row calls toggleQA on that row's view. getView calls closeQA on
 * every row it returns, so a reused row starts from that same state rather than the one it last
 * showed.
 */
package com.privinex.sdk.ui.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.privinex.sdk.R;
import com.privinex.sdk.ui.FAQView;

public class FAQFragment extends Fragment {

    public static FAQFragment newInstance() {
        FAQFragment fragment = new FAQFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adscend_fragment_faq, container, false);
        ListView faqList = view.findViewById(R.id.fragment_faq_list);
        // The adapter is built here, while the fragment is attached, because its constructor reads
        // resources through getResources().
        faqList.setAdapter(new FAQAdapter());
        faqList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because getView returns a FAQView for every row.
                FAQView faqView = (FAQView) view;
                faqView.toggleQA();
            }
        });
        return view;
    }


    private class FAQAdapter extends BaseAdapter {

        /**
         * Position i in questionSource belongs with position i in answerSource; getView reads both
         * at the same index.
         */
        private TypedArray questionSource;
        private TypedArray answerSource;

        public FAQAdapter() {
            questionSource = getResources().obtainTypedArray(R.array.support_questions);
            answerSource = getResources().obtainTypedArray(R.array.support_answers);

        }

        @Override
        public Object getItem(int i) {
            // The position itself stands in as the item, since rows are built straight from the
            // typed arrays.
            return i;
        }

        @Override
        public int getCount() {
            // Only the question array sets the row count, so the answer array is expected to have
            // a matching entry for each question.
            return questionSource.length();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the list offers one; otherwise a new row is inflated
            // with no parent.
            FAQView faqView = (FAQView) convertView;
            if(faqView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                faqView = (FAQView) inflater.inflate(R.layout.adscend_list_item_faq, null);
            }

            String question = questionSource.getString(position);
            String answer = answerSource.getString(position);
            faqView.setModel(question, answer);
            // Runs on every bind so a row recycled from an opened entry does not show the new
            // entry opened.
            faqView.closeQA();
            return faqView;
        }
    }
}
