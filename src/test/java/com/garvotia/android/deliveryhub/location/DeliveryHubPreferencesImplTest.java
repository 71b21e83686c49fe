/*
 * Checks the preferences object through both its getters and the raw SharedPreferences file it
 * writes. Setting a location setting to a value that is not positive removes its key, and the
 * getter then falls back to a default. The environment setter stores its value, but the getter
 * still returns production outside dev mode. clearForLogoff clears the driver and restaurant
 * session values and keeps the device-level ones.
 */
package com.garvotia.android.deliveryhub.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.domain.DeliveryHubEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeliveryHubPreferencesImplTest {

    @Test
    public void nonPositiveValuesRestoreDefaultsAndLogoffKeepsDeviceSettings() {
        DeliveryHubApplication app = (DeliveryHubApplication) RuntimeEnvironment.getApplication();
        DeliveryHubPreferences prefs = app.getPreferences();
        // This is the same file the preferences write to, so the test can see which keys really
        // exist.
        SharedPreferences file = app.getSharedPreferences("com.garvotia.android.deliveryhub.DeliveryHub", Context.MODE_PRIVATE);

        prefs.setSecondsBeforeLocationPing(30);
        prefs.setSecondsToWaitForHighQualityLocationFix(5);
        prefs.setLocationAccuracyThreshold(25);
        assertEquals(30, file.getInt("SECONDS_BEFORE_LOCATION_PING", 0));
        // Zero and -1 both remove the keys, and the getters then return the defaults 60 and 12;
        // the accuracy threshold was not reset and keeps 25.
        prefs.setSecondsBeforeLocationPing(0);
        prefs.setSecondsToWaitForHighQualityLocationFix(-1);
        assertFalse(file.contains("SECONDS_BEFORE_LOCATION_PING"));
        assertEquals(60, prefs.getSecondsBeforeLocationPing());
        assertEquals(12, prefs.getSecondsToWaitForHighQualityLocationFix());
        assertEquals(25, prefs.getLocationAccuracyThreshold());

        prefs.setEnvironment(DeliveryHubEnvironment.qa1);
        // The value is still written: the file holds "qa1" further down, even though the getter
        // reports production.
        assertEquals(DeliveryHubEnvironment.production, prefs.getEnvironment()); // outside dev mode

        prefs.setTrackingLocation(true);
        prefs.setGcmDeviceToken("gcm");
        prefs.setCurrentDriverLatitude(40.5);
        prefs.setSecurityToken("tok");
        prefs.setDriverPhone("5551234");
        prefs.setDriverId(7);
        prefs.setActiveRestaurantId(17);
        prefs.setActiveRestaurantName("Pizza Place");
        prefs.setActiveRestaurantLatitude(40.1);
        prefs.clearForLogoff();

        // The session values are cleared: optionals become empty, numbers become 0 and the
        // restaurant name becomes "".
        assertFalse(prefs.getSecurityToken().isPresent());
        assertFalse(prefs.getDriverPhone().isPresent());
        assertEquals(0, prefs.getDriverId());
        assertEquals(0, prefs.getActiveRestaurantId());
        assertEquals("", prefs.getActiveRestaurantName());
        assertEquals(0, prefs.getActiveRestaurantLatitude(), 0);
        // The tracking flag, GCM token, current latitude, accuracy threshold and stored
        // environment all survive logoff.
        assertTrue(prefs.isTrackingLocation());
        assertEquals("gcm", prefs.getGcmDeviceToken().get());
        assertEquals(40.5, prefs.getCurrentLatitude(), 0);
        assertEquals(25, prefs.getLocationAccuracyThreshold());
        assertEquals("qa1", file.getString("Environment", null));

        prefs.clearGcmDeviceToken();
        assertFalse(prefs.getGcmDeviceToken().isPresent());
    }
}
