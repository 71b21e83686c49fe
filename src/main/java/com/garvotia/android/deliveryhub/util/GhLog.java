/*
 * Static front for android.util.Log that adds "GH." to each tag and drops every message unless
 * DEV_MODE was true when the class loaded. For example, d("DHub.Tracking", msg) logs under
 * "GH.DHub.Tracking".
 */
package com.garvotia.android.deliveryhub.util;

import android.util.Log;

import com.garvotia.android.deliveryhub.location.DeliveryHubPreferencesImpl;

public class GhLog {
    /**
     * Copied once at class initialization; nothing here changes it afterwards.
     */
    private static boolean isEnabled = DeliveryHubPreferencesImpl.DEV_MODE;

    public static boolean isEnabled() {
        return isEnabled;
    }

    public static void d(String TAG, String msg) {
        if (isEnabled) {
            Log.d("GH." + TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (isEnabled) {
            Log.i("GH." + TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (isEnabled) {
            Log.w("GH." + TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (isEnabled) {
            Log.e("GH." + TAG, msg);
        }
    }

    public static void e(String TAG, String msg, Throwable t) {
        if (isEnabled) {
            Log.e("GH." + TAG, msg , t);
        }
    }

}
