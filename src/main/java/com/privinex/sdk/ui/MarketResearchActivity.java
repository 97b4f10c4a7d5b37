/*
 * Steps through a numbered page sequence in one fragment container: page 0 is the survey list and
 * pages 1 to 21 are the profile questions and their closing pages. Pages call showQuestions,
 * nextPage and previousPage through the listener interfaces. Each of these ends in showPage, which
 * builds the fragment for the number, gives it its arguments and replaces the current one. The
 * integrated flag from the intent reaches only the first survey list.
 */
package com.privinex.sdk.ui;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.privinex.sdk.R;
import com.privinex.sdk.ui.fragment.CountryFragment;
import com.privinex.sdk.ui.fragment.CurrentEmploymentFragment;
import com.privinex.sdk.ui.fragment.DevicesYouOwnFragment;
import com.privinex.sdk.ui.fragment.EthnicBackgroundFragment;
import com.privinex.sdk.ui.fragment.GetStartedProfileFragment;
import com.privinex.sdk.ui.fragment.HighestEducationFragment;
import com.privinex.sdk.ui.fragment.HispanicDescentFragment;
import com.privinex.sdk.ui.fragment.HowManyChildrenFragment;
import com.privinex.sdk.ui.fragment.MailingAddressFragment;
import com.privinex.sdk.ui.fragment.PreTaxIncomeFragment;
import com.privinex.sdk.ui.fragment.PrimaryOccupationFragment;
import com.privinex.sdk.ui.fragment.ProcessAnswersFragment;
import com.privinex.sdk.ui.fragment.ProfileSuccessFragment;
import com.privinex.sdk.ui.fragment.ResidenceFragment;
import com.privinex.sdk.ui.fragment.SurveyListFragment;
import com.privinex.sdk.ui.fragment.VerifyEmailFragment;
import com.privinex.sdk.ui.fragment.WhatDOBFragment;
import com.privinex.sdk.ui.fragment.WhatGenderFragment;
import com.privinex.sdk.ui.fragment.WhatPetFragment;
import com.privinex.sdk.ui.fragment.WhatRelationshipFragment;
import com.privinex.sdk.ui.fragment.YourEmailFragment;
import com.privinex.sdk.ui.fragment.YourNameFragment;
import com.privinex.sdk.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the survey list (page 0) and the survey profile pages 1 to 21, one at a time.
 */
public class MarketResearchActivity extends AppCompatActivity
        implements ProfileQuestionsInteractionListener, SurveyListInteractionListener {
    private final String TAG = Util.tag(this.getClass().getSimpleName());
    /**
     * Intent extra copied unchanged into the survey list's arguments under the same key.
     */
    public static final String REQUEST_OPTIONAL_PARAMS = "request_optional_params";
    /**
     * "1" opens the questionnaire without loading the surveys first.
     */
    public static final String IS_FROM_INTEGRATED = "is_from_integrated";
    private static final int VERIFY_EMAIL_PAGE = 20;
    /**
     * After this page, nextPage wraps to 0, back to the survey list.
     */
    private static final int LAST_PAGE = 21;

    /**
     * Set in onCreate on first creation only and cleared once the first list takes it; after
     * recreation it stays null.
     */
    private String mIsFromIntegrated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_market_research);
        Toolbar toolbar = findViewById(R.id.market_research_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }

        // On recreation the fragment manager restores the page that was showing; calling showPage
        // here would replace it with a fresh list.
        if (savedInstanceState == null) {
            mIsFromIntegrated = getIntent().getStringExtra(IS_FROM_INTEGRATED);
            showPage(0);
        }
    }

    @Override
    public void showQuestions() {
        showPage(1);
    }

    @Override
    public void nextPage(int index) {
        // Example: nextPage(5) opens page 6; nextPage(21) opens page 0.
        showPage(index == LAST_PAGE ? 0 : index + 1);
    }

    @Override
    public void previousPage(int index) {
        showPage(index - 1);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed so the verify page case applies to it as well.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment page = fragmentManager.findFragmentById(R.id.market_research_container);
        if (page instanceof VerifyEmailFragment) {
            // The verify page has no button: removing it makes it report nextPage on detach.
            fragmentManager.beginTransaction().remove(page).commit();
        } else {
            // Pages are replaced without a back stack, so the default handling closes the activity
            // instead of returning to the previous page.
            super.onBackPressed();
        }
    }

    private void showPage(int page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The verify page reports nextPage when it detaches, also while the activity closes.
        if (fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        Fragment fragment = createPage(page);
        Bundle args = new Bundle();
        if (page == 0) {
            // A missing extra is passed on as null.
            args.putString(REQUEST_OPTIONAL_PARAMS, getIntent().getStringExtra(REQUEST_OPTIONAL_PARAMS));
        } else {
            // index lets the page report its own number back in nextPage and previousPage.
            args.putInt("index", page);
            // Every question page gets a new copy of the question texts from resources.
            args.putStringArrayList("questions_list", new ArrayList<String>(
                    Arrays.asList(getResources().getStringArray(R.array.survey_profile_questions))));
        }
        fragment.setArguments(args);
        // replace without addToBackStack, so at most one page sits in the container.
        fragmentManager.beginTransaction().replace(R.id.market_research_container, fragment).commit();
    }

    private Fragment createPage(int page) {
        // Maps the page number to its fragment; 20 is VERIFY_EMAIL_PAGE, and 21, like any number
        // not listed, falls to the default.
        switch (page) {
            case 0:
                SurveyListFragment surveyList = new SurveyListFragment();
                // Only the first list skips to the questionnaire; the one shown after it loads.
                surveyList.setIsFromIntegrated(mIsFromIntegrated);
                mIsFromIntegrated = null;
                return surveyList;
            case 1: return new GetStartedProfileFragment();
            case 2: return new YourNameFragment();
            case 3: return new YourEmailFragment();
            case 4: return new WhatGenderFragment();
            case 5: return new WhatDOBFragment();
            case 6: return new CountryFragment();
            case 7: return new MailingAddressFragment();
            case 8: return new WhatRelationshipFragment();
            case 9: return new HighestEducationFragment();
            case 10: return new PreTaxIncomeFragment();
            case 11: return new ResidenceFragment();
            case 12: return new CurrentEmploymentFragment();
            case 13: return new PrimaryOccupationFragment();
            case 14: return new HispanicDescentFragment();
            case 15: return new WhatPetFragment();
            case 16: return new HowManyChildrenFragment();
            case 17: return new EthnicBackgroundFragment();
            case 18: return new DevicesYouOwnFragment();
            case 19: return new ProcessAnswersFragment();
            case VERIFY_EMAIL_PAGE: return new VerifyEmailFragment();
            default: return new ProfileSuccessFragment();
        }
    }
}
