/*
 * Lets the user choose one sort order and one offer category and returns both to the caller as
 * Gson JSON. onCreate can parse a customization object from the "settings" extra to color the
 * toolbar, up arrow and save button, then loadData builds one flat list: a sort header, four Sort
 * rows, a category header, two fixed categories and the rest of the categories. Those come from
 * the static OffersActivity.categories cache or are fetched through AdscendAPI.
 * categoryBeginPosition splits the list, so clicks, highlighting and separators treat rows before
 * it as sorts and later rows as categories.
 */
package com.privinex.sdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.Category;
import com.privinex.sdk.rest.model.Sort;
import com.privinex.sdk.rest.response.ADProfileResponse;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class FiltersActivity extends AppCompatActivity {
	private final String TAG = Util.tag(FiltersActivity.this.getClass().getSimpleName());
	private ListView mListView;
	/**
	 * Strings are section headers; Sort and Category objects are the selectable rows.
	 */
	private List<Object> datasource;
	private Button mSaveButton;
	private FiltersAdapter mAdapter;
	/**
	 * Positions in datasource, not indices within a section; -1 until a preselection match or a
	 * click sets them.
	 */
	private int selectedCategoryPosition = -1;
	private int selectedSortPosition = -1;
	/**
	 * Index of the "Filter by Category" header, which also equals the number of rows in the sort
	 * section.
	 */
	private int categoryBeginPosition = -1;
	
	public static String All_CATEGORIES = "All Categories";
	public static String FEATURED = "Featured";
	public static String selected_sort = "selected_sort";
	public static String selected_category = "selected_category";
    private String listSerializedToJson = null;
    private ADProfileResponse.Customization customization = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adscend_activity_filters);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			listSerializedToJson = extras.getString("settings");
		}
		// The literal text "null" is treated the same as a missing extra, so customization stays
		// null and each color branch below is skipped.
		if (extras != null && listSerializedToJson != null && !listSerializedToJson.contentEquals("null")) {
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(listSerializedToJson).getAsJsonObject();
			Gson gson = new Gson();
			customization = gson.fromJson(jsonObj,
					ADProfileResponse.Customization.class);
		}
		mListView = findViewById(R.id.activity_filters_listview);
		mSaveButton = findViewById(R.id.activity_filters_savebtn);
        if (customization != null) {
            mSaveButton.setBackgroundColor(Color.parseColor(customization.general_button_save_static));
        }

        // Applies the pressed color as a filter and clears it on release; returning false lets the
        // button's click handling still run.
        mSaveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(customization!=null)
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_BUTTON_PRESS:
                    case MotionEvent.ACTION_MOVE:
                        v.getBackground().setColorFilter(Color.parseColor(customization.general_button_save_on_press), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                }
                return false;
            }
        });

		Toolbar toolbar = findViewById(R.id.activity_filters_toolbar);
		setSupportActionBar(toolbar);
		setTitle(getResources().getString(R.string.sort_filter_offers));
		setToolBarColor(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){ actionBar.setDisplayHomeAsUpEnabled(true); }

		if(customization!=null) {
			// Colors the navigation icon that the toolbar shows once home-as-up has been enabled
			// just above.
			Drawable upArrow = toolbar.getNavigationIcon();
			upArrow.setColorFilter(Color.parseColor(customization.header_menu_icon_color), PorterDuff.Mode.SRC_ATOP);
        }

		datasource = new ArrayList<Object>();
		mAdapter = new FiltersAdapter();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSaveButton.setVisibility(View.VISIBLE);
				// Rows before the category header are sorts. Example: position 3 sets the sort,
				// position 7 the category; header rows are disabled and never arrive here.
				if(position < categoryBeginPosition){
					selectedSortPosition = position;
				}else{
					selectedCategoryPosition = position;
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		loadData();
	}

	private void loadData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Both extras hold Gson JSON; each selection is found again below by matching against the
		// rebuilt rows.
		String sortJson = extras.getString(selected_sort);
		String categoryJson = extras.getString(selected_category);
		Sort selectedSort = new Gson().fromJson(sortJson, Sort.class);
		Category selectedCategory = new Gson().fromJson(categoryJson, Category.class);

		datasource.add("Sort by Type");
		datasource.add(new Sort("Popularity", "popularity"));
		datasource.add(new Sort("Trending", "trending"));
		datasource.add(new Sort("Payout: High to Low", "payout"));
		datasource.add(new Sort("Credit Delay", "credit_delay"));

		// Read after the header and four sorts are added, so it is 5, the index the category
		// header gets next.
		categoryBeginPosition = datasource.size();
		// Starts at 1 to skip the "Sort by Type" header string, which would fail the Sort cast.
		for(int pos = 1; pos<datasource.size(); pos++){
			Sort obj = (Sort) datasource.get(pos);
			// Sorts are matched by key rather than label. The selected_sort extra must be present,
			// or selectedSort is null here.
			if(obj.key.equals(selectedSort.key)){
				selectedSortPosition = pos;
			}
		}

		datasource.add("Filter by Category");
		// Two fixed categories always come before the server-provided ones.
		datasource.add(new Category(All_CATEGORIES));
		datasource.add(new Category(FEATURED));

		// Uses the static cache when it is filled; otherwise the fetched list is stored there, so
		// later openings skip the request.
		if(OffersActivity.categories!=null){
			populateCategories(OffersActivity.categories, selectedCategory);
		}else{
            // On failure no adapter is ever attached, so the list stays empty behind the alert.
            AdscendAPI.getAdscendAPI().fetchCategories("1", new ADRequestListener() {

            	@Override
            	public void onSuccess(int responseCode, Object responseObject) {
            		List<Category> categories = (List<Category>)responseObject;
            		OffersActivity.categories = categories;
            		populateCategories(categories, selectedCategory);
            	}

            	@Override
            	public void onFailure(int responseCode, Object message) {
                    Log.d(TAG, "Failed fetchCategories ");
            		showFailureAlert();
            	}
            });
		}
	}

	/**
	 * Appends the categories, then scans from just after the header for a categoryName equal to
	 * the preselected one; with duplicates the last match wins. The adapter is attached here on
	 * both the cached and the fetched path, after both sections exist.
	 */
	private void populateCategories(List<Category> categories, Category selectedCategory){
		datasource.addAll(categories);
		for(int i = categoryBeginPosition+1; i<datasource.size(); i++){
			Category obj = (Category) datasource.get(i);
			if(obj.categoryName.equals(selectedCategory.categoryName)){
				selectedCategoryPosition = i;
			}
		}
		mListView.setAdapter(mAdapter);
	}

	private void showFailureAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.check_internet)
		.setTitle(R.string.no_connection);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog dialog = builder.create();
		// The fetch result can come back after the activity has started finishing, and the dialog
		// is shown only while it is not.
		if(!isFinishing()){
			dialog.show();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * Shows the pressed save color, then writes both selections onto the launching intent and
	 * returns it.
	 */
	public void onSaveClick(View view) {
		Intent intent = getIntent();
        if (customization != null) {
            mSaveButton.setBackgroundColor(Color.parseColor(customization.general_button_save_on_press));
        }
        // Both positions index straight into datasource, so they must point at a Sort row and a
        // Category row.
        Sort selectedSort = (Sort) datasource.get(selectedSortPosition);
		Category selectedCategory = (Category) datasource.get(selectedCategoryPosition);
		intent.putExtra(selected_sort, new Gson().toJson(selectedSort));
		intent.putExtra(selected_category, new Gson().toJson(selectedCategory));
    	setResult(RESULT_OK, intent);
    	finish();
    }

	private class FiltersAdapter extends BaseAdapter {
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
					LayoutInflater inflater = LayoutInflater.from(FiltersActivity.this);
					v = inflater.inflate(R.layout.adscend_answers_list_item, null);
				}

				Object object = getItem(position);
				OptionView optionView = (OptionView) v;
				optionView.setModel(object);
				// The strict greater-than test keeps the category highlight off the header row,
				// and the sort test keeps the sort highlight within the sort section.
				if((position < categoryBeginPosition && position == selectedSortPosition) ||
						(position > categoryBeginPosition && position == selectedCategoryPosition)
						){
					optionView.setSelected(true);
				}else{
					optionView.setSelected(false);
				}
				// categoryBeginPosition-1 is the last sort row, 4 here, so the sort section ends
				// without a separator above the category header.
				if(position == categoryBeginPosition-1){
					optionView.hideSeparator();
				}else{
					optionView.showSeparator();
				}
				break;
			case ITEM_TYPE_SECTION:
				v = (OptionSectionView) convertView;
				if(v==null){
					LayoutInflater inflater = LayoutInflater.from(FiltersActivity.this);
					v = inflater.inflate(R.layout.adscend_options_list_section, null);
				}
				String section = (String) getItem(position);
				OptionSectionView optionSectionView = (OptionSectionView) v;
				optionSectionView.setModel(section);
				// Only the top header hides its separator; the category header shows one to divide
				// the two sections.
				if(position == 0){
					optionSectionView.hideSeparator();
				}else{
					optionSectionView.showSeparator();
				}
				break;
			}
			return v;
		}

	}
	/**
	 * Both header colors are parsed only when a customization was loaded in onCreate.
	 */
	private void setToolBarColor(Toolbar toolbar) {
		if(customization !=null) {
			toolbar.setBackgroundColor(Color.parseColor(customization.headerBgColor));
			toolbar.setTitleTextColor(Color.parseColor(customization.headerTextColor));
		}
	}
}
