/*
 * Wraps the platform LocationManager so the tracking manager can be injected with an object it can
 * replace, passing each call straight through.
 */
package com.garvotia.android.deliveryhub.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;

import java.util.List;

// just a facade for the system location manager
@Singleton
public class LocationManagerFacade {
    private final DeliveryHubApplication app;

    @Inject
    public LocationManagerFacade(DeliveryHubApplication app) {
        this.app = app;
    }

    public boolean locationServicesAvailable() {
        // Availability is judged by the GPS provider alone, although updates are requested from
        // all providers.
        return getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public List<String> getAllProviders() {
        return getLocationManager().getAllProviders();
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener, Looper looper) {
        getLocationManager().requestLocationUpdates(provider, minTime, minDistance, listener, looper);
    }

    public void removeUpdates(LocationListener listener) {
        getLocationManager().removeUpdates(listener);
    }

    private LocationManager getLocationManager() {
        // The system service is looked up on every call instead of being cached.
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }
}
