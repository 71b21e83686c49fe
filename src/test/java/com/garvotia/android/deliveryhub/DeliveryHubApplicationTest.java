/*
 * Boots the application under Robolectric and checks that startup wires the dependency graph and
 * starts the analytics tracker with the production key.
 */
package com.garvotia.android.deliveryhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.garvotia.android.deliveryhub.client.DeliveryHubClientImpl;
import com.garvotia.android.deliveryhub.tasks.TaskFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliveryHubApplicationTest {

    @Test
    public void bootBuildsTheInjectorAndStartsTheTracker() {
        DeliveryHubApplication app = (DeliveryHubApplication) RuntimeEnvironment.getApplication();

        // The client is the concrete implementation, not a subclass or proxy.
        assertEquals(DeliveryHubClientImpl.class, app.getClient().getClass());
        // The getter and the injector hand out one instance, so the factory the app uses is the
        // injector's.
        assertSame(app.getTaskFactory(), app.getInjector().getInstance(TaskFactory.class));
        assertNotNull(app.getPreferences());
        assertNotNull(app.getDeliveryDao());
        assertNotNull(app.getHandlerRegistry());
        assertNotNull(app.getDialogBuilder());
        assertNotNull(app.getTracker());
        // The tracker singleton's account id must equal the prod key resource.
        assertEquals(app.getString(R.string.google_analytics_key_prod), GoogleAnalyticsTracker.getInstance().getAccountId());
    }
}
