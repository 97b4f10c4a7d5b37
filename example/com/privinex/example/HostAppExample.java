/*
 * Drives the SDK under Robolectric: openTheSdk points AdscendAPI at a StubServer, initialises
 * PriviNexWrapper and opens two screens in turn. After each open, show launches the activity the
 * SDK started, runs the main looper until the screen's visible texts pass a test or ten seconds
 * pass, and prints those texts. collect gathers the texts from the view tree.
 */
package com.privinex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.ui.PriviNexWrapper;
import com.privinex.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A host app's part, with Robolectric as the Android host: starts the stand-in server of stubs/,
 * points the SDK at it, opens the offer hub and then market research through PriviNexWrapper, and
 * prints the texts each screen shows once it has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void openTheSdk() throws Exception {
        StubServer stub = new StubServer(0);
        // Set before any screen opens, because each AdscendAPI request reads baseUrl when it runs.
        AdscendAPI.baseUrl = stub.url();
        Application host = RuntimeEnvironment.getApplication();
        PriviNexWrapper.init("demo-pub", "demo-wall", "demo-profile", "demo-user");

        PriviNexWrapper.openOffers(host);
        // show takes the next started activity, so it must follow the open call that started it.
        show("Offer hub", host, texts -> texts.stream().anyMatch(t -> t.startsWith("Earn +")));

        PriviNexWrapper.openMarketResearch(host, null, false);
        show("Market research", host, texts -> texts.contains("Get started")
                || texts.contains("Choose From Available Surveys"));
        stub.stop();
    }

    private static void show(String screen, Application host, Predicate<List<String>> loaded) throws Exception {
        // Expects the open call just before to have started an activity; with none started this is
        // null.
        Intent intent = shadowOf(host).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        List<String> texts = new ArrayList<>();
        // Polls every 20 ms for up to 10 s; if the test never passes, the loop ends and the last
        // texts collected are printed anyway.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Runs the callbacks AdscendAPI has posted to the main thread, such as finished
            // requests, so the views fill in between polls.
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
            if (loaded.test(texts)) {
                break;
            }
        }
        System.out.println("== " + screen + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : texts) {
            System.out.println(text);
        }
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
