/*
 * Declares the analytics contract: a start call taking a Context and a key, a stop call, and a set
 * of event methods that each take only an action string. In TrackerImpl, each event method maps to
 * one fixed category.
 */
package com.garvotia.android.deliveryhub.analytics;

import android.content.Context;

public interface Tracker {
    /**
     * TrackerImpl hands the library the application context of the given Context, not the Context
     * itself, along with the key.
     */
    public void startTracker(Context context, String key);
    public void stopTracker();
    public void trackContactDinerEventWithAction(String action);
    public void trackOrderStatusEventWithAction(String action);
    public void trackSignInEventWithAction(String action);
    public void trackAboutEventWithAction(String action);
    public void trackErrorsEventWithAction(String action);
    public void trackMapEventWithAction(String action);
    public void trackHistoryEventWithAction(String action);
    public void trackOrderDetailEventWithAction(String action);
    public void trackOrdersEventWithAction(String action);
    public void trackRestaurantEventWithAction(String action);
    public void trackTutorialEventWithAction(String action);
    public void trackUndeliverableEventWithAction(String action);
}
