/*
 * Sends analytics events through a GoogleAnalyticsTracker. Each public track method fixes an event
 * category and delegates to trackEvent. trackEvent reads the active restaurant name from
 * DeliveryHubPreferences as the label, logs the event, and forwards category, action and label
 * with a value of -1. The restaurant name is read on every call, so each event carries whichever
 * restaurant is active at that moment. startTracker and stopTracker pass straight through to the
 * library.
 */
package com.garvotia.android.deliveryhub.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.inject.Inject;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.util.GhLog;

/**
 * Tracking Google Events
 */
public class TrackerImpl implements Tracker {
    private static final String TAG = "DHub.Analytics";

    private final GoogleAnalyticsTracker google;
    private final DeliveryHubPreferences preferences;

    @Inject
    public TrackerImpl(GoogleAnalyticsTracker google, DeliveryHubPreferences preferences) {
        this.google = google;
        this.preferences = preferences;
    }

    @Override
    public void startTracker(Context ctx, String googleAnalyticsKey) {
        // Passes the application context rather than ctx, so no Activity context reaches the
        // library; 10 fills the library's dispatch-period argument.
        google.start(googleAnalyticsKey, 10, ctx.getApplicationContext());
    }

    @Override
    public void stopTracker() {
        google.stop();
    }

    @Override
    public void trackContactDinerEventWithAction(String action) {
        trackEvent("ContactDiner", action);
    }

    @Override
    public void trackOrderStatusEventWithAction(String action) {
        trackEvent("OrderStatus", action);
    }

    @Override
    public void trackSignInEventWithAction(String action) {
        trackEvent("SignIn", action);
    }

    @Override
    public void trackAboutEventWithAction(String action) {
        trackEvent("About", action);
    }

    @Override
    public void trackErrorsEventWithAction(String action) {
        trackEvent("Errors", action);

    }

    @Override
    public void trackMapEventWithAction(String action) {
        trackEvent("Map", action);

    }

    @Override
    public void trackHistoryEventWithAction(String action) {
        trackEvent("History", action);
    }

    @Override
    public void trackOrderDetailEventWithAction(String action) {
        trackEvent("OrderDetail", action);

    }

    @Override
    public void trackOrdersEventWithAction(String action) {
        trackEvent("Orders", action);
    }

    @Override
    public void trackRestaurantEventWithAction(String action) {
        trackEvent("Restaurant", action);
    }

    @Override
    public void trackTutorialEventWithAction(String action) {
        trackEvent("Tutorial", action);
    }

    @Override
    public void trackUndeliverableEventWithAction(String action) {
        trackEvent("Undeliverable", action);
    }

    /**
     * The label is looked up at call time, so the same category and action yield different labels
     * as the active restaurant changes; whatever the preferences return, including null, is passed
     * on unchecked.
     */
    private void trackEvent(String category, String action) {
        String label = getRestaurantName();
        trackGoogleEvent(category, action, label);
    }

    private void trackGoogleEvent(String category, String action, String label) {
        GhLog.i(TAG, "Tracking Google Event with category: " + category + ", action: "
                + action + ", label: " + label);
        // The final argument is the event value; every event shown here sends -1.
        google.trackEvent(category, action, label, -1);
    }

    private String getRestaurantName() {
        return preferences.getActiveRestaurantName();
    }
}
