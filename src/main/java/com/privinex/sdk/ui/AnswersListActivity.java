/*
 * Shows a question and its answer choices as a single-choice list and returns the picked answer
 * index to the caller. loadData reads the question and choices from the launching intent and
 * builds one flat list: the question string first, then one Option per choice. The inner adapter
 * draws strings as disabled header rows and Options as selectable rows. A row click stores its
 * list position and shows the save button, and onSaveClick subtracts the header row to turn that
 * position back into an answer index.
 */
package com.privinex.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Option;
import com.privinex.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AnswersListActivity extends AppCompatActivity {
	private final String TAG = Util.tag(this.getClass().getSimpleName());
	private ListView mListView;
	/**
	 * Flat row list with the question String at index 0 and Option objects after it; the adapter
	 * tells them apart by type alone.
	 */
	private List<Object> datasource;
	private Button mSaveButton;
	private AnswersAdapter mAdapter;
	/**
	 * List position of the chosen row, header included, or -1 when nothing is chosen. Example:
	 * answer index 2 is stored as 3.
	 */
	private int selectedOptionPosition = -1;
    /**
     * Extra key used both for the incoming preselected answer index and for the index returned in
     * onSaveClick.
     */
    public static String selected_answer_key = "selected_answer";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adscend_activity_options);
		mListView = findViewById(R.id.activity_filters_listview);
		mSaveButton = findViewById(R.id.activity_filters_savebtn);

		Toolbar toolbar = findViewById(R.id.activity_filters_toolbar);
		setSupportActionBar(toolbar);
		setTitle(getResources().getString(R.string.fill_out_survey));

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){ actionBar.setDisplayHomeAsUpEnabled(true);}

		datasource = new ArrayList<Object>();
		mAdapter = new AnswersAdapter();
		// The adapter disables the header row, so only answer rows reach this listener;
		// notifyDataSetChanged redraws both the old and the new highlighted row.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSaveButton.setVisibility(View.VISIBLE);
				selectedOptionPosition = position;
				mAdapter.notifyDataSetChanged();
			}
		});
		loadData();
	}

    private void loadData() {
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        ArrayList<String> answerChocies = extras.getStringArrayList("data_source");
        String question = extras.getString("question");

        // The current value, -1, is the default, so a missing extra leaves no row highlighted and
        // skips the shift below.
        selectedOptionPosition = extras.getInt(selected_answer_key, selectedOptionPosition);

        // The question header occupies the first row, so answer rows are shifted by one
        if (selectedOptionPosition >= 0){
            selectedOptionPosition += 1;
        }

        datasource.add(question);
        for (String data : answerChocies) {
            datasource.add(new Option(data));
        }

        // The adapter is attached only after every row is added, so the first layout already sees
        // the whole list.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Returns the list position minus one for the header row, e.g. position 3 gives answer index
     * 2, on the same intent that started this activity.
     */
    public void onSaveClick(View view) {
        Intent intent = getIntent();
        intent.putExtra(selected_answer_key, selectedOptionPosition - 1);
    	setResult(RESULT_OK, intent);
    	finish();
    }

	/**
	 * Two view types keep recycled header and answer views apart, so the casts of convertView
	 * below always match the row type.
	 */
	private class AnswersAdapter extends BaseAdapter {
		private static final int ITEM_TYPE_VIEW = 0;
		private static final int ITEM_TYPE_SECTION = 1;

		@Override
		public int getCount() {
			return datasource.size();
		}

		@Override
		public Object getItem(int position) {
			return datasource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (datasource.get(position) instanceof String)? ITEM_TYPE_SECTION:ITEM_TYPE_VIEW;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) != ITEM_TYPE_SECTION;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			View v = null;

			switch (type) {
			case ITEM_TYPE_VIEW:
				v = (OptionView) convertView;
				if(v==null){
					LayoutInflater inflater = LayoutInflater.from(AnswersListActivity.this);
					v = inflater.inflate(R.layout.adscend_answers_list_item, null);
				}

				Object object = getItem(position);
				OptionView optionView = (OptionView) v;
				optionView.setModel(object);
				// Compares against the stored position, which already includes the header offset.
				if(position == selectedOptionPosition){
					optionView.setSelected(true);
				}else{
					optionView.setSelected(false);
				}
				// The final answer row hides its separator.
				if(position == getCount()-1){
					optionView.hideSeparator();
				}else{
					optionView.showSeparator();
				}
				break;
			case ITEM_TYPE_SECTION:
				v = (OptionSectionView) convertView;
				if(v==null){
					LayoutInflater inflater = LayoutInflater.from(AnswersListActivity.this);
					v = inflater.inflate(R.layout.adscend_options_list_section, null);
				}
				String section = (String) getItem(position);
				OptionSectionView optionSectionView = (OptionSectionView) v;
				optionSectionView.setModel(section);
				// The question header never shows a separator.
				optionSectionView.hideSeparator();
				break;
			}
			return v;
		}

	}
}
