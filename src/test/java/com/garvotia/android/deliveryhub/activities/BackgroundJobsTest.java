/*
 * Drives the app's background work end to end under Robolectric. Each test signs in, usually opens
 * DriverActivity, and then triggers push registration, location tracking, logoff, airplane-mode
 * warnings or pull-to-refresh. Services the app starts are run one at a time through
 * StandIn.runService, and broadcasts go through the application. The results are read back from
 * preferences, notifications, toasts and the server's records. Pull-to-refresh is driven with
 * synthetic touch events on each page's container and checked through reflected fragment and view
 * fields.
 */
package com.garvotia.android.deliveryhub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.garvotia.android.deliveryhub.GCMIntentService;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.StandIn;
import com.garvotia.android.deliveryhub.fragments.DHDeliveriesFragment;
import com.garvotia.android.deliveryhub.location.ReportLocationService;
import com.garvotia.android.deliveryhub.location.ScheduleNextLocationUpdateService;
import com.garvotia.android.deliveryhub.location.StartTrackingService;
import com.garvotia.android.deliveryhub.location.StopTrackingService;
import com.garvotia.android.deliveryhub.widget.PullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/**
 * The background jobs from their start (service intent, broadcast or screen) with DriverActivity
 * open, against the server stand-in. Services the app starts are run as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private StandIn standIn;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        // Every test starts signed in with GPS enabled; gpsOffOpensEnableGps turns it back off.
        standIn = new StandIn().signIn();
        locations = shadowOf((LocationManager) standIn.app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private DriverActivity openDriver() {
        // Opening the screen starts a fetch, so the tests wait for it before acting.
        DriverActivity driver = Robolectric.buildActivity(DriverActivity.class).setup().get();
        standIn.awaitFetch();
        return driver;
    }

    /** Waits for the activity to start another, and returns the intent. */
    private static Intent nextStarted(Activity activity, Class<? extends Activity> expected) {
        ShadowActivity shadow = shadowOf(activity);
        StandIn.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so a later call waits for a different one.
        Intent started = shadow.getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void gpsOffOpensEnableGps() {
        // Turned off before the screen opens, so tracking's start sees it disabled.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DriverActivity driver = openDriver();
        // Running the tracking start with GPS off is what must send the driver to
        // EnableGpsActivity.
        standIn.runService(StartTrackingService.class);
        nextStarted(driver, EnableGpsActivity.class);
    }

    @Test
    public void pushRegistersReportsAnnouncesStartsTrackingAndUnregisters() {
        DriverActivity driver = openDriver();
        // The first GCMIntentService start carries the registration id; running it must store the
        // id in GCMRegistrar and in preferences and send it to the server.
        Intent registration = standIn.runService(GCMIntentService.class);
        String regId = registration.getStringExtra("registration_id");
        assertEquals(regId, GCMRegistrar.getRegistrationId(standIn.app));
        assertEquals(regId, standIn.app.getPreferences().getGcmDeviceToken().get());
        // The server learns the token asynchronously, hence the wait.
        StandIn.idleUntil(() -> standIn.server.getDeviceInfo(StandIn.DRIVER_ID).isPresent());
        assertEquals(regId, standIn.server.getDeviceInfo(StandIn.DRIVER_ID).get().deviceToken());
        // The test expects the update screen, with the server's app version notice as the
        // UpdateNotice extra.
        Intent update = nextStarted(driver, UpdateAvailableActivity.class);
        assertEquals(standIn.server.getState().getAppVersion().notice(), update.getStringExtra("UpdateNotice"));

        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New order waiting");
        // Built here rather than started by the app, so it is run directly and runService's count
        // stays unchanged.
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
        // The message makes the app start tracking; this runs that start.
        standIn.runService(StartTrackingService.class);
        assertTrue(standIn.app.getPreferences().isTrackingLocation());
        NotificationManager notifications = (NotificationManager) standIn.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted with id 0 carries the message as its ticker.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("New order waiting", posted.tickerText.toString());

        // An unregistration with the same id clears the stored token.
        Intent unregistered = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", regId);
        Robolectric.buildIntentService(GCMIntentService.class, unregistered).create().handleIntent();
        assertFalse(standIn.app.getPreferences().getGcmDeviceToken().isPresent());
    }

    /**
     * The server rejects the fetch because it does not know the token. The app must then clear the
     * token, stop tracking and send the driver back through the splash to sign-in.
     */
    @Test
    public void unauthorizedReplyLogsOffAndReturnsToSignIn() {
        DriverActivity driver = openDriver();
        standIn.app.getPreferences().setSecurityToken("no-longer-known");
        // The error handler is empty; the unauthorized path is checked through its effects
        // instead.
        standIn.app.getTaskFactory().makeFetchDeliveriesTask(driver).perform(details -> { });
        Intent welcome = nextStarted(driver, WelcomeActivity.class);
        assertFalse(standIn.app.getPreferences().getSecurityToken().isPresent());
        standIn.runService(StopTrackingService.class);
        assertFalse(standIn.app.getPreferences().isTrackingLocation());

        WelcomeActivity splash = StandIn.open(welcome);
        // Two seconds later, past the splash and with no token stored, the next screen is sign-in.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        nextStarted(splash, AuthenticationActivity.class);
    }

    @Test
    public void airplaneModeShowsTheToastAtStartAndOnTheBroadcast() {
        String toast = "Oops. Airplane mode is currently on.";
        // The device's setting, under the name the app reads it by.
        Settings.System.putInt(standIn.app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        openDriver();
        assertTrue(ShadowToast.showedToast(toast));

        // Cleared so the next check sees only the toast the broadcast causes.
        ShadowToast.reset();
        standIn.app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        StandIn.idleUntil(() -> ShadowToast.showedToast(toast));
    }

    /**
     * Field names of DriverActivity's three page fragments, read by reflection.
     */
    private static final String[] PAGES = { "restaurantFragment", "deliveriesFragment", "historyFragment" };

    /** Drags each page's list down past the header's full height and lets go. */
    private void pullEveryPage(DriverActivity driver) {
        for (String name : PAGES) {
            View container = ((DHDeliveriesFragment) ReflectionHelpers.getField(driver, name)).getView()
                    .findViewById(R.id.pull_to_refresh_container);
            // All events share one timestamp; only the y position changes.
            long now = SystemClock.uptimeMillis();
            container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
            // Forty moves of 10 px each, from 10 to 400, after a down at y 0.
            for (int y = 10; y <= 400; y += 10) {
                container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
            }
            container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
            // Release must leave each page refreshing; the page name is the failure message.
            assertTrue(name, refreshing(driver, name));
        }
    }

    private static boolean refreshing(DriverActivity driver, String name) {
        return ((DHDeliveriesFragment) ReflectionHelpers.getField(driver, name)).isRefreshing();
    }

    /**
     * A refresh has ended only when the fragment reports it and its container's mState is back to
     * STATE_IDLE.
     */
    private void awaitRefreshEnded(DriverActivity driver) {
        for (String name : PAGES) {
            StandIn.idleUntil(() -> !refreshing(driver, name));
            PullToRefreshView container = (PullToRefreshView) ReflectionHelpers.getField(
                    ReflectionHelpers.getField(driver, name), "mContainerView");
            assertEquals(PullToRefreshView.STATE_IDLE, (int) ReflectionHelpers.<Integer>getField(container, "mState"));
        }
    }

    @Test
    public void pullToRefreshEndsOnTheLocationReplyOrOnAFailure() {
        DriverActivity driver = openDriver();
        standIn.runService(StartTrackingService.class);
        // Emptied so that the later count of six shows the location reply refilled the DAO.
        standIn.app.getDeliveryDao().deleteAll();
        pullEveryPage(driver);
        // runService keeps count, so this runs the start issued after the pull.
        standIn.runService(StartTrackingService.class);
        // A fresh fix with 5 m accuracy lets ReportLocationService send a report, and its reply
        // ends every refresh.
        locations.simulateLocation(StandIn.fix(5));
        standIn.runService(ReportLocationService.class);
        awaitRefreshEnded(driver);
        assertEquals(6, standIn.app.getDeliveryDao().retrieveAll().size());
        // Runs the scheduling start issued by now, before the next phase begins.
        standIn.runService(ScheduleNextLocationUpdateService.class);

        // A network error on the report ends it as well, with the no-location toast.
        pullEveryPage(driver);
        // With the server gone, the report fails on the network.
        standIn.stop();
        standIn.app.getTaskFactory().makeLocationReportTask(driver, StandIn.fix(5), 0).perform(details -> { });
        awaitRefreshEnded(driver);
        assertEquals(driver.getString(R.string.no_location_data), ShadowToast.getTextOfLatestToast());

        // So does a wait that ends with no fix.
        pullEveryPage(driver);
        // A two-second fix wait keeps the expiry well inside idleUntil's ten seconds.
        standIn.app.getPreferences().setSecondsToWaitForHighQualityLocationFix(2);
        standIn.runService(StartTrackingService.class);
        awaitRefreshEnded(driver);
    }

    @Test
    public void aRecreatedDriverScreenEndsTheRefreshOfThePagesItShows() {
        // recreate() rebuilds the activity, so the pulled pages belong to the new instance, whose
        // refresh must still end.
        DriverActivity driver = Robolectric.buildActivity(DriverActivity.class).setup().recreate().get();
        standIn.awaitFetch();
        pullEveryPage(driver);
        standIn.app.getPreferences().setSecondsToWaitForHighQualityLocationFix(2);
        standIn.runService(StartTrackingService.class);
        awaitRefreshEnded(driver);
    }
}
