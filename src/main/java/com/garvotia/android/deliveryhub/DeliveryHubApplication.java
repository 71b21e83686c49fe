/*
 * Application object that builds the RoboGuice injector from DeliveryHubModule or a substituted
 * module. It starts analytics tracking with a key chosen by dev mode and stops it on terminate. It
 * exposes the injected services to code that only holds the application context, such as
 * GCMIntentService. It also keeps the time of the last update, held only in memory.
 */
package com.garvotia.android.deliveryhub;

import android.os.AsyncTask;

import com.google.inject.Inject;
import com.garvotia.android.deliveryhub.analytics.Tracker;
import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.client.ResponseHandlerRegistry;
import com.garvotia.android.deliveryhub.dialogs.DeliveryHubAlertDialogBuilder;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.localstorage.Warehouse;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.tasks.TaskFactory;

import java.util.Date;
import java.util.List;

import roboguice.application.RoboApplication;

/**
 * DeliveryHubApplication bootstrapped with RoboGuice.
 */
public class DeliveryHubApplication extends RoboApplication {
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Default module, read by addApplicationModules when the injector is first built; setModule
     * must run before that to take effect.
     */
    com.google.inject.Module module = new DeliveryHubModule();

    @Inject private DeliveryHubClient client;
    @Inject private TaskFactory taskFactory;
    @Inject private DeliveryHubPreferences preferences;
    @Inject private Tracker tracker;
    @Inject private ResponseHandlerRegistry handlerRegistry;
    @Inject private DeliveryHubAlertDialogBuilder dialogBuilder;
    @Inject private DeliveryDao deliveryDao;
    /**
     * Not injected; null until setLastUpdate is called.
     */
    private Date lastUpdate;
    @Inject private Warehouse warehouse;

    @Override
    public void onCreate() {
        super.onCreate();

        // Kick-start Guice (Frontend)
        getInjector();

        // Tracker
        int analyticsKey = preferences.isDevMode() ? R.string.google_analytics_key_dev : R.string.google_analytics_key_prod;
        // The preferences and tracker fields are usable here only because getInjector ran just
        // above; dev mode selects the dev analytics key, otherwise the prod key.
        String key = getResources().getString(analyticsKey);
        tracker.startTracker(getApplicationContext(), key);

        // Run a dummy AsyncTask on app creation to work around an AsyncTask bug.
        avoidAsyncTaskBug();
    }

    @Override
    public void onTerminate() {
        // Stops the tracker started in onCreate before the platform teardown runs.
        tracker.stopTracker();
        super.onTerminate();
    }

    private void avoidAsyncTaskBug() {
        // An empty task, executed once from onCreate on the main thread; it does no work and
        // returns null.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addApplicationModules(List<com.google.inject.Module> modules) {
        // Adds whatever the module field holds at injector creation, so a module passed to
        // setModule beforehand replaces DeliveryHubModule.
        modules.add(module);
    }

    /**
     * Set module to change configuration. This is used for substituting 
     * different Modules in order to change the behavior of the dependency
     * injected entities.
     */
    public void setModule(com.google.inject.Module module) {
        // Only an injector created after this call uses the new module.
        this.module = module;
    }

    public DeliveryHubClient getClient() {
        return client;
    }

    public TaskFactory getTaskFactory() {
        return taskFactory;
    }

    public DeliveryHubPreferences getPreferences() { return preferences; }

    public Tracker getTracker() { return tracker; }

    public ResponseHandlerRegistry getHandlerRegistry() { return handlerRegistry; }

    public DeliveryHubAlertDialogBuilder getDialogBuilder() { return dialogBuilder; }

    public DeliveryDao getDeliveryDao() { return deliveryDao; }
    
    public Date getLastUpdate() { return lastUpdate; }

    /**
     * Stored as given; passing null clears it.
     */
    public void setLastUpdate(Date newUpdate) { lastUpdate = newUpdate; }
}
