package com.garvotia.android.deliveryhub.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvotia.android.deliveryhub.tasks.TaskFactory;
import com.garvotia.android.deliveryhub.util.GhLog;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Cycle: sleep until the ping target, turn location on, then check every 2 s until the fix is good
 * enough or the wait runs out, then report or retry. All timers share one single-thread scheduler,
 * and at most one of wakeupTimer and phoneHomeTimer is set at a time.
 */
@Singleton
public class DHubTrackingManagerImpl implements DHubTrackingManager {
	public static final String DEBUG_TAG = "DHub.Tracking";

	@Inject
	private LocationManagerFacade locationManager;

    private final DeliveryHubPreferences deliveryHubPreferences;

    @Inject
    private TaskFactory taskFactory;

    private Context appContext;

    // this is the max length of time that the tracker will sleep.
    // we wake up between location pings as defined by the server,
    // but only up to this many seconds at a time.
    private static final int MAX_SLEEP_SECONDS = 600;

    // if we haven't found a location after this many retries, we
    // wait much longer between retries
    private static final int MAX_RETRIES = 30;

    // if we've reached max retries, wait this many seconds between retries
    private static final int RETRY_WAIT_SECONDS_AFTER_MAX_RETRIES = 3600;

    // the max amount of time that we will wait between retries to find a location fix
    private static final int MAX_RETRY_WAIT_SECONDS = 120;

    // this is how long we will wait between checking for a location fix later.  for now, i think
    // that every 2 seconds is enough.  we use this number to also increment the number of seconds
    // that location services have been running, so make sure to update both if this value changes
    private static final int TIME_INCREMENT_FOR_LOCATION_RESOLUTION = 2;

    // all timer delays are in seconds
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;

    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> wakeupTimer;
    private ScheduledFuture<?> phoneHomeTimer;

    private volatile Location lastLocation;

    /**
     * Wall-clock target for the next ping; 0 while a location is being determined. Wakeups compare
     * against it, so a long wait can be split into capped sleeps.
     */
    private long nextPingMillis;
    private int retries;

    // if location services is not engaged, this will be 0.  otherwise, it will equal
    // the number of seconds since location services started.
    private int secondsUsingLocationServices;

    @Inject
    DHubTrackingManagerImpl(DeliveryHubPreferences deliveryHubPreferences) {
        this.deliveryHubPreferences = deliveryHubPreferences;
    }

	@Override
	public synchronized void startTrackingLocation(Context applicationContext) {
		GhLog.d(DEBUG_TAG, "Start Tracking Location");
		appContext = applicationContext;

        // Without a token nothing is scheduled and the stored tracking flag is left unchanged.
        if(deliveryHubPreferences.getSecurityToken().isPresent()) {
            // save this state
            deliveryHubPreferences.setTrackingLocation(true);
            determineLocation();
        }
        else {
            GhLog.d(DEBUG_TAG, "Can't start tracking without an auth token");
        }
	}

	@Override
	public synchronized void stopTrackingLocation(Context applicationContext) {
		// Timers are not cancelled here. A pending wakeup reaches determineLocation, which sees
		// the cleared flag and stops there.
		GhLog.d(DEBUG_TAG, "Stop Tracking Location");
        appContext = applicationContext;

        // turn off location services, just in case it's on
        toggleLocationServices(false);

        // save this state
        deliveryHubPreferences.setTrackingLocation(false);
	}
	

	@Override
	/**
	 * called after a successful ping to the server to reschedule the next ping
	 */
    public synchronized void scheduleNextLocationUpdate(Context applicationContext) {
		GhLog.d(DEBUG_TAG, "Scheduling next location update...");
        appContext = applicationContext;

        // we re-get this just in case it changed since we woke up
        int secondsBeforeLocationPing = deliveryHubPreferences.getSecondsBeforeLocationPing();
        GhLog.d(DEBUG_TAG, "Should wait " + secondsBeforeLocationPing + " sec");

        // Clears the last fix and sets a new target. Waits over 600 s are slept in several
        // wakeups.
        scheduleLocationPing(secondsBeforeLocationPing);
    }

    /**
     * this gets location fixes and know what to do with them.  it can go off a couple times in a row
     * if this is the first time trying to locate.
     */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			GhLog.d(DEBUG_TAG, "Location has changed - provider " + location.getProvider() + " is reporting location " + location.getLatitude() + "/" + location.getLongitude() + " with accuracy " + location.getAccuracy());
			// Each fix replaces the previous one, so the accuracy check sees only the latest fix,
			// not the best.
			lastLocation = location;

            // as soon as we get a location, let's save it for non-location-related things
            deliveryHubPreferences.setCurrentDriverLatitude(location.getLatitude());
            deliveryHubPreferences.setCurrentDriverLongitude(location.getLongitude());

