package com.garvotia.android.deliveryhub;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.garvotia.deliveryhub.server.DeliveryHubServer;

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
        app.getClient().setServiceUri(server.getServiceUrl());
    }

    /** Signs driver 1 in through the app's own authenticate task. */
    public StandIn signIn() {
        finish(app.getTaskFactory().makeAuthenticateTask(app, PHONE, PIN), details -> {
            throw new AssertionError("sign-in failed: " + details);
        });
        return this;
    }

    /** Runs the task through perform and waits until it has posted its result. */
    public static void finish(com.garvotia.android.deliveryhub.tasks.AbstractDeliveryHubTask<?> task,
                              com.garvotia.android.client.service.handlers.ErrorHandler errorHandler) {
        task.perform(errorHandler);
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public void stop() {
        server.stop();
    }
}
