/*
 * Drives location tracking from its service intents against a StandIn, whose server answers the
 * location reports. The GPS provider of Robolectric's shadow location manager is enabled, and
 * simulated locations feed the manager while it listens. The private nextPingMillis field is read
 * by reflection to check when the next ping is due. Each test builds a new StandIn and stops it
 * afterwards.
 */
package com.garvotia.android.deliveryhub.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.garvotia.android.deliveryhub.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The tracking cycle from its service intents, with fixes from Robolectric's location manager and
 * the server stand-in answering the reports. Services the app starts are run as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private StandIn standIn;
    private ShadowApplication host;
    private ShadowLocationManager locations;
    private DHubTrackingManagerImpl manager;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        host = shadowOf(standIn.app);
        locations = shadowOf((LocationManager) standIn.app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The cast to the implementation class is what lets the reflective read of nextPingMillis
        // work on this object.
        manager = (DHubTrackingManagerImpl) standIn.app.getInjector().getInstance(DHubTrackingManager.class);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void anAccurateFixIsReportedAndTheNextPingWaitsTheServersSleepTime() throws Exception {
        standIn.signIn();
        standIn.app.startService(new Intent(standIn.app, StartTrackingService.class));
        standIn.runService(StartTrackingService.class);
        assertTrue(standIn.app.getPreferences().isTrackingLocation());
        assertTrue(manager.isUsingLocationServices());

        // A location with accuracy 5 is accepted: it is passed to ReportLocationService and the
        // manager stops listening for updates.
        locations.simulateLocation(StandIn.fix(5));
        Intent report = standIn.runService(ReportLocationService.class);
        assertEquals(5f, ((Location) report.getParcelableExtra(ReportLocationService.LOCATION_EXTRA)).getAccuracy(), 0);
        assertFalse(manager.isUsingLocationServices());

        standIn.runService(ScheduleNextLocationUpdateService.class);
        assertEquals(StandIn.FIX_LATITUDE, standIn.server.getLastLocation(StandIn.DRIVER_ID).get().lat(), 1e-9);
        int sleepTime = standIn.server.getState().getCommunicationParameters().sleepTime();
        // After the report, the server's SleepTime is copied into the preferences as the seconds
        // to wait before the next ping.
        assertEquals(sleepTime, standIn.app.getPreferences().getSecondsBeforeLocationPing());
        long secondsToNextPing = secondsToNextPing();
        // Integer division truncates, so the check allows up to about five seconds of elapsed
        // time; with a sleep time of 30, values 26 to 30 pass.
        assertTrue(secondsToNextPing > sleepTime - 5 && secondsToNextPing <= sleepTime);

        runStopService();
    }

    /**
     * Subtracts the current time from the private nextPingMillis and divides by 1000, truncating.
     * This breaks if the field is renamed or stops being a Long.
     */
    private long secondsToNextPing() throws Exception {
        Field nextPing = DHubTrackingManagerImpl.class.getDeclaredField("nextPingMillis");
        nextPing.setAccessible(true);
        return ((Long) nextPing.get(manager) - System.currentTimeMillis()) / 1000;
    }

    /**
     * Checks both the stored tracking flag and whether the manager has stopped listening.
     */
    private void runStopService() {
        standIn.app.startService(new Intent(standIn.app, StopTrackingService.class));
        standIn.runService(StopTrackingService.class);
        assertFalse(standIn.app.getPreferences().isTrackingLocation());
        assertFalse(manager.isUsingLocationServices());
    }

    @Test
    public void noFixInTimeRetriesAndBroadcastsLocationNotFound() throws Exception {
        List<Intent> notFound = standIn.listenFor("locationNotFoundIntent");
        standIn.app.getPreferences().setSecurityToken("token");
        // A two-second wait keeps the test short before the locationNotFoundIntent broadcast
        // arrives.
        standIn.app.getPreferences().setSecondsToWaitForHighQualityLocationFix(2);
        manager.startTrackingLocation(standIn.app);
        StandIn.idleUntil(() -> !notFound.isEmpty());
        assertFalse(manager.isUsingLocationServices());
        // No service was started, so nothing was reported. The next ping is instead due in 56 to
        // 60 seconds, which matches the default ping interval when no server value has been
        // stored.
        assertEquals(null, host.getNextStartedService());
        long secondsToNextPing = secondsToNextPing();
        assertTrue(secondsToNextPing > 55 && secondsToNextPing <= 60);
        runStopService();
    }

    @Test
    public void trackingNeedsAToken() {
        // No security token is set, so tracking does not start and the manager never begins
        // listening.
        manager.startTrackingLocation(standIn.app);
        assertFalse(standIn.app.getPreferences().isTrackingLocation());
        assertFalse(manager.isUsingLocationServices());
    }
}
