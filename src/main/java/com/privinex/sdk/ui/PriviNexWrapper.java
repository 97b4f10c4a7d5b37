/*
 * Entry points a host app calls. init writes four ids into static AdscendAPI fields that are
 * shared process-wide. openOffers and openMarketResearch each build an Intent for their activity
 * and hand it to start, which adds the task flag a non-Activity context needs.
 * getCompletedTransactions passes its own ids straight to AdscendAPI and turns the
 * ADRequestListener callbacks into CompletedOfferRequestListener calls.
 */
package com.privinex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.util.CompletedOfferRequestListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * What a host app calls: set the ids once, then open the offer hub or market research.
 */
public class PriviNexWrapper {

    /**
     * Nothing is copied per call, so calling init again replaces the ids for every later reader of
     * these static fields.
     */
    public static void init(String pubId, String adwallId, String profileId, String subId1) {
        AdscendAPI.pubId = pubId;
        AdscendAPI.adwallId = adwallId;
        AdscendAPI.profileId = profileId;
        AdscendAPI.subId1 = subId1;
    }

    public static void openOffers(Context context) {
        start(context, new Intent(context, OffersActivity.class));
    }

    /**
     * @param options          extra survey request parameters, or null
     * @param showProfileFirst opens the survey profile questionnaire straight away
     */
    public static void openMarketResearch(Context context, Hashtable<String, String> options,
                                          boolean showProfileFirst) {
        Intent intent = new Intent(context, MarketResearchActivity.class);
        if (options != null) {
            // Gson turns the map into one JSON object string, for example {"age":"30"}. A null map
            // adds no extra at all rather than an empty object.
            intent.putExtra(MarketResearchActivity.REQUEST_OPTIONAL_PARAMS, new Gson().toJson(options));
        }
        if (showProfileFirst) {
            // The extra is only added when the flag is true, so false leaves it absent instead of
            // storing "0".
            intent.putExtra(MarketResearchActivity.IS_FROM_INTEGRATED, "1");
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // A context that is not an Activity, such as the application, has no task to start into,
        // so NEW_TASK is needed there. An Activity launches into its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The offers completed since the last check, each as offer name to currency.
     */
    public static void getCompletedTransactions(Context context, String pubId, String adwallId,
                                                String subId1, final CompletedOfferRequestListener listener) {
        // This call uses the ids passed in, not the ones stored by init.
        AdscendAPI.getAdscendAPI().getCompletedOffers(pubId, adwallId, subId1, new ADRequestListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(int responseCode, Object responseObject) {
                // Only the ArrayList part of this cast is checked at run time. The map element
                // types are erased, so a wrong element type would only fail where the listener
                // reads it.
                listener.onSuccess((ArrayList<Map<String, String>>) responseObject);
            }

            @Override
            public void onFailure(int responseCode, Object message) {
                // Only the message reaches the listener; the response code is dropped here.
                listener.onFailure(message);
            }
        });
    }
}
