/*
 * Broadcast receiver that, when notified, reads the system airplane-mode setting and relays only
 * the switched-on case as an in-app local broadcast with action "airplaneModeIntent".
 */
package com.garvotia.android.deliveryhub.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garvotia.android.deliveryhub.util.GhLog;

public class AirplaneModeReceiver extends BroadcastReceiver {
    
    public void onReceive(Context context, Intent intent){

        GhLog.d("AirplaneMode","AirplaneMode Broadcast received!");

        // The setting defaults to 0 when absent, so only a nonzero value (mode on) is relayed;
        // turning the mode off sends nothing.
        if(android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings
                .System.AIRPLANE_MODE_ON, 0) != 0) {
            final Intent airplaneModeIntent = new Intent("airplaneModeIntent");
            LocalBroadcastManager.getInstance(context).sendBroadcast(airplaneModeIntent);
        }
    }
}
