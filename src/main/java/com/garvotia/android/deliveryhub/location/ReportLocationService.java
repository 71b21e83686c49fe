/*
 * Background intent service that takes a location passed in an intent and hands it, with the
 * seconds waited, to a location-report task built by the injected task factory. Intents without a
 * location are only logged. If the report fails, the error handler starts
 * ScheduleNextLocationUpdateService so that the next update is still scheduled.
 */
package com.garvotia.android.deliveryhub.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.inject.Inject;
import com.garvotia.android.client.service.ErrorDetails;
import com.garvotia.android.client.service.handlers.ErrorHandler;
import com.garvotia.android.deliveryhub.tasks.TaskFactory;
import com.garvotia.android.deliveryhub.util.GhLog;

import roboguice.service.RoboIntentService;

public class ReportLocationService extends RoboIntentService {

    /**
     * Callers must use these extra keys, and the location extra must hold a parcelable Location.
     */
    public static final String LOCATION_EXTRA = "LAST_LOCATION";
    public static final String SECONDS_WAITED_EXTRA = "SECONDS_WAITED";

    @Inject private TaskFactory taskFactory;

    public ReportLocationService() {
        super("DeliveryHub.ReportLocation");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GhLog.d("DHub.Tracking", "Report Location Service");

        // Grab the most recent location from the intent
        Location location = intent.getParcelableExtra(LOCATION_EXTRA);
        // -1 marks an intent that did not carry the seconds-waited extra; it is passed on to the
        // task unchanged.
        int secondsWaited = intent.getIntExtra(SECONDS_WAITED_EXTRA, -1);
        if (location == null) {
            GhLog.d("Tracking", "Can't report location without location data");
        } else {
            GhLog.d("Tracking", "Let's report this location!");
            taskFactory.makeLocationReportTask(getApplicationContext(), location, secondsWaited).perform(locationErrorHandler);
        }
    }


    /**
     * Passed to perform(). On a failed report it starts ScheduleNextLocationUpdateService, which
     * asks the tracking manager to schedule the next update.
     */
    final ErrorHandler locationErrorHandler = new ErrorHandler() {

        @Override
        public void errorReceived(ErrorDetails errorDetails) {
            GhLog.e("DHub.Tracking", "Unable to post location report - why?");
            final Context appContext = getApplicationContext();
            final Intent locationServiceIntent = new Intent(appContext, ScheduleNextLocationUpdateService.class);
            appContext.startService(locationServiceIntent);
        }
    };

}
