package com.garvotia.android.deliveryhub.location;

import android.content.Context;

/**
 * Implementations store the passed context beyond the call, so pass the application context, not
 * an activity.
 */
public interface DHubTrackingManager {
    /**
     * toggle location services on and set a timer up to schedule a location update
     */
    public void startTrackingLocation(Context applicationContext);

    /**
     * remove any existing timers and toggle off location services
     */
    public void stopTrackingLocation(Context applicationContext);

    /**
     * Start the "reporter" back up at the interval supplied by the server on a successful location report
     */
    public void scheduleNextLocationUpdate(Context applicationContext);
}