            // we will keep going around until someone tells us to stop
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			GhLog.d(DEBUG_TAG, "Status change");
		}

		public void onProviderEnabled(String provider) {
			GhLog.d(DEBUG_TAG, "Provider enabled: " + provider);
		}

		public void onProviderDisabled(String provider) {
			GhLog.d(DEBUG_TAG, "Provider disabled: " + provider);
		}
	};

    private final Runnable checkLocationQualityRunnable = new Runnable() {
        public void run() {
            checkLocationQuality();
        }
    };

    private final Runnable wakeupRunnable = new Runnable() {
        public void run() {
            wakeup();
        }
    };



    /**
     * Start of a measurement. appContext must already be set; every public entry point sets it
     * first.
     */
    void determineLocation() {
        GhLog.d(DEBUG_TAG, "Let's determine our location!");

        // cancel any timers that are running
        invalidateTimers();

        // drop our time target
        nextPingMillis = 0;

        // bail out if we've stopped tracking
        if(!deliveryHubPreferences.isTrackingLocation()) {
            stopTrackingLocation(appContext);
            return;
        }

        // When GPS is off nothing is scheduled. Tracking resumes only when startTrackingLocation
        // is called again.
        if(locationManager.locationServicesAvailable()) {
            // If location is already on, this does nothing and the running seconds count carries
            // on.
            toggleLocationServices(true);

            // we're pretty confident that location services are running - so schedule a timer
            // to check our location quality
            schedulePhoneHomeTimer();
        }
        else {
            // the location services setting is disabled - so let's tell the activity to turn it on
            Intent intent = new Intent("enableGpsIntent");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }

    /**
     * With the default 12 s limit, checks run at 2, 4 … 12 s. The sixth check reports whatever it
     * has, fix or not.
     */
    synchronized void checkLocationQuality() {
        invalidateTimers();

        if(waitedForLocationLongEnough() || lastLocationIsAccurateEnough()) {
            reportLocation();
        }
        else {
            // if location is not accurate enough, let's wait some more
            incrementSecondsUsingLocationServices();
            // The count was bumped first, so it matches elapsed time at the next check.
            schedulePhoneHomeTimer();
        }
    }

    void reportLocation() {
        // store the time before we toggle off location services, since that resets it
        int secondsWaited = secondsUsingLocationServices;

        // turn off location services
        toggleLocationServices(false);

        // No fix even after the wait. The first 30 failures retry after min(server interval, 120
        // s), later ones after 3600 s. For example, a 60 s interval gives 60 s retries, then 3600
        // s slept as six 600 s wakeups.
        if(lastLocation == null) {
            GhLog.d(DEBUG_TAG, "Timed out waiting for a location");

            // if we are still under the retry threshold. we wait only as many seconds before the next
            // location ping as the server told us to.
            int waitTime = RETRY_WAIT_SECONDS_AFTER_MAX_RETRIES;
            if(retries < MAX_RETRIES) {
                waitTime = deliveryHubPreferences.getSecondsBeforeLocationPing();
                // but don't let it go on for too long
                if(waitTime > MAX_RETRY_WAIT_SECONDS) {
                    waitTime = MAX_RETRY_WAIT_SECONDS;
                }
            }
            GhLog.d(DEBUG_TAG, "Already retried " + retries + " times");

            // increment retries and try again later
            retries++;
            scheduleLocationPing(waitTime);

			// broadcast a message to let the activity know we couldn't find a location
			Intent intent = new Intent("locationNotFoundIntent");
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
        else {
            // we found a location, so reset the retry count
            retries = 0;

            // let's report where we are
            GhLog.d(DEBUG_TAG, "Raise intent to report location");
            // No timer is left running on this path; the cycle continues only when
            // scheduleNextLocationUpdate is called.
            Intent reportLocationIntent = new Intent(appContext, ReportLocationService.class);
            reportLocationIntent.putExtra(ReportLocationService.LOCATION_EXTRA, lastLocation);
            reportLocationIntent.putExtra(ReportLocationService.SECONDS_WAITED_EXTRA, secondsWaited);
            appContext.startService(reportLocationIntent);
        }
    }

    /**
     * Integer division truncates, so 900 ms left gives 0 and counts as due. A target of 0 or in
     * the past is also due.
     */
    synchronized void wakeup() {
        // check if we've hit our next ping target
        long timeLeft = (nextPingMillis - System.currentTimeMillis()) / 1000;

        GhLog.d(DEBUG_TAG, "Woke up with " + timeLeft + " sec until next location ping");

        if(timeLeft > 0) {
            // nope!  go back to sleep
            scheduleWakeupTimerWithTimeLeft((int) timeLeft);
        }
        else {
            // we are ready to report our location!
            determineLocation();
        }
    }

    /**
     * cancel(false) never interrupts a running task. This is called from inside the running timer
     * task itself, which must be allowed to finish.
     */
    void invalidateTimers() {
        // cancel any timers that are running
        if(phoneHomeTimer != null) {
            phoneHomeTimer.cancel(false);
            phoneHomeTimer = null;
        }
        if(wakeupTimer != null) {
            wakeupTimer.cancel(false);
            wakeupTimer = null;
        }
    }

    /**
     * Callers cancel existing timers first; this method does not.
     */
    void schedulePhoneHomeTimer() {
        GhLog.d(DEBUG_TAG, "Waiting for a better location...");
        phoneHomeTimer = scheduler.schedule(checkLocationQualityRunnable, TIME_INCREMENT_FOR_LOCATION_RESOLUTION, TIME_UNIT);
    }

    /**
     * The long multiply below keeps waits over 2,147,483 s from overflowing int; 3600 s becomes
     * 3,600,000 ms.
     */
    void scheduleLocationPing(int seconds) {
        // we don't want to carry over yesterday's last location
        lastLocation = null;

        // determine what our target time in ms is
        nextPingMillis = System.currentTimeMillis() + (seconds * 1000L);

        GhLog.d(DEBUG_TAG, "Next ping scheduled in " + seconds + " sec");
        scheduleWakeupTimerWithTimeLeft(seconds);
    }

    /**
     * A single sleep is capped at 600 s. wakeup then rechecks nextPingMillis and sleeps for the
     * rest, e.g. 1500 s becomes 600, 600 and 300.
     */
    void scheduleWakeupTimerWithTimeLeft(int seconds) {
        if(seconds > MAX_SLEEP_SECONDS) {
            seconds = MAX_SLEEP_SECONDS;
        }
        GhLog.d(DEBUG_TAG, "Sleeping for " + seconds + " sec");

        invalidateTimers();

        wakeupTimer = scheduler.schedule(wakeupRunnable, seconds, TIME_UNIT);
    }

    /**
     * The seconds count doubles as the on/off flag, so it is nonzero exactly while the listener is
     * registered.
     */
    boolean isUsingLocationServices() {
        return secondsUsingLocationServices > 0;
    }

    void incrementSecondsUsingLocationServices() {
        secondsUsingLocationServices += TIME_INCREMENT_FOR_LOCATION_RESOLUTION;
    }

    /**
     * Starting counts the first 2 s at once, which makes isUsingLocationServices true. Stopping
     * resets the count to 0. A repeated call in the same direction does nothing.
     */
    void toggleLocationServices(boolean shouldBeRunning) {
        if(isUsingLocationServices() != shouldBeRunning) {
            if(shouldBeRunning) {
                startUsingLocationServices();
                incrementSecondsUsingLocationServices();
            }
            else {
                stopUsingLocationServices();
                secondsUsingLocationServices = 0;
            }
        }
    }

    void startUsingLocationServices() {
        // Registers with every provider, enabled or not, with no minimum time or distance.
        // Callbacks arrive on the main thread.
        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            GhLog.d(DEBUG_TAG, "Registering with provider " + provider);
            locationManager.requestLocationUpdates(provider,
                    0,
                    0,
                    locationListener,
                    Looper.getMainLooper());
        }
    }

    void stopUsingLocationServices() {
        // unregister the listener
        GhLog.d(DEBUG_TAG, "De-registering with all providers");
        // One call unregisters the listener from all providers.
        locationManager.removeUpdates(locationListener);
    }

    boolean waitedForLocationLongEnough() {
        GhLog.d(DEBUG_TAG, "Waited " + secondsUsingLocationServices + " for quality location fix");
        // With the default setting this means 12 seconds of location use.
        boolean waitedForLongEnough = secondsUsingLocationServices >= deliveryHubPreferences.getSecondsToWaitForHighQualityLocationFix();

        if(waitedForLongEnough) {
            GhLog.d(DEBUG_TAG, "That's long enough!");
        }

        return waitedForLongEnough;
    }

    boolean lastLocationIsAccurateEnough() {
        if(lastLocation == null) {
            GhLog.d(DEBUG_TAG, "No location yet");
        }
        else {
            GhLog.d(DEBUG_TAG, "Location accuracy is " + lastLocation.getAccuracy() + "m");
        }
        // Accuracy is in metres. With the default threshold of 10, a fix at 10 m or better passes.
        boolean accurateEnough = lastLocation != null && lastLocation.getAccuracy() <= deliveryHubPreferences.getLocationAccuracyThreshold();

        if(accurateEnough) {
            GhLog.d(DEBUG_TAG, "That's accurate enough!");
        }

        return accurateEnough;
    }
}
