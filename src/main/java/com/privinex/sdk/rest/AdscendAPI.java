/*
 * Runs every server call as an HTTP request on a thread pool and hands the outcome back on the
 * main looper. Each public method builds a path from URL-encoded ids, picks a body and a Gson
 * target type, and passes them to request. request reads the static baseUrl, parses the reply and
 * posts onSuccess or onFailure to the listener. The host fills the static ids and baseUrl first;
 * the instance is a lazily created singleton, and one UserProfile is shared through sharedProfile.
 */
package com.privinex.sdk.rest;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.privinex.sdk.rest.model.Category;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.model.UserProfile;
import com.privinex.sdk.rest.request.ADSupportRequest;
import com.privinex.sdk.rest.response.ADProfileResponse;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the offer and survey server. Each call runs off the main thread and answers its
 * listener on the main thread.
 */
public class AdscendAPI {
    private final String TAG = Util.tag(this.getClass().getSimpleName());

    /**
     * Static ids the host fills in; screens read them when they call this client.
     */
    public static String pubId;
    public static String adwallId;
    public static String profileId;
    public static String subId1;
    /**
     * Where the server answers, for example "http://localhost:8080". The host sets it before it
     * opens a screen.
     */
    public static String baseUrl;

    private static AdscendAPI sAdscendAPI;
    private static UserProfile sProfile;

    /**
     * Threads are created as needed and reused, so concurrent calls run in parallel and their
     * answers can arrive in any order.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();

    /**
     * Lazy creation under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized AdscendAPI getAdscendAPI() {
        if (sAdscendAPI == null) {
            sAdscendAPI = new AdscendAPI();
        }
        return sAdscendAPI;
    }

    /**
     * The survey profile being answered, shared by the question pages.
     */
    public static synchronized UserProfile sharedProfile() {
        // Created on first use and kept for the life of the process, so answers from earlier
        // question pages are still here when createUserProfile sends them.
        if (sProfile == null) {
            sProfile = new UserProfile();
        }
        return sProfile;
    }

    public void getAdwallProfile(String pubId, String adwallId, ADRequestListener listener) {
        request("GET", "/publishers/" + Uri.encode(pubId) + "/adwalls/" + Uri.encode(adwallId),
                null, ADProfileResponse.class, false, listener);
    }

    public void fetchCategories(String type, ADRequestListener listener) {
        // A TypeToken keeps the List element type, which a Class object loses to erasure, so Gson
        // builds Category objects rather than maps.
        request("GET", "/categories?type=" + Uri.encode(type), null,
                new TypeToken<List<Category>>() {}.getType(), false, listener);
    }

    public void getHistory(String pubId, String adwallId, String subId1, ADRequestListener listener) {
        request("GET", user(pubId, adwallId, subId1) + "/transactions", null,
                new TypeToken<List<Transaction>>() {}.getType(), false, listener);
    }

    public void createSupportTicket(ADSupportRequest supportRequest, String pubId, String adwallId,
                                    String subId1, ADRequestListener listener) {
        request("POST", user(pubId, adwallId, subId1) + "/support", mGson.toJson(supportRequest),
                null, false, listener);
    }

    public void resendEmail(String pubId, String adwallId, String subId1, ADRequestListener listener) {
        request("POST", user(pubId, adwallId, subId1) + "/resend-email", "{}", null, false, listener);
    }

    /**
     * Offers completed since the last call, each as offer name to currency.
     */
    public void getCompletedOffers(String pubId, String adwallId, String subId1, ADRequestListener listener) {
        request("GET", user(pubId, adwallId, subId1) + "/completed", null,
                new TypeToken<ArrayList<Map<String, String>>>() {}.getType(), false, listener);
    }

    /**
     * Sends the shared profile's answers.
     */
    public void createUserProfile(Context context, String pubId, String profileId, String subId1,
                                  ADRequestListener listener) {
        // The body is built from sharedProfile on the calling thread at this call, not later when
        // the request runs.
        request("POST", profile(pubId, profileId, subId1),
                sharedProfile().getProfileJSON(context).toString(), null, false, listener);
    }

