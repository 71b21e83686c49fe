/*
 * Couples one running DeliveryHubServer to the Robolectric application. Construction starts the
 * server and repoints the app's client at it, so tests build a StandIn before the app makes
 * requests and stop it afterwards. The instance helpers drive the app's own tasks and services and
 * wait for their effects on both sides, while the static helpers tap views, open activities and
 * pump the main looper. Every wait goes through idleUntil, which fails the test after ten seconds.
 */
package com.garvotia.android.deliveryhub;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.garvotia.deliveryhub.server.DeliveryHubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * Test glue: starts the DeliveryHub server stand-in, points the running application's client at
 * it, and waits for the app's AsyncTasks.
 */
public final class StandIn {
    /**
     * Credentials and id of the driver that signIn uses; tests compare records against DRIVER_ID.
     */
    public static final String PHONE = "3125550111";
    public static final String PIN = "1234";
    public static final long DRIVER_ID = 1;

    public final DeliveryHubServer server;
    public final DeliveryHubApplication app = (DeliveryHubApplication) RuntimeEnvironment.getApplication();

    public StandIn() throws IOException {
        this(DeliveryHubServer.start(0));
    }

    public StandIn(InputStream data) throws IOException {
        this(DeliveryHubServer.start(0, data));
    }

    private StandIn(DeliveryHubServer server) {
        this.server = server;
        // Every StandIn built redirects the same shared client, so constructing another one moves
        // the client away from this server.
        app.getClient().setServiceUri(server.getServiceUrl());
    }

    /**
     * Per service class, how many started intents runService has already run, so a repeated start
     * is never run twice.
     */
    private final java.util.Map<String, Integer> servicesRun = new java.util.HashMap<>();

    /**
     * Waits for the app to start the given service once more than has been run so far, then runs
     * that intent through it, as the host would.
     */
    public Intent runService(Class<? extends android.app.IntentService> service) {
        // getAllStartedServices keeps every intent ever started, so skipping the done count picks
        // the next unrun one; a second call for a service, for example, skips its first intent.
        int done = servicesRun.getOrDefault(service.getName(), 0);
        // A one-slot array lets the lambda hand out the intent it found.
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = org.robolectric.Shadows.shadowOf(app).getAllStartedServices().stream()
                    .filter(i -> service.getName().equals(i.getComponent().getClassName()))
                    .skip(done).findFirst().orElse(null);
            return next[0] != null;
        });
        servicesRun.put(service.getName(), done + 1);
        // Runs the intent's handler synchronously on the test thread.
        Robolectric.buildIntentService(service, next[0]).create().handleIntent();
        return next[0];
    }

    /** Records the local broadcasts of the action that the app sends from now on. */
    public java.util.List<Intent> listenFor(String action) {
        java.util.List<Intent> received = new java.util.ArrayList<>();
        // Intents arrive only as the main looper delivers them, so callers read the list after
        // idling.
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                received.add(intent);
            }
        }, new android.content.IntentFilter(action));
        return received;
    }

    /** Signs driver 1 in through the app's own authenticate task. */
    public StandIn signIn() {
        // Any failure aborts the test with the error details.
        finish(app.getTaskFactory().makeAuthenticateTask(app, PHONE, PIN), details -> {
            throw new AssertionError("sign-in failed: " + details);
        });
        return this;
    }

    /** Fetches the driver's deliveries into the DAO through the app's task. */
    public StandIn fetch() {
        finish(app.getTaskFactory().makeFetchDeliveriesTask(app), StandIn::fail);
        return this;
    }

    /** Waits for a fetch the app started itself: the DAO filled and the client at the server's change id. */
    public void awaitFetch() {
        // Requires both a filled DAO and a client change id equal to the server's, so a fetch that
        // is only partly done does not count.
        idleUntil(() -> !app.getDeliveryDao().retrieveAll().isEmpty() && app.getClient().getChangeId() == server.getChangeId());
    }

    public static final double FIX_LATITUDE = 41.8871;

    /** A GPS fix near the restaurant, taken now, with the given accuracy in meters. */
    public static Location fix(float accuracy) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(FIX_LATITUDE);
        location.setLongitude(-87.6301);
        location.setAccuracy(accuracy);
        // Stamped with the current time rather than left at zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Sends one location report through the app's task, as tracking does; the screens reload on its reply. */
    public void locationReply() {
        finish(app.getTaskFactory().makeLocationReportTask(app, fix(10), 0), StandIn::fail);
    }

    /** Waits until the server and the app's DAO both hold the status for the delivery. */
    public void awaitStatus(long deliveryId, String status) {
        idleUntil(() -> {
            com.garvotia.android.deliveryhub.client.domain.schema.Delivery held = app.getDeliveryDao().getDelivery(deliveryId);
            // The server's record is checked first; held stays null until the DAO holds the
            // delivery.
            return status.equals(server.getDelivery(deliveryId).get().status()) && held != null && status.equals(held.getStatus());
        });
    }

    private static void fail(com.garvotia.android.client.service.ErrorDetails details) {
        throw new AssertionError("request failed: " + details);
    }

    /** Clicks the view and runs what it posted. */
    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Builds and shows the activity the intent names, as the system would on startActivity. */
    public static <T extends Activity> T open(Intent intent) {
        try {
            // Unchecked: the caller's T must match the intent's component class, or the cast fails
            // where the result is used.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity's options menu and picks the item, as a tap on it does. */
    public static void menu(com.actionbarsherlock.app.SherlockFragmentActivity activity, int item) {
        com.actionbarsherlock.internal.view.menu.MenuBuilder menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(activity);
        // A fresh menu is inflated on each call, so the item id must be one the activity's menu
        // defines; otherwise findItem returns null.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
    }

    /** Runs the task through perform and waits until it has posted its result. */
    public static void finish(com.garvotia.android.deliveryhub.tasks.AbstractDeliveryHubTask<?> task,
                              com.garvotia.android.client.service.handlers.ErrorHandler errorHandler) {
        task.perform(errorHandler);
        // perform only starts the AsyncTask; polling for FINISHED waits until its result has been
        // delivered on the main looper.
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // Each pass runs the posted main-looper work and then sleeps briefly, so background
        // threads such as AsyncTask workers and the server can progress.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        // One last idle and check, so a condition met just at the deadline still passes.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public void stop() {
        server.stop();
    }
}
