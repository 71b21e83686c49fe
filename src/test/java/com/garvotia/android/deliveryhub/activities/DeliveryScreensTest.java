/*
 * Tests the per-delivery screens as a signed-in driver whose deliveries are fetched. Each test
 * opens its activity with Robolectric, taps views through StandIn.click and reads texts, dialogs,
 * toasts and started intents. Status changes and diner messages are checked on the server too, and
 * the map test reads markers and the camera from the map fragment. The helpers open a screen for a
 * delivery id, return its decor view, consume the next started intent, and read and then answer
 * the latest alert dialog.
 */
package com.garvotia.android.deliveryhub.activities;

import static com.garvotia.android.deliveryhub.StandIn.click;
import static com.garvotia.android.deliveryhub.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Order details, contact diner, map, about and tutorial, signed in as driver 1 with the deliveries fetched. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryScreensTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Fetching in setUp fills the DAO, so every screen finds deliveries such as 1003 and 1004.
        standIn = new StandIn().signIn().fetch();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, long deliveryId) {
        // The screens read the delivery to show from the DeliveryId extra.
        return Robolectric.buildActivity(screen, new Intent().putExtra("DeliveryId", deliveryId)).setup().get();
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static Intent next(Activity activity) {
        // Consumes the intent, so each call returns the next one started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The latest dialog's text, after tapping its button (none for 0). */
    private static String dialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The text is read before the click, which may dismiss the dialog.
        String text = text(shadowOf(dialog).getView(), R.id.alert_dialog_subheader);
        if (button != 0) dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return text;
    }

    @Test
    public void orderDetailsShowsADeliveryChangesItsStatusAndOpensNavigationContactAndMap() {
        OrderDetailsActivity details = open(OrderDetailsActivity.class, 1003);
        View screen = screen(details);
        assertEquals("Chidi Okafor", text(screen, R.id.diner_name));
        assertEquals("Leave with doorman", text(screen, R.id.instruction_details));
        assertEquals("Prepaid", text(screen, R.id.payment_amount));
        assertEquals("Cash", text(screen, R.id.tip_type));
        assertEquals("Ready for Delivery", text(screen, R.id.status));

        // The status button reveals the assigned actions; choosing delivering starts the status
        // change.
        click(screen, R.id.status_btn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.assigned_action_items).getVisibility());
        click(screen, R.id.assigned_to_delivering_btn);
        // The test expects the tapped button's first child to show at once, before the server
        // replies.
        assertEquals(View.VISIBLE, ((RelativeLayout) screen.findViewById(R.id.assigned_to_delivering_btn)).getChildAt(0).getVisibility());
        // The server and the DAO must both hold OutForDelivery before the screen is checked.
        standIn.awaitStatus(1003, "OutForDelivery");
        // The screen refreshes on the location reply, so its texts change only after this.
        standIn.locationReply();
        assertEquals("En Route", text(screen, R.id.status));
        assertEquals("Sent Out", text(screen, R.id.sent_out_delivered_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.action_items).getVisibility());

        click(screen, R.id.diner_details);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.directions).getVisibility());
        int[] modes = {R.id.directions_delivery_method_car_btn, R.id.directions_delivery_method_bike_btn, R.id.directions_delivery_method_walk_btn};
        // "dbw".charAt(i) pairs car, bike and walk with d, b and w; for example, the bike button,
        // i = 1, yields mode=b.
        for (int i = 0; i < 3; i++) {
            click(screen, modes[i]);
            Intent navigation = next(details);
            assertEquals(Intent.ACTION_VIEW, navigation.getAction());
            assertEquals("google.navigation:q=600+W+Grand+Ave&mode=" + "dbw".charAt(i), navigation.getDataString());
        }
        click(screen, R.id.contact_btn);
        Intent contact = next(details);
        assertEquals(ContactDinerActivity.class.getName(), contact.getComponent().getClassName());
        // The contact screen gets the same delivery id.
        assertEquals(1003, contact.getLongExtra("DeliveryId", 0));
        click(screen, R.id.map_btn);
        // Opening the map intent confirms that it names an openable activity carrying the id.
        assertEquals(1003, StandIn.<DeliveryMapActivity>open(next(details)).getIntent().getLongExtra("DeliveryId", 0));
    }

    @Test
    public void contactDinerCallsTextsAndSendsAnAutomatedMessage() throws Exception {
        ContactDinerActivity contact = open(ContactDinerActivity.class, 1004);
        View screen = screen(contact);
        // Calling asks first: the dialog shows the formatted number, and its positive button
        // places the ACTION_CALL.
        click(screen, R.id.btn_call);
        assertEquals(PhoneNumberUtils.formatNumber("3125550204"), dialog(DialogInterface.BUTTON_POSITIVE));
        Intent call = next(contact);
        assertEquals(Intent.ACTION_CALL + " tel:3125550204", call.getAction() + " " + call.getDataString());
        click(screen, R.id.btn_text);
        assertEquals("smsto:3125550204", next(contact).getDataString());

        // Running late fills the message box with the canned text.
        click(screen, R.id.btn_running_late);
        assertEquals(contact.getString(R.string.running_late_text), text(screen, R.id.message));
        new StandIn().stop(); // the client now points at a server that is gone
        // The send fails against the stopped server; the wait covers the asynchronous request and
        // checks the error dialog's text without tapping a button.
        click(screen, R.id.btn_send_message);
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && contact.getString(R.string.text_message_error).equals(dialog(0)));

        // Repointing at the live server lets the second send succeed, which finishes the screen
        // with a success toast.
        standIn.app.getClient().setServiceUri(standIn.server.getServiceUrl());
        click(screen, R.id.btn_send_message);
        StandIn.idleUntil(contact::isFinishing);
        assertEquals(contact.getString(R.string.text_message_success), ShadowToast.getTextOfLatestToast());
        // The server records the message with type LATE.
        assertEquals("LATE", standIn.server.getMessages(1004).get(0).msgType());
    }

    @Test
    public void mapPinsTheRestaurantAndDeliveriesAndItsMenuMovesTheCamera() {
        // With no DeliveryId extra, the test expects two pins: the restaurant first, then one
        // delivery.
        DeliveryMapActivity mapScreen = Robolectric.buildActivity(DeliveryMapActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        GoogleMap map = ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> pins = map.getMarkers();
        assertEquals(2, pins.size());
        assertEquals("Harbor Street Kitchen", pins.get(0).getTitle());
        assertEquals(R.drawable.icon_mapmarker_restaurant, pins.get(0).getIconResourceId());
        assertEquals("Dana Whitfield", pins.get(1).getTitle());
        // No driver position is stored yet, hence the unavailable toast.
        assertEquals("Your current location is unavailable.", ShadowToast.getTextOfLatestToast());

        // A marker tap centres the camera on the pin at zoom 16 and opens its info window, with
        // the address as the snippet.
        map.clickMarker(pins.get(1));
        assertEquals(pins.get(1).getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals("120 E Ohio St Unit 9", text(map.getInfoWindowView(), R.id.snippet));
        // Tapping the info window opens that delivery's details.
        map.clickInfoWindow();
        assertEquals(1004, next(mapScreen).getLongExtra("DeliveryId", 0));

        // The driver position comes from preferences; the current_location item centres on it at
        // zoom 16.
        standIn.app.getPreferences().setCurrentDriverLatitude(41.9);
        standIn.app.getPreferences().setCurrentDriverLongitude(-87.63);
        StandIn.menu(mapScreen, R.id.current_location);
        assertEquals(41.9, map.getCameraPosition().target.latitude, 1e-5);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        // The expected target latitude is the midpoint of the southernmost and northernmost of the
        // three points, which is what a bounds fit gives.
        StandIn.menu(mapScreen, R.id.all_deliveries);
        // Restaurant, driver and delivery span more than 300 m: the camera fits them all.
        assertEquals((41.889 + 41.9) / 2, map.getCameraPosition().target.latitude, 1e-5);
        assertTrue(map.getCameraPosition().zoom < 16);
    }

    @Test
    public void aboutShowsTheRestaurantPhonesAndVersionAndCallsTheRestaurant() {
        // Stored so the driver phone field has a number to format.
        standIn.app.getPreferences().setDriverPhone(StandIn.PHONE);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View screen = screen(about);
        assertEquals("Harbor Street Kitchen", text(screen, R.id.restaurantName));
        assertEquals(PhoneNumberUtils.formatNumber("3125550100"), text(screen, R.id.restaurantPhone));
        // The customer-service number is shown unformatted, unlike the others.
        assertEquals("8005550100", text(screen, R.id.aboutCsPhone));
        assertEquals(PhoneNumberUtils.formatNumber(StandIn.PHONE), text(screen, R.id.driverPhone));
        assertTrue(text(screen, R.id.versionLabel).startsWith("Version: 1.0"));

        // The same confirm-then-call flow as contact diner, with the restaurant's number.
        click(screen, R.id.restaurantPhone);
        assertEquals(PhoneNumberUtils.formatNumber("3125550100"), dialog(DialogInterface.BUTTON_POSITIVE));
        assertEquals("tel:3125550100", next(about).getDataString());
    }

    @Test
    public void tutorialPagesOneToFourAndCloses() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View screen = screen(tutorial);
        // Page 1 hides back; three next taps reach page 4, which hides next.
        assertEquals("1 of 4", text(screen, R.id.view_label));
        assertEquals(View.GONE, screen.findViewById(R.id.back_btn).getVisibility());
        for (int page = 2; page <= 4; page++) {
            click(screen, R.id.next_btn);
            assertEquals(page + " of 4", text(screen, R.id.view_label));
        }
        assertEquals(View.GONE, screen.findViewById(R.id.next_btn).getVisibility());
        // Back and next move one page each, and then close finishes the activity.
        click(screen, R.id.back_btn);
        assertEquals("3 of 4", text(screen, R.id.view_label));
        click(screen, R.id.next_btn);
        click(screen, R.id.close_btn);
        assertTrue(tutorial.isFinishing());
    }
}
