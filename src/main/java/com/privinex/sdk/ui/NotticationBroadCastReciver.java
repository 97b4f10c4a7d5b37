/*
 * A broadcast receiver whose handler is empty, so every delivered intent is ignored.
 */
package com.privinex.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotticationBroadCastReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
