/*
 * Stores every setting as a key in one injected SharedPreferences, committing each write at once.
 * Typed helpers at the bottom do the writes, and int, long and String writes turn non-positive
 * numbers or null into removals. Getters then fall back to fixed defaults whenever a key is
 * absent, so a removal resets a setting to its default. Environment reads depend on the
 * compile-time dev-mode flag, and clearForLogoff removes only the logged-in user's data.
 */
package com.garvotia.android.deliveryhub.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvotia.android.deliveryhub.domain.DeliveryHubEnvironment;

@Singleton
public class DeliveryHubPreferencesImpl implements DeliveryHubPreferences {
    final static DeliveryHubEnvironment DEFAULT_ENVIRONMENT = DeliveryHubEnvironment.production;
    /**
     * DEFAULT_ENVIRONMENT is production, so this is false and getEnvironment returns production
     * without reading the stored value.
     */
    public final static boolean DEV_MODE = DEFAULT_ENVIRONMENT != DeliveryHubEnvironment.production;

    static final String TRACKING_LOCATION = "TRACKING_LOCATION_BOOL";
    static final String SECURITY_TOKEN = "SECURITY_TOKEN";
    static final String DRIVER_PHONE = "DriverPhone";
    static final String DRIVER_ID = "DriverId";
    static final String ACTIVE_RESTAURANT_ID = "ActiveRestaurantId";
    static final String ACTIVE_RESTAURANT_NAME = "ActiveRestaurantName";
    static final String ACTIVE_RESTAURANT_PHONE = "ActiveRestaurantPhone";
    static final String ACTIVE_RESTAURANT_LATITUDE = "ActiveRestaurantLatitude";
    static final String ACTIVE_RESTAURANT_LONGITUDE = "ActiveRestaurantLongitude";
    static final String SECONDS_BEFORE_LOCATION_PING = "SECONDS_BEFORE_LOCATION_PING";
    static final String SECONDS_TO_WAIT_FOR_HIGH_QUALITY_LOCATION_FIX = "SECONDS_TO_WAIT_FOR_HIGH_QUALITY_LOCATION_FIX";
    static final String LOCATION_ACCURACY_THRESHOLD = "LOCATION_ACCURACY_THRESHOLD";
    static final String CURRENT_LATITUDE = "CURRENT_LATITUDE";
    static final String CURRENT_LONGITUDE = "CURRENT_LONGITUDE";
    static final String ENVIRONMENT = "Environment";
    static final String GCM_DEVICE_TOKEN = "GcmDeviceToken";
    /**
     * Used when the key is absent: with these defaults the next ping is 60 s away, and a fix is
     * accepted once its accuracy is 10 or less.
     */
    static final int DEFAULT_SECONDS_BEFORE_LOCATION_PING = 60;
    /**
     * With the tracker's 2-second checks, its counter goes 2, 4, ... 12, so the sixth check
     * reports whatever fix it has.
     */
    static final int DEFAULT_SECONDS_TO_WAIT_FOR_HIGH_QUALITY_LOCATION_FIX = 12;
    static final int DEFAULT_LOCATION_ACCURACY_THRESHOLD = 10;
    static final String VERSION_NICKNAME = "Cannonball Run";

    /**
     * Each write commits synchronously through commit(), so a set is stored before the call
     * returns.
     */
    SharedPreferences prefs;

