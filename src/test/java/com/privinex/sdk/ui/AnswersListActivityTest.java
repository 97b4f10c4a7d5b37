/*
 * Drives AnswersListActivity as a single-choice picker. open builds the launch intent with three
 * answers, a question and a preselected index. rowText renders an adapter row off-screen, and
 * marked scrolls a row into the real list and reads the colour it is drawn with. Together they
 * check that the question is a disabled first row, that Save appears only after a pick, and that
 * the returned index counts answers, not list rows.
 */
package com.privinex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.privinex.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnswersListActivityTest {

    @Before
    public void touchModeAsOnAPhone() {
        // In touch mode, as on a phone, the list draws no selection highlight, so any mark seen
        // must come from the row's own state.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private AnswersListActivity open(int selectedAnswer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswersListActivity.class);
        intent.putStringArrayListExtra("data_source", new ArrayList<>(Arrays.asList("Red", "Green", "Blue")));
        intent.putExtra("question", "Which colour?");
        // The index counts answers only. -1, as used below, leaves nothing chosen and Save hidden.
        intent.putExtra("selected_answer", selectedAnswer);
        ActivityController<AnswersListActivity> controller = Robolectric.buildActivity(AnswersListActivity.class, intent);
        // setup runs create, start and resume, so the list is attached and laid out before the
        // test touches it.
        return controller.setup().get();
    }

    private static String rowText(ListView list, int position) {
        // A new view from getView rather than the list's child, so the text can be read without
        // scrolling.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.adscend_option_text)).getText().toString();
    }

    /** Whether the row, scrolled into view and laid out by the list, shows the selected colour. */
    static boolean marked(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // setSelection brings the position on screen, and the looper idle lets the list lay that
        // row out.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The list only holds views for visible rows, so the child index is the position minus the
        // first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // getCurrent gives the drawable the background shows for the row's present state, so this
        // reads the colour as drawn.
        return ((ColorDrawable) row.getBackground().getCurrent()).getColor()
                == list.getContext().getColor(R.color.ad_option_selected);
    }

    @Test
    public void pickingAnAnswerReturnsItsIndex() {
        AnswersListActivity activity = open(-1);
        ListView list = activity.findViewById(R.id.activity_filters_listview);
        View save = activity.findViewById(R.id.activity_filters_savebtn);

        // Four rows: the question header plus the three answers.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Which colour?", rowText(list, 0));
        assertEquals("Red", rowText(list, 1));
        assertEquals("Green", rowText(list, 2));
        assertEquals("Blue", rowText(list, 3));
        assertFalse(list.getAdapter().isEnabled(0));
        assertEquals(View.GONE, save.getVisibility());

        shadowOf(list).performItemClick(2);
        assertEquals(View.VISIBLE, save.getVisibility());
        assertTrue(marked(list, 2));
        save.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Green sits at list position 2 but comes back as answer index 1, because the header row
        // is not counted.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("selected_answer", -9));
    }

    @Test
    public void givenAnswerShowsSelected() {
        AnswersListActivity activity = open(2);
        ListView list = activity.findViewById(R.id.activity_filters_listview);
        // Preselected answer 2 (Blue) shows at list row 3, one below its index, and row 1 (Red)
        // stays unmarked.
        assertTrue(marked(list, 3));
        assertFalse(marked(list, 1));

        // Up leaves as Back does
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
