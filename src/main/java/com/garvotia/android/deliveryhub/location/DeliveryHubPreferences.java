/*
 * Declares the persisted settings that the tracking manager reads and writes: the tracking flag,
 * the security token it needs before tracking starts, the three timing and accuracy values that
 * pace each location cycle, and the last known driver coordinates. Driver, restaurant, environment
 * and push-token values are kept alongside them, and values that may be unset come back as
 * Optional.
 */
package com.garvotia.android.deliveryhub.location;

import android.content.Context;

import com.google.common.base.Optional;
import com.garvotia.android.deliveryhub.domain.DeliveryHubEnvironment;

public interface DeliveryHubPreferences {
    boolean isTrackingLocation();

    void setTrackingLocation(boolean trackingLocation);

    /**
     * The tracking manager starts tracking only when this is present.
     */
    Optional<String> getSecurityToken();

    void setSecurityToken(String securityToken);

    int getSecondsToWaitForHighQualityLocationFix();

    void setSecondsToWaitForHighQualityLocationFix(int secondsToWaitForHighQualityLocationFix);

    /**
     * The tracking manager re-reads this each time it schedules a ping, so a change takes effect
     * on the next cycle.
     */
    int getSecondsBeforeLocationPing();

    void setSecondsBeforeLocationPing(int secondsBeforeLocationPing);

    /**
     * Compared with Location.getAccuracy(); a fix counts as good enough when its accuracy is at or
     * below this.
     */
    int getLocationAccuracyThreshold();

    void setLocationAccuracyThreshold(int locationAccuracyThreshold);

    /**
     * Returns the value written by setCurrentDriverLatitude.
     */
    double getCurrentLatitude();

    void setCurrentDriverLatitude(double latitude);

    double getCurrentLongitude();

    void setCurrentDriverLongitude(double longitude);

    Optional<String> getDriverPhone();

    void setDriverPhone(String driverPhone);

    long getDriverId();

    void setDriverId(long driverId);

    long getActiveRestaurantId();

    void setActiveRestaurantId(long activeRestaurantId);

    String getActiveRestaurantName();

    void setActiveRestaurantName(String activeRestaurantName);

    String getActiveRestaurantPhone();

    void setActiveRestaurantPhone(String activeRestaurantPhone);

    double getActiveRestaurantLatitude();

    void setActiveRestaurantLatitude(double latitude);

    double getActiveRestaurantLongitude();

    void setActiveRestaurantLongitude(double longitude);

    DeliveryHubEnvironment getEnvironment();

    void setEnvironment(DeliveryHubEnvironment deliveryHubEnvironment);

    boolean isDevMode();

    /**
     * caution: the token may be absent
     */
    Optional<String> getGcmDeviceToken();

    void setGcmDeviceToken(String registrationId);

    void clearGcmDeviceToken();

    String getVersionName(Context applicationContext);

    /**
     * clear all data. use with caution.
     */
    void clearAllPreferences();

    /**
     * data to be cleared on a logoff.  don't remove data that will be input even if the user logs out,
     * such as current lat/lon, environment, etc.
     */
    void clearForLogoff();
}
