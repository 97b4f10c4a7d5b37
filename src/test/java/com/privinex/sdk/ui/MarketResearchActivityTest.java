/*
 * Runs MarketResearchActivity end to end against StubServer. Each test launches it through
 * PriviNexWrapper.openMarketResearch, takes the intent that call started and builds the activity
 * from it. It then follows which fragment fills market_research_container. The helpers wrap
 * clicking, typing, the answer picker's result round trip and the date dialog; each click waits
 * for a page, because answers and page changes arrive through the main looper. The state shared
 * across steps is the static profile in AdscendAPI and the stub's stored profiles, both fresh per
 * test from the base class. answerAll fills the profile so that tests can jump ahead with
 * nextPage.
 */
package com.privinex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.privinex.sdk.R;
import com.privinex.sdk.WithStandIn;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.UserProfile;
import com.privinex.sdk.ui.fragment.CountryFragment;
import com.privinex.sdk.ui.fragment.DevicesYouOwnFragment;
import com.privinex.sdk.ui.fragment.HowManyChildrenFragment;
import com.privinex.sdk.ui.fragment.WhatDOBFragment;
import com.privinex.sdk.ui.fragment.WhatPetFragment;
import com.privinex.sdk.ui.fragment.GetStartedProfileFragment;
import com.privinex.sdk.ui.fragment.ProcessAnswersFragment;
import com.privinex.sdk.ui.fragment.ProfileSuccessFragment;
import com.privinex.sdk.ui.fragment.SurveyListFragment;
import com.privinex.sdk.ui.fragment.VerifyEmailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class MarketResearchActivityTest extends WithStandIn {
    private ActivityController<MarketResearchActivity> controller;
    private MarketResearchActivity activity;

    private void open(boolean showProfileFirst) {
        // The wrapper starts the activity on the application context, so the intent carries
        // NEW_TASK and exactly the extras the wrapper sets. The test captures it instead of
        // letting it run.
        PriviNexWrapper.openMarketResearch(RuntimeEnvironment.getApplication(), null, showProfileFirst);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MarketResearchActivity.class, intent).setup();
        activity = controller.get();
    }

    private Fragment page() {
        // The container can still be empty right after setup. waitFor keeps running the looper
        // until some page is placed.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.market_research_container) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.market_research_container);
    }

    private void waitForPage(Class<? extends Fragment> type) {
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.market_research_container)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // performClick calls the listener even on a disabled view, so the enabled check is what
        // proves Next was allowed.
        assertTrue(activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
        // Waiting for a page after the click lets any fragment transaction the click started
        // settle.
        page();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private GridView surveysShown(int count) {
        waitForPage(SurveyListFragment.class);
        GridView grid = activity.findViewById(R.id.adscend_fragment_survey_list_collectionview);
        // The adapter is set and filled only after the surveys request answers, so both the
        // adapter and its count are polled.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    private static String surveyRow(GridView grid, int position, int id) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    /** Answers a single-choice page through the answer picker's result. */
    private void pick(int answerButton, int answer) {
        click(answerButton);
        // The picker is started for a result. The test answers it directly from the for-result
        // queue instead of running AnswersListActivity.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AnswersListActivity.class.getName(), picker.getComponent().getClassName());
        // The answer index counts answers only, as AnswersListActivity returns it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_answer", answer));
    }

    private void pickDate(int button, int year, int month, int day) {
        click(button);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based as in Calendar, so (1990, 4, 15) is 15 May 1990, shown as 05/15/90
        // and sent as 1990-05-15.
        dialog.updateDate(year, month, day);
        // The positive button hands the date to the page's listener, and idling the looper lets
        // the page apply it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void check(int id) {
        ((CheckBox) activity.findViewById(id)).performClick();
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private void nextOn(String questionNoLabel, int questionNo, int next) {
        // Checking the question number pins each page to its place in the 17-question order before
        // moving on.
        assertEquals(questionNoLabel, text(questionNo));
        click(next);
    }

    /**
     * Sets in the shared profile every field the questionnaire would fill, so a test can skip
     * straight to submission with nextPage. Month 4 here is May.
     */
    static void answerAll(String email) {
        UserProfile profile = AdscendAPI.sharedProfile();
        profile.firstname = "John";
        profile.lastname = "Doe";
        profile.email = email;
        profile.gender = "m";
        profile.dob = new GregorianCalendar(1990, 4, 15).getTime();
        profile.countryIndex = 0;
        profile.address1 = "1 Main St";
        profile.city = "Springfield";
        profile.state = "IL";
        profile.zip = "62701";
        profile.maritalAnswerIndex = profile.highestEducationIndex = profile.preTaxIndex = 1;
        profile.residenceIndex = profile.currentEmploymentIndex = profile.occupationIndex = 1;
        profile.hispanicIndex = profile.childrenAnswerIndex = profile.ethnicIndex = 1;
    }

    @Test
    public void userWithProfileSeesTheSurveys() {
        // Any stored profile for user1 counts as having one, so the activity shows the survey list
        // rather than the questionnaire.
        stub.profiles.put("user1", new JsonObject());
        open(false);
        GridView grid = surveysShown(3);
        assertEquals("Shopping habits", surveyRow(grid, 0, R.id.adscend_survey_list_item_name));
        assertEquals("10 minutes survey", surveyRow(grid, 0, R.id.adscend_survey_list_item_minutes));
        // The label has a plus sign and a thousands separator, so the survey's 1250 shows as
        // +1,250.
        assertEquals("+1,250", surveyRow(grid, 0, R.id.adscend_survey_list_item_credits));
        assertEquals("Choose From Available Surveys", activity.getTitle().toString());
    }

    @Test
    public void userWithoutProfileIsSentToGetStarted() {
        // No profile is stored for user1, so the survey request's 404 sends the user to GetStarted
        // instead of the list.
        open(false);
        waitForPage(GetStartedProfileFragment.class);
    }

    @Test
    public void questionnaireFromGetStartedToSubmission() {
        open(true);
        waitForPage(GetStartedProfileFragment.class);
        click(R.id.adscend_fragment_getstarted_nextbtn);

        // Next starts disabled. click's own check then proves it is enabled once both names are
        // typed.
        assertFalse(activity.findViewById(R.id.adscend_fragment_your_name_continuebtn).isEnabled());
        type(R.id.adscend_fragment_your_name_first, "John");
        type(R.id.adscend_fragment_your_name_last, "Doe");
        nextOn("Question 1 of 17", R.id.adscend_fragment_your_name_questionno, R.id.adscend_fragment_your_name_continuebtn);

        type(R.id.adscend_fragment_your_email_input, "john@x.com");
        nextOn("Question 2 of 17", R.id.adscend_fragment_your_email_questionno, R.id.adscend_fragment_your_email_continuebtn);

        assertFalse(activity.findViewById(R.id.adscend_fragment_what_gender_continuebtn).isEnabled());
        // Female is what becomes gender "f" in the submitted profile.
        activity.findViewById(R.id.adscend_fragment_what_gender_female).performClick();
        nextOn("Question 3 of 17", R.id.adscend_fragment_what_gender_questionno, R.id.adscend_fragment_what_gender_continuebtn);

        assertFalse(activity.findViewById(R.id.adscend_fragment_what_dob_continuebtn).isEnabled());
        pickDate(R.id.adscend_fragment_what_dob_btn, 1990, 4, 15);
        assertEquals("05/15/90", text(R.id.adscend_fragment_what_dob_btn));
        // Previous brings the earlier answer back
        click(R.id.adscend_fragment_what_dob_previousbtn);
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.adscend_fragment_what_gender_female)).isChecked());
        click(R.id.adscend_fragment_what_gender_continuebtn);
        // The date survives the round trip because the page keeps it in the shared profile, not in
        // its own view.
        assertEquals("05/15/90", text(R.id.adscend_fragment_what_dob_btn));
        nextOn("Question 4 of 17", R.id.adscend_fragment_what_dob_questionno, R.id.adscend_fragment_what_dob_continuebtn);

        // Country must match a list entry; the full name enables Next.
        type(R.id.fragment_country_input, "Canada");
        nextOn("Question 5 of 17", R.id.adscend_fragment_country_questionno, R.id.adscend_fragment_country_continuebtn);

        type(R.id.adscend_fragment_mailing_address_input_1, "1 Main St");
        type(R.id.adscend_fragment_mailing_address_city, "Toronto");
        type(R.id.adscend_fragment_mailing_address_state, "ON");
        type(R.id.adscend_fragment_mailing_zip_state, "M5H 2N2");
        nextOn("Question 6 of 17", R.id.adscend_fragment_mailing_address_questionno, R.id.adscend_fragment_mailing_address_continuebtn);

        assertEquals("What is your relationship status?", text(R.id.adscend_fragment_what_relationship_question));
        ((android.view.ViewGroup) activity.findViewById(R.id.adscend_fragment_what_relationship_radiogroup)).getChildAt(1).performClick();
        nextOn("Question 7 of 17", R.id.adscend_fragment_what_relationship_questionno, R.id.adscend_fragment_what_relationship_continuebtn);

        // Answer 4 of the education picker is Bachelor's degree, and the button then shows that
        // text.
        pick(R.id.adscend_fragment_highest_education_answerbtn, 4);
        assertEquals("Bachelor's degree", text(R.id.adscend_fragment_highest_education_answerbtn));
        nextOn("Question 8 of 17", R.id.adscend_fragment_highest_education_questionno, R.id.adscend_fragment_highest_education_continuebtn);

        pick(R.id.adscend_fragment_pretax_income_answerbtn, 2);
        // Previous to a picker page brings its answer back with Next enabled, both ways
        click(R.id.adscend_fragment_pretax_income_previousbtn);
        assertEquals("Bachelor's degree", text(R.id.adscend_fragment_highest_education_answerbtn));
        click(R.id.adscend_fragment_highest_education_continuebtn);
        // Reaching the income page again through Next proves it kept answer 2, since click asserts
        // Next is enabled.
        nextOn("Question 9 of 17", R.id.adscend_fragment_pretax_income_questionno, R.id.adscend_fragment_pretax_income_continuebtn);

        ((android.view.ViewGroup) activity.findViewById(R.id.adscend_fragment_residence_radiogroup)).getChildAt(1).performClick();
        // Residence answer index 1 goes out as "Rent".
        nextOn("Question 10 of 17", R.id.adscend_fragment_residence_questionno, R.id.adscend_fragment_residence_continuebtn);

        pick(R.id.adscend_fragment_current_employment_answerbtn, 0);
        nextOn("Question 11 of 17", R.id.adscend_fragment_current_employment_questionno, R.id.adscend_fragment_current_employment_continuebtn);

        pick(R.id.adscend_fragment_primary_occupation_answerbtn, 5);
        nextOn("Question 12 of 17", R.id.adscend_fragment_primary_occupation_questionno, R.id.adscend_fragment_primary_occupation_continuebtn);

        ((android.view.ViewGroup) activity.findViewById(R.id.adscend_fragment_hispanic_descent_radiogroup)).getChildAt(1).performClick();
        nextOn("Question 13 of 17", R.id.adscend_fragment_hispanic_descent_questionno, R.id.adscend_fragment_hispanic_descent_continuebtn);

        // None excludes the others both ways: checking it clears Dog, and checking Dog or Cat
        // afterwards clears None. The submission lists Dog then Cat.
        check(R.id.checkbox_dog);
        check(R.id.checkbox_none);
        assertFalse("None clears the others", checked(R.id.checkbox_dog));
        check(R.id.checkbox_dog);
        check(R.id.checkbox_cat);
        assertFalse(checked(R.id.checkbox_none));
        nextOn("Question 14 of 17", R.id.adscend_fragment_what_pet_questionno, R.id.adscend_fragment_what_pet_continuebtn);

        // Answer 0 is one child, which needs a birth date before Next is allowed. (2015, 0, 2) is
        // 2 January 2015, sent as 2015-01-02.
        pick(R.id.adscend_fragment_how_children_answerbtn, 0);
        assertFalse("one child needs a birth date", activity.findViewById(R.id.adscend_fragment_how_children_continuebtn).isEnabled());
        pickDate(R.id.adscend_fragment_how_children_dob_btn, 2015, 0, 2);
        nextOn("Question 15 of 17", R.id.adscend_fragment_how_children_questionno, R.id.adscend_fragment_how_children_continuebtn);

        // Ethnic answer 2 is sent as "Asian".
        pick(R.id.adscend_fragment_ethnic_background_answerbtn, 2);
        nextOn("Question 16 of 17", R.id.adscend_fragment_ethnic_background_questionno, R.id.adscend_fragment_ethnic_background_continuebtn);

        check(R.id.checkbox_iphone);
        check(R.id.checkbox_android);
        nextOn("Question 17 of 17", R.id.adscend_fragment_devices_you_own_questionno, R.id.adscend_fragment_devices_you_own_continuebtn);

        // Waiting for the verify page also waits out the submission, so the stub's stored copy of
        // the profile can be read back.
        waitForPage(VerifyEmailFragment.class);
        JsonObject sent = stub.profiles.get("user1");
        assertEquals("John", sent.get("first_name").getAsString());
        assertEquals("f", sent.get("gender").getAsString());
        assertEquals("1990-05-15", sent.get("dob").getAsString());
        assertEquals("Canada", sent.get("country").getAsString());
        assertEquals("Married", sent.get("marital_status").getAsString());
        assertEquals("Bachelor's degree", sent.get("education").getAsString());
        assertEquals("Rent", sent.get("residence").getAsString());
        assertEquals("[\"Dog\",\"Cat\"]", sent.get("pets").toString());
        assertEquals("1", sent.get("children").getAsString());
        assertEquals("2015-01-02", sent.get("child_dob").getAsString());
        assertEquals("Asian", sent.get("ethnicity").getAsString());
        assertEquals("[\"iPhone\",\"Android\"]", sent.get("devices").toString());
    }

    @Test
    public void refusedEmailShowsItsErrorAndGoesBack() {
        // The server refuses this address with invalid_email. The page shows the app's
        // invalid_email string and a Go back button leading to the last question.
        answerAll("john@x");
        open(false);
        waitForPage(GetStartedProfileFragment.class);
        // nextPage(18) jumps from GetStarted straight to page 19, the processing page, because
        // answerAll has already filled the profile.
        activity.nextPage(18);
        waitForPage(ProcessAnswersFragment.class);
        waitFor(() -> activity.findViewById(R.id.adscend_fragment_process_answers_retrybtn).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.invalid_email), text(R.id.adscend_fragment_process_answers_failed));
        assertEquals("Go back", text(R.id.adscend_fragment_process_answers_retrybtn));
        click(R.id.adscend_fragment_process_answers_retrybtn);
        // Go back returns to the devices page, the last question.
        waitForPage(DevicesYouOwnFragment.class);
    }

    @Test
    public void verifyPageMasksTheEmailAndLeavesToSuccess() {
        answerAll("john@x.com");
        open(false);
        waitForPage(GetStartedProfileFragment.class);
        activity.nextPage(18);
        waitForPage(VerifyEmailFragment.class);
        assertEquals("jo**@x.com", text(R.id.email_text));

        click(R.id.resend_email);
        // Resend reports through a dialog, shown only after the request answers, so the test polls
        // for a showing dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Verification email sent successfully.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Back on the verify page moves forward to the success page rather than back into the
        // questions.
        activity.onBackPressed();
        waitForPage(ProfileSuccessFragment.class);
        click(R.id.adscend_fragment_profile_success_continuebtn);
        // Continue on the success page ends on the survey list with the three surveys the stub
        // serves.
        surveysShown(3);
    }

    @Test
    public void surveyButtonOpensItsUrlAndTheCompletionIsToasted() throws Exception {
        stub.profiles.put("user1", new JsonObject());
        open(false);
        GridView grid = surveysShown(3);
        // The credits label is the tap target that opens the survey.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.adscend_survey_list_item_credits).performClick();
        Intent survey = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        // The survey URL points at the stub's click path for user1, so fetching it below reaches
        // the stub as a browser would.
        assertTrue(survey.getDataString().startsWith(stub.url() + "/click/user1/"));

        HttpURLConnection browser = (HttpURLConnection) new URL(survey.getDataString()).openConnection();
        assertEquals(200, browser.getResponseCode());
        browser.disconnect();

        // RESULT_CANCELED, which is what a browser hands back, still leads to the completion toast
        // and a reloaded list of three.
        shadowOf(activity).receiveResult(survey, Activity.RESULT_CANCELED, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast joins the survey name and its raw currency, 1250, without the formatting the
        // credits label uses.
        assertEquals("Shopping habits has been completed with currency 1250", ShadowToast.getTextOfLatestToast());
        surveysShown(3);
    }

    /**
     * Pages are numbered so that nextPage(n - 1) shows page n; for example openOnPage(5, …) calls
     * nextPage(4) and lands on the birth date page.
     */
    private void openOnPage(int index, Class<? extends Fragment> type) {
        open(true);
        waitForPage(GetStartedProfileFragment.class);
        activity.nextPage(index - 1);
        waitForPage(type);
    }

    @Test
    public void birthDateMustBeAtLeastFourteenYearsBack() {
        // A date ten years back is refused without touching the profile, so dob stays null. A date
        // exactly fourteen years back to the day is accepted, so the limit includes the boundary
        // day.
        openOnPage(5, WhatDOBFragment.class);
        Calendar tenYearsAgo = Calendar.getInstance();
        tenYearsAgo.add(Calendar.YEAR, -10);
        pickDate(R.id.adscend_fragment_what_dob_btn, tenYearsAgo.get(Calendar.YEAR), 0, 1);
        assertEquals("You should be atleast 14 years of age.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.adscend_fragment_what_dob_continuebtn).isEnabled());
        assertNull(AdscendAPI.sharedProfile().dob);

        Calendar fourteenYearsAgo = Calendar.getInstance();
        fourteenYearsAgo.add(Calendar.YEAR, -14);
        pickDate(R.id.adscend_fragment_what_dob_btn, fourteenYearsAgo.get(Calendar.YEAR),
                fourteenYearsAgo.get(Calendar.MONTH), fourteenYearsAgo.get(Calendar.DAY_OF_MONTH));
        assertTrue(activity.findViewById(R.id.adscend_fragment_what_dob_continuebtn).isEnabled());
        assertNotNull(AdscendAPI.sharedProfile().dob);
    }

    @Test
    public void lastChildrenAnswerHidesTheDate() {
        openOnPage(16, HowManyChildrenFragment.class);
        // Answer 4, None, is the last choice. It hides the date button and enables Next at once.
        // Answer 1, shown as "2", brings the date back and needs it again.
        pick(R.id.adscend_fragment_how_children_answerbtn, 4);
        assertEquals("None", text(R.id.adscend_fragment_how_children_answerbtn));
        assertEquals(View.GONE, activity.findViewById(R.id.adscend_fragment_how_children_dob_btn).getVisibility());
        assertTrue(activity.findViewById(R.id.adscend_fragment_how_children_continuebtn).isEnabled());

        pick(R.id.adscend_fragment_how_children_answerbtn, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adscend_fragment_how_children_dob_btn).getVisibility());
        assertFalse(activity.findViewById(R.id.adscend_fragment_how_children_continuebtn).isEnabled());

        // back on the page with still no date, Next stays off
        click(R.id.adscend_fragment_how_children_previousbtn);
        waitForPage(WhatPetFragment.class);
        // nextPage(15) returns to page 16, the children page, where the saved answer is shown but
        // the missing date still blocks Next.
        activity.nextPage(15);
        waitForPage(HowManyChildrenFragment.class);
        assertEquals("2", text(R.id.adscend_fragment_how_children_answerbtn));
        assertFalse(activity.findViewById(R.id.adscend_fragment_how_children_continuebtn).isEnabled());
    }

    @Test
    public void countryEnablesNextOnlyOnAnExactName() {
        openOnPage(6, CountryFragment.class);
        int next = R.id.adscend_fragment_country_continuebtn;
        // Neither a prefix nor a different case enables Next. " Canada " is accepted despite the
        // surrounding spaces and stored as Canada's index in survey_profile_countries.
        type(R.id.fragment_country_input, "Canad");
        assertFalse(activity.findViewById(next).isEnabled());
        type(R.id.fragment_country_input, "canada");
        assertFalse(activity.findViewById(next).isEnabled());
        type(R.id.fragment_country_input, " Canada ");
        click(next);
        assertEquals("Canada", activity.getResources().getStringArray(R.array.survey_profile_countries)[AdscendAPI.sharedProfile().countryIndex]);
    }

    @Test
    public void closingOnTheVerifyPageDoesNotCrash() {
        answerAll("john@x.com");
        openOnPage(20, VerifyEmailFragment.class);
        // pause, stop and destroy run the full teardown while the verify page is current.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void closingBeforeTheSurveyListShowsDoesNotCrash() {
        PriviNexWrapper.openMarketResearch(RuntimeEnvironment.getApplication(), null, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is created and destroyed without being resumed, so the survey request may
        // still be in flight when it goes away.
        controller = Robolectric.buildActivity(MarketResearchActivity.class, intent).create().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void failedSurveyLoadShowsRetry() throws Exception {
        stub.profiles.put("user1", new JsonObject());
        // With nothing listening at that port, the survey request fails and the list page shows
        // its failure text and Retry.
        AdscendAPI.baseUrl = closedPortUrl();
        open(false);
        waitForPage(SurveyListFragment.class);
        waitFor(() -> activity.findViewById(R.id.adscend_fragment_survey_list_retrybtn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adscend_fragment_survey_list_failed).getVisibility());

        // Putting the stub's URL back before Retry lets the second request succeed, after which
        // Retry is hidden again.
        AdscendAPI.baseUrl = stub.url();
        click(R.id.adscend_fragment_survey_list_retrybtn);
        surveysShown(3);
        assertEquals(View.GONE, activity.findViewById(R.id.adscend_fragment_survey_list_retrybtn).getVisibility());
    }

    @Test
    public void submissionShowsTheServerTextOrRetries() throws Exception {
        answerAll("john@x.com");
        // With zip missing, the page shows the server's text "Missing required answer: zip" word
        // for word, with Go back.
        AdscendAPI.sharedProfile().zip = null;
        openOnPage(19, ProcessAnswersFragment.class);
        waitFor(() -> activity.findViewById(R.id.adscend_fragment_process_answers_retrybtn).getVisibility() == View.VISIBLE);
        assertEquals("Missing required answer: zip", text(R.id.adscend_fragment_process_answers_failed));
        assertEquals("Go back", text(R.id.adscend_fragment_process_answers_retrybtn));

        AdscendAPI.sharedProfile().zip = "62701";
        // A refused connection instead shows the generic request_failed text with Retry rather
        // than Go back.
        AdscendAPI.baseUrl = closedPortUrl();
        // nextPage(18) reopens the processing page, which submits again.
        activity.nextPage(18);
        waitForPage(ProcessAnswersFragment.class);
        waitFor(() -> activity.findViewById(R.id.adscend_fragment_process_answers_failed) != null
                && activity.getString(R.string.request_failed).equals(text(R.id.adscend_fragment_process_answers_failed)));
        assertEquals("Retry", text(R.id.adscend_fragment_process_answers_retrybtn));

        AdscendAPI.baseUrl = stub.url();
        // Retry resubmits once the URL is restored, and success moves on to the verify page.
        click(R.id.adscend_fragment_process_answers_retrybtn);
        waitForPage(VerifyEmailFragment.class);
    }
}
