package com.privinex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.ui.OffersActivity;
import com.privinex.sdk.ui.PriviNexWrapper;
import com.privinex.stubs.StubServer;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that talk to the stand-in server: a fresh server, ids and survey profile for
 * every test.
 */
public abstract class WithStandIn {
    protected StubServer stub;

    @Before
    public void startStandIn() throws Exception {
        stub = new StubServer(0);
        AdscendAPI.baseUrl = stub.url();
        PriviNexWrapper.init("pub1", "wall1", "prof1", "user1");
        Field profile = AdscendAPI.class.getDeclaredField("sProfile");
        profile.setAccessible(true);
        profile.set(null, null);
        OffersActivity.categories = null;
    }

    @After
    public void stopStandIn() {
        stub.stop();
    }

    /**
     * Runs the main looper until the condition holds; the API answers from another thread.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An address where nothing answers: a port that was free a moment ago.
     */
    public static String closedPortUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort();
        }
    }

    /**
     * Lets the requests in flight answer, then runs their answers on the main looper. The next
     * call gets a new client.
     */
    public static void answerRequestsInFlight() throws Exception {
        Field client = AdscendAPI.class.getDeclaredField("sAdscendAPI");
        client.setAccessible(true);
        Field executor = AdscendAPI.class.getDeclaredField("mExecutor");
        executor.setAccessible(true);
        ExecutorService requests = (ExecutorService) executor.get(AdscendAPI.getAdscendAPI());
        requests.shutdown();
        if (!requests.awaitTermination(10, TimeUnit.SECONDS)) {
            throw new AssertionError("requests still in flight");
        }
        client.set(null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
