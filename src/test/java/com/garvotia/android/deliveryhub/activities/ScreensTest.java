/*
 * Exercises the app's smaller screens one at a time under Robolectric: the secret settings list,
 * the optional and required forms of the update notice, the stored-data viewer, the splash delay
 * and the GPS prompt. Each test builds its activity, drives it through clicks or intent extras,
 * and checks text, result codes, started intents, or the preferences and client held by
 * DeliveryHubApplication. The application, its preferences and its client all come from the
 * Robolectric application, so values a test writes there are what the activity reads.
 */
package com.garvotia.android.deliveryhub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.domain.DeliveryHubEnvironment;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * These are read once per test instance from the Robolectric application that the screens
     * under test also use.
     */
    private final DeliveryHubApplication app = (DeliveryHubApplication) RuntimeEnvironment.getApplication();
    private final DeliveryHubPreferences preferences = app.getPreferences();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private UpdateAvailableActivity updateScreen(Intent extras) {
        // setClass changes the caller's Intent and returns it, so the extras already put on it
        // travel with the launch.
        return Robolectric.buildActivity(UpdateAvailableActivity.class,
                extras.setClass(app, UpdateAvailableActivity.class)).setup().get();
    }

    @Test
    public void secretSettingsListsPreferencesSwitchesTheUrlAndClears() {
        preferences.setActiveRestaurantName("Pizza Place");
        preferences.setSecurityToken("token");
        app.getClient().setChangeId(42);
        SecretSettingsActivity activity = Robolectric.setupActivity(SecretSettingsActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.secret_settings_preferences);
        // The list holds four entries, and the first is "Restaurant: " followed by the stored
        // restaurant name.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Restaurant: Pizza Place", list.getAdapter().getItem(0));
        assertEquals(DeliveryHubEnvironment.production.getServiceUrl(), text(activity, R.id.secret_settings_services_url_text));

        activity.findViewById(R.id.secret_settings_services_choose_from_list).performClick();
        // qa1 is picked by its ordinal, so the dialog must list the environments in enum order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(DeliveryHubEnvironment.qa1.ordinal());
        assertEquals(DeliveryHubEnvironment.qa1.getServiceUrl(), text(activity, R.id.secret_settings_services_url_text));
        // Switching the environment resets the client's change id to -1 and removes the stored
        // security token.
        assertEquals(-1, app.getClient().getChangeId());
        assertFalse(preferences.getSecurityToken().isPresent());

        preferences.setDriverPhone("3125551234");
        activity.findViewById(R.id.secret_settings_clear_settings).performClick();
        // Clear settings also removes the driver phone that was stored after the activity opened.
        assertFalse(preferences.getDriverPhone().isPresent());
        activity.findViewById(R.id.secret_settings_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateNoticeShowsAndSkipClosesIt() {
        // Only the notice extra is set, so the optional form shows the message, and Skip finishes
        // with RESULT_CANCELED.
        UpdateAvailableActivity activity = updateScreen(new Intent().putExtra(UpdateAvailableActivity.UPDATE_NOTICE_EXTRA, "Faster maps"));
        assertEquals("Faster maps", text(activity, R.id.update_message_text));
        activity.findViewById(R.id.skip_update_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void requiredUpdateAnswersOk() {
        UpdateAvailableActivity activity = updateScreen(new Intent().putExtra(UpdateAvailableActivity.UPDATE_REQUIRED_EXTRA, true));
        // With UPDATE_REQUIRED_EXTRA the message is hidden, the title and button switch to the
        // required strings, and the same button answers RESULT_OK instead of cancelling.
        assertEquals(View.GONE, activity.findViewById(R.id.update_message_text).getVisibility());
        assertEquals(app.getString(R.string.update_required_title), text(activity, R.id.update_title));
        assertEquals(app.getString(R.string.update_required_exit_button_text), text(activity, R.id.skip_update_btn));
        activity.findViewById(R.id.skip_update_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void viewDataListsStoredDeliveries() {
        Delivery delivery = new Delivery();
        delivery.setId(11L);
        delivery.setDinerName("Ann Lee");
        delivery.setCash(true);
        // The delivery is saved through the application's DAO before the screen starts, so the
        // screen lists it when it is created.
        app.getDeliveryDao().save(delivery);
        ViewDataActivity activity = Robolectric.setupActivity(ViewDataActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Each column shows the field's string form: the id 11 as "11" and the cash flag as
        // "true".
        assertEquals("11", ((TextView) row.findViewById(R.id.id)).getText().toString());
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.dinerName)).getText().toString());
        assertEquals("true", ((TextView) row.findViewById(R.id.cash)).getText().toString());
        app.getDeliveryDao().close();
    }

    @Test
    public void splashRecreatedWithinItsDelayStartsTheNextScreenOnce() {
        // The activity is recreated before its splash delay has elapsed.
        Robolectric.buildActivity(WelcomeActivity.class).setup().recreate();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Two seconds of looper time must have produced exactly one start of
        // AuthenticationActivity; a second start from the recreated instance would show up here
        // instead of null.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void enableGpsOpensTheLocationSettings() {
        EnableGpsActivity activity = Robolectric.setupActivity(EnableGpsActivity.class);
        activity.findViewById(R.id.enable_gps_btn).performClick();
        // The button opens the system location settings and finishes the screen without RESULT_OK.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
