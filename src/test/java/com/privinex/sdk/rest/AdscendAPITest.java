/*
 * Checks which ADRequestListener callback AdscendAPI picks for an HTTP outcome, against the
 * StubServer the base class starts fresh for each test. Answer records whichever callback fires.
 * await runs the main looper until one has fired, because the API answers from another thread. One
 * test covers three endpoints and their 404 and 400 answers; the other points baseUrl at a port
 * with no listener.
 */
package com.privinex.sdk.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privinex.sdk.WithStandIn;
import com.privinex.sdk.rest.video.ADRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class AdscendAPITest extends WithStandIn {

    private static class Answer implements ADRequestListener {
        /**
         * Boxed so that null means no callback yet; await polls until it is set.
         */
        Boolean success;
        int status;
        Object body;

        @Override
        public void onSuccess(int responseCode, Object responseObject) {
            success = true;
            status = responseCode;
            body = responseObject;
        }

        @Override
        public void onFailure(int responseCode, Object message) {
            success = false;
            status = responseCode;
            body = message;
        }
    }

    private static Answer await(Answer answer) {
        waitFor(() -> answer.success != null);
        return answer;
    }

    @Test
    public void statusesReachTheRightCallback() {
        AdscendAPI api = AdscendAPI.getAdscendAPI();

        Answer surveys = new Answer();
        api.getSurveys(RuntimeEnvironment.getApplication(), "pub1", "prof1", "user1", new Hashtable<>(), surveys);
        await(surveys);
        // For getSurveys a 404 arrives on the success path, while the same 404 from resendEmail
        // below is a failure, so the status alone does not decide the callback.
        assertTrue("a 404 of getSurveys means no profile yet", surveys.success);
        assertEquals(404, surveys.status);

        Answer resend = new Answer();
        api.resendEmail("pub1", "wall1", "user1", resend);
        await(resend);
        assertFalse(resend.success);
        assertEquals(404, resend.status);
        assertEquals("no profile for this user", resend.body);

        // The profile is one shared static object, so this edit is what createUserProfile sends.
        // The base class clears it before each test.
        AdscendAPI.sharedProfile().email = "not-an-email";
        Answer profile = new Answer();
        api.createUserProfile(RuntimeEnvironment.getApplication(), "pub1", "prof1", "user1", profile);
        await(profile);
        assertFalse(profile.success);
        assertEquals(400, profile.status);
        assertTrue(profile.body.toString().contains("invalid_email"));
    }

    @Test
    public void noAnswerIsFailureWithStatusZero() throws Exception {
        // Port 0 gets a free port. Closing the socket at the end of try leaves it with nothing
        // listening, so the request's connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            AdscendAPI.baseUrl = "http://localhost:" + socket.getLocalPort();
        }
        Answer history = new Answer();
        AdscendAPI.getAdscendAPI().getHistory("pub1", "wall1", "user1", history);
        await(history);
        assertFalse(history.success);
        // Status 0 stands for no HTTP response at all; the body then carries the exception text,
        // which names the connect failure.
        assertEquals(0, history.status);
        assertTrue(history.body.toString().contains("Connect"));
    }
}
