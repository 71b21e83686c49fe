/*
 * Guice bindings for the app. Each service interface is mapped to its implementation, and the
 * analytics tracker is bound to a single shared instance. It also supplies the SharedPreferences
 * file name that RoboGuice uses for injected preferences. DeliveryHubApplication installs it
 * through addApplicationModules unless setModule substitutes another module.
 */
package com.garvotia.android.deliveryhub;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.garvotia.android.client.service.handlers.NetworkActivityObserver;
import com.garvotia.android.deliveryhub.analytics.Tracker;
import com.garvotia.android.deliveryhub.analytics.TrackerImpl;
import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.client.DeliveryHubClientImpl;
import com.garvotia.android.deliveryhub.client.service.NetworkActivityObserverImpl;
import com.garvotia.android.deliveryhub.location.DHubTrackingManager;
import com.garvotia.android.deliveryhub.location.DHubTrackingManagerImpl;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferencesImpl;
import com.garvotia.android.deliveryhub.util.Clock;
import com.garvotia.android.deliveryhub.util.DeliveryHubClock;
import com.garvotia.android.deliveryhub.util.GhLog;

import roboguice.config.AbstractAndroidModule;
import roboguice.inject.SharedPreferencesName;

public class DeliveryHubModule extends AbstractAndroidModule {

    @Override
    protected void configure() {
        // Logged each time Guice calls configure, which happens while the injector is being built.
        GhLog.i("INIT", "Configuring DeliveryHubModule");
        bind(Clock.class).to(DeliveryHubClock.class);
        bind(DeliveryHubClient.class).to(DeliveryHubClientImpl.class);
        bind(NetworkActivityObserver.class).to(NetworkActivityObserverImpl.class);
        bind(DeliveryHubPreferences.class).to(DeliveryHubPreferencesImpl.class);
        bind(DHubTrackingManager.class).to(DHubTrackingManagerImpl.class);
        bind(Tracker.class).to(TrackerImpl.class);
        // toInstance binds the one object returned by getInstance, so every injection point
        // receives that same tracker.
        bind(GoogleAnalyticsTracker.class).toInstance(GoogleAnalyticsTracker.getInstance());
        
        // Constant for @SharedPreferencesName; changing it makes injected preferences use a
        // different file, so values stored under the old name are no longer seen.
        bindConstant()
        .annotatedWith(SharedPreferencesName.class)
        .to("com.garvotia.android.deliveryhub.DeliveryHub");
    }
}