    @Inject
    DeliveryHubPreferencesImpl(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean isTrackingLocation() {
        return prefs.getBoolean(TRACKING_LOCATION, false);
    }

    @Override
    public void setTrackingLocation(boolean trackingLocation) {
        putBoolean(TRACKING_LOCATION, trackingLocation);
    }

    @Override
    public Optional<String> getSecurityToken() {
        return getOptionalString(SECURITY_TOKEN);
    }

    @Override
    public void setSecurityToken(String token) {
        putString(SECURITY_TOKEN, token);
    }

    @Override
    public int getSecondsToWaitForHighQualityLocationFix() {
        // putInt never stores a value of 0 or less, so this returns either a positive stored value
        // or the default.
        return prefs.getInt(SECONDS_TO_WAIT_FOR_HIGH_QUALITY_LOCATION_FIX, DEFAULT_SECONDS_TO_WAIT_FOR_HIGH_QUALITY_LOCATION_FIX);
    }

    @Override
    public void setSecondsToWaitForHighQualityLocationFix(int secondsToWaitForHighQualityLocationFix) {
        putInt(SECONDS_TO_WAIT_FOR_HIGH_QUALITY_LOCATION_FIX, secondsToWaitForHighQualityLocationFix);
    }

    @Override
    public int getSecondsBeforeLocationPing() {
        // For example, setSecondsBeforeLocationPing(0) removes the key and this returns 60 again.
        return prefs.getInt(SECONDS_BEFORE_LOCATION_PING, DEFAULT_SECONDS_BEFORE_LOCATION_PING);
    }

    @Override
    public void setSecondsBeforeLocationPing(int secondsBeforeLocationPing) {
        putInt(SECONDS_BEFORE_LOCATION_PING, secondsBeforeLocationPing);
    }

    @Override
    public int getLocationAccuracyThreshold() {
        return prefs.getInt(LOCATION_ACCURACY_THRESHOLD, DEFAULT_LOCATION_ACCURACY_THRESHOLD);
    }

    @Override
    public void setLocationAccuracyThreshold(int locationAccuracyThreshold) {
        putInt(LOCATION_ACCURACY_THRESHOLD, locationAccuracyThreshold);
    }

    @Override
    public double getCurrentLatitude() {
        // Coordinates are stored as float, so a double written by the setter comes back with float
        // precision; 0 when unset.
        return prefs.getFloat(CURRENT_LATITUDE, 0f);
    }

    @Override
    public void setCurrentDriverLatitude(double currentDriverLatitude) {
        putFloat(CURRENT_LATITUDE, (float) currentDriverLatitude);
    }

    @Override
    public double getCurrentLongitude() {
        return prefs.getFloat(CURRENT_LONGITUDE, 0f);
    }

    @Override
    public void setCurrentDriverLongitude(double currentDriverLongitude) {
        putFloat(CURRENT_LONGITUDE, (float) currentDriverLongitude);
    }

    @Override
    public Optional<String> getDriverPhone() {
        return getOptionalString(DRIVER_PHONE);
    }

    @Override
    public void setDriverPhone(String driverPhone) {
        putString(DRIVER_PHONE, driverPhone);
    }

    @Override
    public long getDriverId() {
        return prefs.getLong(DRIVER_ID, 0L);
    }

    @Override
    public void setDriverId(long driverId) {
        putLong(DRIVER_ID, driverId);
    }

    @Override
    public long getActiveRestaurantId() {
        return prefs.getLong(ACTIVE_RESTAURANT_ID, 0L);
    }

    @Override
    public void setActiveRestaurantId(long activeRestaurantId) {
        putLong(ACTIVE_RESTAURANT_ID, activeRestaurantId);
    }

    @Override
    public String getActiveRestaurantName() {
        // Returns an empty string rather than null when unset.
        return prefs.getString(ACTIVE_RESTAURANT_NAME, "");
    }

    @Override
    public void setActiveRestaurantName(String activeRestaurantName) {
        putString(ACTIVE_RESTAURANT_NAME, activeRestaurantName);
    }

    @Override
    public String getActiveRestaurantPhone() {
        return prefs.getString(ACTIVE_RESTAURANT_PHONE, "");
    }

    @Override
    public void setActiveRestaurantPhone(String activeRestaurantPhone) {
        putString(ACTIVE_RESTAURANT_PHONE, activeRestaurantPhone);
    }

    @Override
    public double getActiveRestaurantLatitude() {
        return prefs.getFloat(ACTIVE_RESTAURANT_LATITUDE, 0f);
    }

    @Override
    public void setActiveRestaurantLatitude(double latitude) {
        putFloat(ACTIVE_RESTAURANT_LATITUDE, (float) latitude);
    }

    @Override
    public double getActiveRestaurantLongitude() {
        return prefs.getFloat(ACTIVE_RESTAURANT_LONGITUDE, 0f);
    }

    @Override
    public void setActiveRestaurantLongitude(double longitude) {
        putFloat(ACTIVE_RESTAURANT_LONGITUDE, (float) longitude);
    }

    @Override
    public DeliveryHubEnvironment getEnvironment() {
        // Outside dev mode the stored value is ignored entirely.
        if(!isDevMode()) {
            return DEFAULT_ENVIRONMENT;
        }
        String env = prefs.getString(ENVIRONMENT, null);
        DeliveryHubEnvironment environment = DEFAULT_ENVIRONMENT;
        if(env != null) {
            try {
                // valueOf needs an exact enum constant name; an unknown name rewrites the stored
                // value, and the default is returned for this call.
                environment = DeliveryHubEnvironment.valueOf(env);
            }
            catch(IllegalArgumentException iae) {
                // caught an invalid environment - reset the prefs
                setEnvironment(DEFAULT_ENVIRONMENT);
            }
        }
        return environment;
    }

    @Override
    public void setEnvironment(DeliveryHubEnvironment environment) {
        putString(ENVIRONMENT, environment.name());
    }

    @Override
    public boolean isDevMode() {
        return DEV_MODE;
    }

    @Override
    public Optional<String> getGcmDeviceToken() {
        return getOptionalString(GCM_DEVICE_TOKEN);
    }

    @Override
    public void setGcmDeviceToken(String gcmDeviceToken) {
        putString(GCM_DEVICE_TOKEN, gcmDeviceToken);
    }

    @Override
    public void clearGcmDeviceToken() {
        // Removes the key so getGcmDeviceToken returns an absent Optional.
        prefs.edit().remove(GCM_DEVICE_TOKEN).commit();
    }

    @Override
    public String getVersionName(Context applicationContext) {
        // Builds "versionName (nickname)", using "Unknown" in place of the version name when the
        // package lookup fails.
        StringBuilder sb = new StringBuilder();
        PackageInfo pinfo;
        try {
            pinfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            sb.append(pinfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            sb.append("Unknown");
        }

        sb.append(" (").append(VERSION_NICKNAME).append(")");

        return sb.toString();
    }

    @Override
    public void clearAllPreferences() {
        // Removes every key, including the tracking flag and timing values, so all getters fall
        // back to their defaults.
        prefs.edit().clear().commit();
    }

    @Override
    public void clearForLogoff() {
        // A null token is removed, so startTrackingLocation will refuse to start until a new token
        // is set.
        setSecurityToken(null);
        setDriverPhone(null);
        // putLong removes the key for 0, which the getter then reads back as 0.
        setDriverId(0);
        setActiveRestaurantId(0);
        // Unlike the null writes above, this stores an empty string instead of removing the key.
        setActiveRestaurantName("");
        // Stored as 0f rather than removed; tracking flag, timing values, current coordinates,
        // environment and push token are kept.
        setActiveRestaurantLatitude(0);
        setActiveRestaurantLongitude(0);
    }

    Optional<String> getOptionalString(String key) {
        // An unset key yields an absent Optional instead of null.
        return Optional.fromNullable(prefs.getString(key, null));
    }

    void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    void putInt(String key, int value) {
        // a non-positive value removes the preference
        if(value > 0) {
            // For example, putInt(key, 30) stores 30, while putInt(key, 0) or putInt(key, -5)
            // deletes the key.
            prefs.edit().putInt(key, value).commit();
        }
        else {
            prefs.edit().remove(key).commit();
        }
    }

    void putLong(String key, long value) {
        // a non-positive value removes the preference
        if(value > 0) {
            prefs.edit().putLong(key, value).commit();
        }
        else {
            prefs.edit().remove(key).commit();
        }
    }

    void putString(String key, String value) {
        // nulls are valid, so we treat them like removes
        if(value == null) {
            // Removing rather than storing null lets getOptionalString report the value as absent.
            prefs.edit().remove(key).commit();
        }
        else {
            prefs.edit().putString(key, value).commit();
        }
    }
}
