package com.privinex.sdk.rest.video;

/**
 * Answer of an AdscendAPI call, always on the main thread. onSuccess gets the status and the
 * parsed body; onFailure gets the status (0 when the server did not answer) and the message text.
 */
public interface ADRequestListener {
    void onSuccess(int responseCode, Object responseObject);

    void onFailure(int responseCode, Object message);
}
