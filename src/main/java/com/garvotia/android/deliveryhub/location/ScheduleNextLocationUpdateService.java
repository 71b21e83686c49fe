/*
 * Intent service whose only job is to call the injected tracking manager's
 * scheduleNextLocationUpdate with the application context on its worker thread;
 * ReportLocationService starts it when a location report fails.
 */
package com.garvotia.android.deliveryhub.location;

import android.content.Intent;

import com.google.inject.Inject;

import roboguice.service.RoboIntentService;

public class ScheduleNextLocationUpdateService extends RoboIntentService {
    @Inject private DHubTrackingManager trackingManager;

    public ScheduleNextLocationUpdateService() {
        super("DeliveryHub.ScheduleNextLocation");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        trackingManager.scheduleNextLocationUpdate(getApplicationContext());
    }
}
