/*
 * Robolectric tests that drive OffersActivity through its hub, filters screen, offer history with
 * the missing-points form, support form and FAQ list, asserting on views, dialogs and the tickets
 * that reach the server behind AdscendAPI. Each test first calls openHub, which builds the
 * activity from the intent PriviNexWrapper.openOffers fires and waits for the expected toolbar
 * colour, so later lookups run on a loaded hub. The helpers wrap view lookups, the latest showing
 * dialog and dialog button presses. The filters screen is built by hand from the intent the hub
 * started for a result, and its result is fed back with receiveResult. Some tests point
 * AdscendAPI.baseUrl at closedPortUrl to make calls fail.
 */
package com.privinex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.privinex.sdk.R;
import com.privinex.sdk.WithStandIn;
import com.privinex.sdk.rest.AdscendAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest extends WithStandIn {
    /**
     * The activity under test; only openHub assigns it, so every test calls openHub before
     * touching it.
     */
    private OffersActivity hub;

    /**
     * Sets touch mode before each test so that focus and clicks follow touch-screen rules.
     */
    @Before
    public void touchModeAsOnAPhone() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private void openHub() {
        // openOffers only starts an activity; its intent is read back from the application shadow
        // and used to build OffersActivity, so the test covers the intent the wrapper really
        // builds.
        PriviNexWrapper.openOffers(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs create, start, resume and visible, so the layout's views exist for the
        // lookups that follow.
        hub = Robolectric.buildActivity(OffersActivity.class, intent).setup().get();
        Toolbar toolbar = hub.findViewById(R.id.offers_toolbar);
        // Polls for the expected toolbar colour, so every test starts from a hub whose
        // customisation has been applied rather than from the freshly inflated layout.
        waitFor(() -> toolbar.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) toolbar.getBackground()).getColor() == Color.parseColor("#2E7D32"));
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView, and
     * getText fails with NullPointerException if the id is not in the current layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText stands in for typing; no key events are sent, though text watchers on the field
     * still fire.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the error set on the TextInputLayout wrapping a field, where the forms show validation
     * messages; null while no error is set.
     */
    private static CharSequence error(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    private static Dialog shownDialog() {
        // Requires the latest dialog to be showing, so a dialog that was already dismissed cannot
        // satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        // android.R.id.message is the view AlertDialog puts its message in, so this reads the
        // dialog's body text.
        return ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Casts to the appcompat AlertDialog; a framework DatePickerDialog would fail this cast, which
     * is why the date picker below is driven directly.
     */
    private static void press(int button) {
        ((AlertDialog) shownDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the click posted, such as the dismissal and its
        // listener, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FiltersActivity openFilters() {
        hub.findViewById(R.id.offers_filters_btn).performClick();
        // Building the activity from this same intent object lets receiveResult later match
        // filters.getIntent() to the hub's pending request.
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
    }

    private static ListView filtersList(FiltersActivity filters) {
        ListView list = filters.findViewById(R.id.activity_filters_listview);
        // Returns the list only once it has an adapter, so callers can read counts and rows
        // without a null adapter.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void hubShowsTheProfileCardAndOpensMarketResearch() {
        openHub();
        TextView credits = hub.findViewById(R.id.adscend_list_item_createprofile_credits);
        assertEquals("Earn +500", credits.getText().toString());
        assertEquals(Color.parseColor("#43A047"), ((ColorDrawable) credits.getBackground()).getColor());
        assertEquals(Color.parseColor("#212121"),
                ((TextView) hub.findViewById(R.id.adscend_list_item_create_survey_profile)).getCurrentTextColor());
        // Summary before any filter is chosen: sort by popularity, no category limit.
        assertEquals("Sorted by Popularity, All Categories", text(hub, R.id.offers_selected_filters));

        // Tapping the credits badge must launch MarketResearchActivity; only the component class
        // name is compared, not any extras.
        credits.performClick();
        assertEquals(MarketResearchActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filtersComeBackToTheHubAndAreMarkedNextTime() {
        openHub();
        FiltersActivity filters = openFilters();
        ListView list = filtersList(filters);
        // Twelve rows hold both groups; by the asserted indices Popularity is row 1 and Trending
        // row 2, while All Categories, Featured and Games are rows 6, 7 and 8. Marks are checked
        // with AnswersListActivityTest.marked.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Featured", list.getAdapter().getItem(7).toString());
        assertEquals("Games", list.getAdapter().getItem(8).toString());
        assertTrue("Popularity", AnswersListActivityTest.marked(list, 1));
        assertTrue("All Categories", AnswersListActivityTest.marked(list, 6));
        assertEquals(Color.parseColor("#43A047"),
                ((ColorDrawable) filters.findViewById(R.id.activity_filters_savebtn).getBackground()).getColor());

        // One tap per group, row 2 for the sort and row 8 for the category; the next check that
        // row 1 lost its mark shows choices within a group are exclusive.
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(8);
        assertTrue("tapped rows", AnswersListActivityTest.marked(list, 2) && AnswersListActivityTest.marked(list, 8)
                && !AnswersListActivityTest.marked(list, 1));
        filters.findViewById(R.id.activity_filters_savebtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        // Robolectric does not deliver the result itself; receiveResult hands the filters' result
        // intent to the hub's onActivityResult, matched through the original request intent.
        shadowOf(hub).receiveResult(filters.getIntent(), Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        // The summary now names the picked sort and category, so the choices travelled back in the
        // result intent.
        assertEquals("Sorted by Trending, Games", text(hub, R.id.offers_selected_filters));

        // Reopening must show the saved choices marked, not the defaults at rows 1 and 6.
        FiltersActivity reopened = openFilters();
        ListView again = filtersList(reopened);
        assertTrue("Trending", AnswersListActivityTest.marked(again, 2));
        assertTrue("Games", AnswersListActivityTest.marked(again, 8));
        assertTrue(!AnswersListActivityTest.marked(again, 1) && !AnswersListActivityTest.marked(again, 6));

        // Up leaves as Back does
        shadowOf(reopened).clickMenuItem(android.R.id.home);
        // isFinishing turns true once finish() has been called, which is what leaving by Up
        // amounts to here.
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void failedCategoryFetchShowsNoConnection() throws Exception {
        openHub();
        // The failing address is set only after the hub has loaded, so only the calls made by the
        // filters screen go to it.
        AdscendAPI.baseUrl = closedPortUrl();
        openFilters();
        // The failed fetch is reported as a dialog with the check_internet message.
        assertEquals(hub.getString(R.string.check_internet), dialogMessage());
    }

    @Test
    public void offerHistoryRowsAndTheMissingPointsForm() {
        openHub();
        hub.findViewById(R.id.offers_history_btn).performClick();
        ListView list = hub.findViewById(R.id.fragment_offer_history_list);
        waitFor(() -> list.getAdapter() != null);
        // Three transactions: row 0 is a completed one drawn as a plain TransactionView, rows 1
        // and 2 are open offers drawn as OpenOfferView.
        assertEquals(3, list.getAdapter().getCount());
        // getChildAt needs rows laid out on screen, which a set adapter alone does not give, so
        // the wait is on the child count.
        waitFor(() -> list.getChildCount() > 0);
        View completed = list.getChildAt(0);
        assertTrue(completed instanceof TransactionView && !(completed instanceof OpenOfferView));
        // Payout text carries a plus sign and a grouping comma.
        assertEquals("+1,500", ((TextView) completed.findViewById(R.id.list_item_transaction_payout)).getText().toString());
        // 72 hours back: the time of day of now, with its AM or PM
        String date = ((TextView) completed.findViewById(R.id.list_item_transaction_date)).getText().toString();
        // The regex checks shape only: two-digit fields, a four-digit year and an AM or PM marker,
        // with no range checks.
        assertTrue(date, date.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));
        // Seventy-two hours is exactly three days, so a row made at 2:05 PM shows 2:05 PM three
        // days earlier; Locale.US gives the AM and PM spelling the regex expects.
        assertTrue(date, date.endsWith(new SimpleDateFormat("a", Locale.US).format(new Date())));

        // getView with a null convertView builds a fresh row; the tap on row 2, the younger open
        // offer, answers with a wait-longer dialog instead of the form.
        OpenOfferView young = (OpenOfferView) list.getAdapter().getView(2, null, list);
        young.missingPoints.performClick();
        assertEquals(hub.getString(R.string.some_offers_take_longer), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        // On row 1 the same tap opens the support form, filled with that offer's name and payout.
        OpenOfferView old = (OpenOfferView) list.getAdapter().getView(1, null, list);
        old.missingPoints.performClick();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.support_container).getVisibility());
        assertEquals("Budget App", text(hub, R.id.incomplete_offer_name));
        assertEquals("+800", text(hub, R.id.incomplete_offer_transaction_payout));

        // Validation goes one field at a time: an empty send flags the name, then a bad email,
        // each on its own layout.
        hub.findViewById(R.id.support_send_btn).performClick();
        assertEquals(hub.getString(R.string.name_required), error(hub, R.id.fragment_support_name_layout));
        type(hub, R.id.support_name_input, "John");
        // john@ has no domain part, so it must fail the email check.
        type(hub, R.id.support_email_input, "john@");
        hub.findViewById(R.id.support_send_btn).performClick();
        assertEquals(hub.getString(R.string.valid_email_required), error(hub, R.id.fragment_support_email_layout));
        type(hub, R.id.support_email_input, "john@x.com");
        hub.findViewById(R.id.support_send_btn).performClick();

        assertEquals(hub.getString(R.string.your_inquiry), dialogMessage());
        // get(0) takes the first ticket the server recorded; it carries the fixed subject
        // missingcredits plus the chosen offer's click id and name.
        JsonObject ticket = stub.tickets.get(0);
        assertEquals("missingcredits", ticket.get("subject").getAsString());
        assertEquals("c-102", ticket.get("click_id").getAsString());
        assertEquals("Budget App", ticket.get("offerName").getAsString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog leaves the form and returns to the history page.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.offer_history_container).getVisibility());

        // Back closes the form first, then the page, then the hub
        old.missingPoints.performClick();
        hub.onBackPressed();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.offer_history_container).getVisibility());
        hub.onBackPressed();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.offers_hub).getVisibility());
        hub.onBackPressed();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void supportAsksForEachFieldInTurnAndSends() {
        openHub();
        hub.findViewById(R.id.offers_support_btn).performClick();
        Spinner subject = hub.findViewById(R.id.fragment_support_subject_spinner);
        // Subject index 1 reveals the 24hrs block; the ticket later carries this subject as the
        // string 1.
        subject.setSelection(1);
        // Spinner selection is reported through a posted callback, so the looper must idle before
        // the dependent views change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.fragment_support_24hrs_root).getVisibility());

        // Answering no shows the unable text and hides send, so no ticket can be sent for that
        // answer.
        hub.findViewById(R.id.fragment_support_no_radiobtn).performClick();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.fragment_support_unable_text).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.fragment_support_send_btn).getVisibility());

        hub.findViewById(R.id.fragment_support_yes_radiobtn).performClick();
        type(hub, R.id.fragment_support_name_input, "John");
        type(hub, R.id.fragment_support_email_input, "john@x.com");
        View send = hub.findViewById(R.id.fragment_support_send_btn);
        // With name and email filled, send is refused while the date field still shows its prompt.
        send.performClick();
        assertEquals("Please tap here to select date", text(hub, R.id.fragment_support_offer_date));

        hub.findViewById(R.id.fragment_support_offer_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based constants; the ticket later shows the month as 03 in
        // yyyy-MM-dd form.
        picker.updateDate(2026, Calendar.MARCH, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date listener posted by the button before the next send reads the field.
        shadowOf(Looper.getMainLooper()).idle();
        send.performClick();
        // Offer name, then message, are each checked only after every earlier field passes.
        assertEquals(hub.getString(R.string.offer_name_required), error(hub, R.id.fragment_support_offername_layout));
        type(hub, R.id.fragment_support_offername_input, "Budget App");
        send.performClick();
        assertEquals(hub.getString(R.string.message_required), error(hub, R.id.fragment_support_message_layout));
        type(hub, R.id.fragment_support_message_input, "No points yet");
        send.performClick();

        assertEquals(hub.getString(R.string.your_inquiry), dialogMessage());
        JsonObject ticket = stub.tickets.get(0);
        assertEquals("1", ticket.get("subject").getAsString());
        assertEquals("2026-03-09", ticket.get("completedAt").getAsString());
        assertEquals("Budget App", ticket.get("offerName").getAsString());
        // After a successful send the form is cleared, so the name field is empty again.
        assertEquals("", text(hub, R.id.fragment_support_name_input));
    }

    /** Opens support on a message subject, with each field it asks for filled. */
    private void openFilledSupport() {
        hub.findViewById(R.id.offers_support_btn).performClick();
        ((Spinner) hub.findViewById(R.id.fragment_support_subject_spinner)).setSelection(2);
        // Lets the posted selection callback update the form before its fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        type(hub, R.id.fragment_support_name_input, "John");
        type(hub, R.id.fragment_support_email_input, "john@x.com");
        type(hub, R.id.fragment_support_message_input, "Hello");
    }

    @Test
    public void answersThatComeAfterLeavingSupportOrHistoryAreDropped() throws Exception {
        openHub();
        openFilledSupport();
        // The page is left before the reply; answerRequestsInFlight then completes the pending
        // call, and the count shows the request still reached the server while its late answer is
        // dropped.
        hub.findViewById(R.id.fragment_support_send_btn).performClick();
        hub.onBackPressed();
        answerRequestsInFlight();
        assertEquals(1, stub.tickets.size());

        // a send that fails after the page has gone
        openFilledSupport();
        // A send to a closed port fails after Back, checking that a late failure is dropped too;
        // it adds no ticket, which is why the count reaches only 2 at the end.
        AdscendAPI.baseUrl = closedPortUrl();
        hub.findViewById(R.id.fragment_support_send_btn).performClick();
        hub.onBackPressed();
        answerRequestsInFlight();

        // the missing-points form, left with Back twice
        AdscendAPI.baseUrl = stub.url();
        hub.findViewById(R.id.offers_history_btn).performClick();
        ListView list = hub.findViewById(R.id.fragment_offer_history_list);
        // At least two children so that row 1, the open offer whose tap opens the form, exists.
        waitFor(() -> list.getChildCount() > 1);
        ((OpenOfferView) list.getChildAt(1)).missingPoints.performClick();
        type(hub, R.id.support_name_input, "John");
        type(hub, R.id.support_email_input, "john@x.com");
        hub.findViewById(R.id.support_send_btn).performClick();
        // Two Backs close the form and then the history page before the reply lands, and the hub
        // must still be the visible page afterwards.
        hub.onBackPressed();
        hub.onBackPressed();
        answerRequestsInFlight();
        assertEquals(2, stub.tickets.size());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.offers_hub).getVisibility());
    }

    @Test
    public void faqRowOpensAndClosesItsAnswer() {
        openHub();
        hub.findViewById(R.id.offers_faq_btn).performClick();
        ListView list = hub.findViewById(R.id.fragment_faq_list);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        View answer = row.findViewById(R.id.adscend_faq_answer);
        assertEquals(View.GONE, answer.getVisibility());
        // performItemClick with the row view calls the list's item click listener, which must
        // toggle the answer's visibility on that same row view.
        list.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertNotNull(((TextView) answer).getText());
        list.performItemClick(row, 0, 0);
        assertEquals(View.GONE, answer.getVisibility());
    }
}
