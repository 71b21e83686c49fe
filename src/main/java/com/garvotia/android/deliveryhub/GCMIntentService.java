/*
 * Receives Google Cloud Messaging callbacks for the app. On registration it stores the
 * registration id in preferences and sends it to the server through a device info task. On
 * unregistration it clears the stored id, and errors are only logged. A message carrying a message
 * extra starts the tracking service and posts a notification that opens WelcomeActivity. Services
 * are taken from the application context, which must therefore be a DeliveryHubApplication.
 */
package com.garvotia.android.deliveryhub;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.garvotia.android.client.service.ErrorDetails;
import com.garvotia.android.client.service.handlers.ErrorHandler;
import com.garvotia.android.deliveryhub.activities.WelcomeActivity;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.location.StartTrackingService;
import com.garvotia.android.deliveryhub.tasks.TaskFactory;
import com.garvotia.android.deliveryhub.util.GhLog;

/**
 * GCMIntentService for GCM (Google Cloud Messaging support).
 * Handle GCM messages produced by the GCM sender.
 */
public class GCMIntentService extends GCMBaseIntentService {
    public static final String TAG = "GCM_REGISTRATION";

    public GCMIntentService() {
        super(DeliveryHubApplication.GCM_SENDER_ID);

        GhLog.d(TAG, "GCMIntentService constructor");
    }

    @Override
    public void onRegistered(Context aContext, String regId) {
        GhLog.d(TAG, "Registered for push notifications.");

        // Submit the gcm token to webservice so it can send us messages
        DeliveryHubApplication application = (DeliveryHubApplication) aContext.getApplicationContext();
        DeliveryHubPreferences preferences = application.getPreferences();
        TaskFactory taskFactory = application.getTaskFactory();

        // The token is saved before the upload, so it stays stored even if reporting it to the
        // server fails.
        preferences.setGcmDeviceToken(regId);

        // Failures go to deviceInfoErrorHandler, which only logs them; nothing here retries the
        // report.
        taskFactory.makeDeviceInfoTask(this, regId).perform(deviceInfoErrorHandler);
    }

    /**
     * Error handler for deviceInfo task (GCM token reporting).
     */
    private ErrorHandler deviceInfoErrorHandler = new ErrorHandler() {
        @Override
        public void errorReceived(ErrorDetails errorDetails) {
            GhLog.e(TAG, "Unable to report device information to server: " + errorDetails);
        }
    };

    @Override
    public void onUnregistered(Context aContext, String aId) {
        GhLog.d(TAG, "Unregistered for push notifications");

        DeliveryHubApplication application = (DeliveryHubApplication) aContext.getApplicationContext();
        DeliveryHubPreferences preferences = application.getPreferences();

        // Only the locally stored token is cleared; the server is not told.
        preferences.clearGcmDeviceToken();
        
        // TODO: report unregister error to webservice.
    }

    @Override
    public void onError(Context aContext, String aError) {
        GhLog.e(TAG, "Error: " + aError);
        
        // TODO: report registration error to webservice.
    }

    @Override
    public void onMessage(Context aContext, Intent aIntent) {
        // Intents without a message extra are ignored entirely: no tracking start and no
        // notification.
        String msg = aIntent.getStringExtra("message");
        GhLog.i(TAG, "Received message: " + msg);
        
        if (msg != null) {
            // Start off the tracking service.
            Intent gpsTrackingService = new Intent(this, StartTrackingService.class);
            // Tracking is started before the notification is built, so it runs even if the user
            // never taps the notification.
            startService(gpsTrackingService);
           
            // Notify the user with the received message.
            Intent notificationIntent = new Intent(aContext, WelcomeActivity.class);
            // CLEAR_TOP closes activities above an existing WelcomeActivity in the task, and the
            // launcher action and category match a normal app launch.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);        

            // Request code 0 and flags 0; the intent carries no message data, so tapping only
            // opens the activity.
            PendingIntent contentIntent = PendingIntent.getActivity(aContext, 0, notificationIntent, 0);

            Bitmap pingIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

            // setAutoCancel removes the notification when it is tapped; the message text is used
            // both as ticker and as content.
            Notification pingNotification = new NotificationCompat.Builder(
                    aContext).setContentTitle("DeliveryHub").setContentIntent(contentIntent).setSmallIcon(R.drawable.logo_deliveryhub_actionbar)
                    .setLargeIcon(pingIcon).setTicker(msg).setContentText(msg).setAutoCancel(true).getNotification();            

            NotificationManager notificationManager = (NotificationManager)aContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // With the fixed id 0, each new message replaces the previous notification instead of
            // adding another.
            notificationManager.notify(0, pingNotification);
        }
    }
}
