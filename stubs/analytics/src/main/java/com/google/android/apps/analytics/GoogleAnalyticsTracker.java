/*
 * Stand-in for the Google Analytics SDK's GoogleAnalyticsTracker (the old Android SDK is served by no
 * registry). It sends nothing anywhere: it keeps the account it was started with and the events it is
 * told, and logs them.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        Log.i(TAG, "start " + accountId + " dispatch every " + dispatchPeriod + "s");
    }

    public void stop() {
        Log.i(TAG, "stop " + accountId);
        accountId = null;
    }

    public void trackEvent(String category, String action, String label, int value) {
        String event = category + "/" + action + "/" + label + "/" + value;
        events.add(event);
        Log.i(TAG, "event " + event);
    }

    /** The account given to start, or null when stopped. */
    public String getAccountId() {
        return accountId;
    }

    /** The events told so far, as category/action/label/value. */
    public List<String> getEvents() {
        return new ArrayList<String>(events);
    }
}