    /**
     * The surveys for this user, options sent as query parameters. A 404, no profile for this
     * user yet, comes to onSuccess.
     */
    public void getSurveys(Context context, String pubId, String profileId, String subId1,
                           Hashtable<String, String> options, ADRequestListener listener) {
        // options must be non-null; an empty table adds no query at all.
        Uri.Builder query = new Uri.Builder();
        for (Map.Entry<String, String> option : options.entrySet()) {
            query.appendQueryParameter(option.getKey(), option.getValue());
        }
        // getEncodedQuery is null when nothing was appended, which drops the '?'; for example
        // {sort=new} gives '/surveys?sort=new'. Hashtable iteration decides the parameter order.
        String queryString = query.build().getEncodedQuery();
        request("GET", profile(pubId, profileId, subId1) + "/surveys"
                        + (queryString == null ? "" : "?" + queryString), null,
                new TypeToken<List<Survey>>() {}.getType(), true, listener);
    }

    /**
     * Each segment is Uri.encoded, so an id containing '/' becomes %2F and stays one segment;
     * user("p", "w", "u") gives '/publishers/p/adwalls/w/users/u'.
     */
    private static String user(String pubId, String adwallId, String subId1) {
        return "/publishers/" + Uri.encode(pubId) + "/adwalls/" + Uri.encode(adwallId)
                + "/users/" + Uri.encode(subId1);
    }

    private static String profile(String pubId, String profileId, String subId1) {
        return "/publishers/" + Uri.encode(pubId) + "/profiles/" + Uri.encode(profileId)
                + "/users/" + Uri.encode(subId1);
    }

    /**
     * 2xx (and 404 where notFoundIsAnswer) go to onSuccess with the body parsed as type, or as
     * text without a type; any other status goes to onFailure with the server's message; no
     * answer at all goes to onFailure with status 0 and the exception's text.
     */
    private void request(final String method, final String path, final String body, final Type type,
                         final boolean notFoundIsAnswer, final ADRequestListener listener) {
        // Connecting, reading and parsing all run off the calling thread; only the listener call
        // comes back to the main thread.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                Object result;
                boolean success = false;
                try {
                    // baseUrl is read here, when the task runs, so a later change still affects
                    // requests that have not started.
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                    connection.setRequestMethod(method);
                    // 15 s to connect and 30 s per read; running out throws, which lands in the
                    // catch with status 0.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // Only calls with a body send one, as UTF-8 JSON; every GET here passes null.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    status = connection.getResponseCode();
                    // Bodies of 4xx and 5xx answers come from the error stream, which can be null;
                    // read turns that into an empty string.
                    String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    // Example: 204 succeeds; 404 succeeds only for getSurveys, the one caller
                    // passing true; 302 or 500 fail.
                    success = status / 100 == 2 || (notFoundIsAnswer && status == 404);
                    if (!success) {
                        result = message(text);
                    } else if (type == null || status == 404) {
                        // A 404 answer, or a call without a type, hands over the raw text, so
                        // getSurveys' listener receives a String, not a List, on 404.
                        result = text;
                    } else {
                        // A parse error here is caught below, so a 2xx with malformed JSON reaches
                        // onFailure with status 0.
                        result = mGson.fromJson(text, type);
                    }
                } catch (Exception e) {
                    Log.d(TAG, method + " " + path + " failed: " + e);
                    // Reset even when a response code had already been read before the exception.
                    status = 0;
                    success = false;
                    result = e.toString();
                }
                // Final copies for the anonymous Runnable, since status, result and success are
                // assigned in several branches.
                final int responseCode = status;
                final Object responseObject = result;
                final boolean succeeded = success;
                // Each outcome, success or failure, is posted once, so the listener runs on the
                // main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            listener.onSuccess(responseCode, responseObject);
                        } else {
                            listener.onFailure(responseCode, responseObject);
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = stream.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            // Decoded once after all chunks are buffered, so a multi-byte character split across
            // two 4096-byte reads still decodes correctly.
            return buffer.toString("UTF-8");
        }
    }

    /**
     * The "message" of a JSON error body, or the body itself.
     */
    private static String message(String text) {
        try {
            // Example: {"message":"Not found"} gives 'Not found'; an array, plain text or an empty
            // body makes getAsJsonObject throw, and the text itself is returned.
            JsonObject error = JsonParser.parseString(text).getAsJsonObject();
            if (error.has("message")) {
                // A JSON null message value throws here too, falling back to the whole text.
                return error.get("message").getAsString();
            }
        } catch (RuntimeException e) {
            // not a JSON object: the text is the message
        }
        return text;
    }
}
