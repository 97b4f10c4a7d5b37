/*
 * Runs the offer hub. onCreate wires the buttons, shows the current sort and category, and starts
 * an async adwall profile load whose colours and reward restyle the toolbar and profile card. The
 * loaded customization is kept and passed on to the filter screen and the support page. History,
 * support and FAQ open as fragments over the hidden hub, and back removes them and shows the hub
 * again. Filters make a round trip through FiltersActivity, with Sort and Category sent as Gson
 * JSON extras.
 */
package com.privinex.sdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.Category;
import com.privinex.sdk.rest.model.Sort;
import com.privinex.sdk.rest.response.ADProfileResponse;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.ui.fragment.FAQFragment;
import com.privinex.sdk.ui.fragment.OfferHistoryFragment;
import com.privinex.sdk.ui.fragment.SupportFragment;
import com.privinex.sdk.util.Util;

import java.util.List;

/**
 * The offer hub: the survey profile card, the offer sort and filter, and the history, support and
 * FAQ pages.
 */
public class OffersActivity extends AppCompatActivity {
    private final String TAG = Util.tag(this.getClass().getSimpleName());
    /**
     * Request code that onActivityResult matches to take back the filter choice.
     */
    private static final int FILTERS_REQUEST = 1;

    /**
     * Offer categories, fetched once by FiltersActivity.
     */
    public static List<Category> categories;

    private Toolbar mToolbar;
    private View mHub;
    private CreateProfileView mCreateProfileView;
    private TextView mSelectedFilters;
    /**
     * Null until getAdwallProfile succeeds, and it stays null if the call fails; openFilters then
     * leaves out the settings extra, and the support page receives null.
     */
    private ADProfileResponse.Customization customization;
    /**
     * Defaults before any filter is picked; the label then reads 'Sorted by Popularity, ' followed
     * by FiltersActivity.All_CATEGORIES.
     */
    private Sort mSort = new Sort("Popularity", "popularity");
    private Category mCategory = new Category(FiltersActivity.All_CATEGORIES);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_offers);
        mToolbar = findViewById(R.id.offers_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }

        mHub = findViewById(R.id.offers_hub);
        mSelectedFilters = findViewById(R.id.offers_selected_filters);
        mCreateProfileView = findViewById(R.id.adscend_create_profile_card);
        mCreateProfileView.creditsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts with no extras, so MarketResearchActivity reads both of its extras as
                // null.
                startActivity(new Intent(OffersActivity.this, MarketResearchActivity.class));
            }
        });
        findViewById(R.id.offers_filters_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilters();
            }
        });
        findViewById(R.id.offers_history_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(OfferHistoryFragment.newInstance());
            }
        });
        findViewById(R.id.offers_support_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportFragment supportFragment = SupportFragment.newInstance();
                // Null here if the profile has not loaded yet.
                supportFragment.setCustomization(customization);
                // showPage commits with commitNow, so the fragment has already been added when
                // showKeyboard is called.
                showPage(supportFragment);
                supportFragment.showKeyboard();
            }
        });
        findViewById(R.id.offers_faq_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(FAQFragment.newInstance());
            }
        });
        // The label does not wait for the network.
        showSelectedFilters();
        // The answer comes later on the main thread, possibly after the user has already opened a
        // page.
        loadProfile();
    }

    private void loadProfile() {
        AdscendAPI.getAdscendAPI().getAdwallProfile(AdscendAPI.pubId, AdscendAPI.adwallId, new ADRequestListener() {
            @Override
            public void onSuccess(int responseCode, Object responseObject) {
                // getAdwallProfile asks AdscendAPI to parse into ADProfileResponse, so a 2xx
                // answer arrives as one.
                ADProfileResponse profile = (ADProfileResponse) responseObject;
                customization = profile.customization;
                if (customization != null) {
                    mToolbar.setBackgroundColor(Color.parseColor(customization.headerBgColor));
                    mToolbar.setTitleTextColor(Color.parseColor(customization.headerTextColor));
                    mCreateProfileView.setCustomColorSettings(customization);
                }
                // A missing reward is shown as an empty string.
                mCreateProfileView.setCurrencyCount(profile.surveyProfileReward != null ? profile.surveyProfileReward : "");
            }

            @Override
            public void onFailure(int responseCode, Object message) {
                // Failure is only logged: the default colours stay and customization stays null.
                Log.d(TAG, "getAdwallProfile failed: " + responseCode + " " + message);
            }
        });
    }

    private void openFilters() {
        Gson gson = new Gson();
        Intent intent = new Intent(this, FiltersActivity.class);
        if (customization != null) {
            // Colours go only once loaded. Sort and category always go as JSON and are read back
            // from the result under the same keys.
            intent.putExtra("settings", gson.toJson(customization));
        }
        intent.putExtra(FiltersActivity.selected_sort, gson.toJson(mSort));
        intent.putExtra(FiltersActivity.selected_category, gson.toJson(mCategory));
        startActivityForResult(intent, FILTERS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen keeps the current sort and category.
        if (requestCode == FILTERS_REQUEST && resultCode == RESULT_OK) {
            Gson gson = new Gson();
            // Example: {"name":"Popularity","key":"popularity"} becomes the default Sort again.
            mSort = gson.fromJson(data.getStringExtra(FiltersActivity.selected_sort), Sort.class);
            mCategory = gson.fromJson(data.getStringExtra(FiltersActivity.selected_category), Category.class);
            showSelectedFilters();
        }
    }

    private void showSelectedFilters() {
        mSelectedFilters.setText("Sorted by " + mSort.name + ", " + mCategory.categoryName);
    }

    private void showPage(Fragment page) {
        // Hidden while a page is open; onBackPressed shows it again.
        mHub.setVisibility(View.GONE);
        // commitNow makes the page findable at once by onBackPressed; with no back stack, closing
        // it is left to onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(R.id.offers_page_container, page).commitNow();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment page = fragmentManager.findFragmentById(R.id.offers_page_container);
        // A history page with its support part visible gets reloadData and stays open instead of
        // closing.
        if (page instanceof OfferHistoryFragment
                && ((OfferHistoryFragment) page).getSupportContainerVisibility() == View.VISIBLE) {
            ((OfferHistoryFragment) page).reloadData();
        } else if (page != null) {
            // Removed synchronously, so the container is empty before the hub is shown.
            fragmentManager.beginTransaction().remove(page).commitNow();
            mHub.setVisibility(View.VISIBLE);
        } else {
            // No page is open, so the default handling closes the hub activity.
            super.onBackPressed();
        }
    }
}
