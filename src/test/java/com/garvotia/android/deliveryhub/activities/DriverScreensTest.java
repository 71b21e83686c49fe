/*
 * Drives DriverActivity under Robolectric through its restaurant, deliveries and history pages,
 * each a fragment read out of the activity by field name through reflection. setUp signs in with
 * StandIn, builds the activity, waits for its fetch and then triggers a location reply, and every
 * test relies on that before it reads rows. Helpers turn a page's ExpandableListView into row
 * texts and walk the expand, Status and status-button sequence. After each status change a test
 * waits for the server to record it and triggers another location reply, because rows only move
 * between pages on a reply.
 */
package com.garvotia.android.deliveryhub.activities;

import static com.garvotia.android.deliveryhub.StandIn.click;
import static com.garvotia.android.deliveryhub.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.StandIn;
import com.garvotia.android.deliveryhub.fragments.DHDeliveriesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** DriverActivity's three pages against the server stand-in, signed in as driver 1. */
@RunWith(RobolectricTestRunner.class)
public class DriverScreensTest {
    /**
     * These are field names inside DriverActivity, not fragment tags, because page() reads them
     * reflectively; renaming those fields breaks every test.
     */
    private static final String RESTAURANT = "restaurantFragment", DELIVERIES = "deliveriesFragment", HISTORY = "historyFragment";
    private StandIn standIn;
    private DriverActivity driver;

    @Before
    public void setUp() throws Exception {
        // signIn returns the same StandIn, and it is chained here so the driver is signed in
        // before the activity is built and starts its own fetch.
        standIn = new StandIn().signIn();
        driver = Robolectric.buildActivity(DriverActivity.class).setup().get();
        // The screen's own fetch fills the DAO; the pages fill on the next location reply.
        standIn.awaitFetch();
        standIn.locationReply();
    }

    @After
    public void tearDown() {
        // Each setUp creates a new StandIn, so stopping it here keeps one test's server from
        // answering the next.
        standIn.stop();
    }

    /**
     * Returns the root view of the fragment held in the named DriverActivity field; getView is
     * null until that fragment has created its view.
     */
    private View page(String name) {
        return ((Fragment) ReflectionHelpers.getField(driver, name)).getView();
    }

    /** Each row's diner, or the header's text. */
    private List<String> rows(String name) {
        ExpandableListView list = (ExpandableListView) page(name).findViewById(R.id.list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group view is built from the adapter with no convertView, so it shows the
            // adapter's current data rather than what is laid out on screen.
            View row = adapter.getGroupView(i, false, null, list);
            // Header rows have no listItemName and carry the count text instead, so headers and
            // diners come out mixed in adapter order; one assigned and two open orders give five
            // entries.
            rows.add(text(row, row.findViewById(R.id.listItemName) != null ? R.id.listItemName : R.id.my_orders_count));
        }
        return rows;
    }

    /** Expands the diner's row, taps Status, then the status button, which shows its spinner. */
    private void tapStatus(String name, String diner, int button) {
        ExpandableListView list = (ExpandableListView) page(name).findViewById(R.id.list);
        // The diner must appear in the page's current rows, since indexOf otherwise gives -1 as
        // the group.
        int group = rows(name).indexOf(diner);
        list.expandGroup(group);
        // The panel is the group's single child, fetched straight from the adapter, and the clicks
        // below go to this view rather than to one attached to the list.
        View panel = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
        click(panel, R.id.btnStatus);
        RelativeLayout statusButton = (RelativeLayout) panel.findViewById(button);
        // Tapping Status must first reveal the container that holds the status buttons, which the
        // parent's visibility shows.
        assertEquals(View.VISIBLE, ((View) statusButton.getParent()).getVisibility());
        click(panel, button);
        // The button's first child is its spinner, and it becomes visible once the button is
        // tapped.
        assertEquals(View.VISIBLE, statusButton.getChildAt(0).getVisibility());
    }

    private Intent menu(int item) {
        StandIn.menu(driver, item);
        // Each call takes the next recorded start, so it returns null if the menu item started
        // nothing.
        return shadowOf(driver).getNextStartedActivity();
    }

    @Test
    public void pagesShowTheServersDeliveriesAndTheMenuOpensAboutAndTutorial() {
        // Each header counts the diner rows under it: one assigned to the driver, then two that
        // are open.
        assertEquals(List.of("1 Order Assigned to You", "Chidi Okafor", "2 Orders Up for Grabs", "Ada Byrne", "Bo Lindqvist"),
                rows(RESTAURANT));
        // delivery_count matches the number of orders on the way, both here and after a send-out
        // later.
        assertEquals("1", text(page(RESTAURANT), R.id.delivery_count));
        assertEquals(List.of("1 Order On The Way", "Dana Whitfield"), rows(DELIVERIES));
        assertEquals(List.of("Farah Haddad", "Emil Novak"), rows(HISTORY));

        ViewPager pager = (ViewPager) driver.findViewById(R.id.pager);
        // The pager opens on deliveries at index 1, between restaurant at 0 and history at 2.
        assertEquals(1, pager.getCurrentItem());
        click(page(DELIVERIES), R.id.btn_history);
        assertEquals(2, pager.getCurrentItem());
        // History's button leads back to deliveries, and restaurant is reached from there, so each
        // button moves the pager to its matching index.
        click(page(HISTORY), R.id.btn_deliveries);
        click(page(DELIVERIES), R.id.btn_restaurant);
        assertEquals(0, pager.getCurrentItem());
        click(page(RESTAURANT), R.id.btn_deliveries);
        assertEquals(1, pager.getCurrentItem());

        // The menu item named mnuSettings opens AboutActivity.
        assertEquals(AboutActivity.class.getName(), menu(R.id.mnuSettings).getComponent().getClassName());
        assertEquals(TutorialActivity.class.getName(), menu(R.id.mnuTutorial).getComponent().getClassName());
    }

    @Test
    public void rowsMarkTheTimeOfDayWhateverTheLocale() {
        Locale before = Locale.getDefault();
        // Under a Korean default locale, AM and PM are written differently from English, yet
        // exactly one of am_text and pm_text must be visible.
        Locale.setDefault(Locale.KOREA);
        try {
            for (String name : new String[] {RESTAURANT, HISTORY}) {
                ExpandableListView list = (ExpandableListView) page(name).findViewById(R.id.list);
                // Group 1 is the first diner row on the restaurant page, after its header, and the
                // second delivery on history, which has no header.
                View row = list.getExpandableListAdapter().getGroupView(1, false, null, list);
                assertNotEquals(name, row.findViewById(R.id.am_text).getVisibility(), row.findViewById(R.id.pm_text).getVisibility());
            }
        } finally {
            // The locale is restored in finally so that a failed assertion cannot leak it into
            // later tests in the same JVM.
            Locale.setDefault(before);
        }
    }

    @Test
    public void restaurantPageAssignsUnassignsAndSendsOut() {
        tapStatus(RESTAURANT, "Ada Byrne", R.id.unassigned_to_assign_btn);
        standIn.awaitStatus(1001, "Assigned");
        // The tap only sends the update, and the list keeps its old grouping until the next
        // location reply, as the unchanged header shows.
        assertEquals("2 Orders Up for Grabs", rows(RESTAURANT).get(2));
        standIn.locationReply();
        // After the reply, the newly assigned diner joins the assigned group below the one already
        // there, and both headers recount.
        assertEquals(List.of("2 Orders Assigned to You", "Chidi Okafor", "Ada Byrne", "1 Order Up for Grabs", "Bo Lindqvist"),
                rows(RESTAURANT));

        // Unassigning and sending out are sent one after the other before a single reply, and the
        // final rows show that both took effect.
        tapStatus(RESTAURANT, "Ada Byrne", R.id.assigned_to_unassign_btn);
        standIn.awaitStatus(1001, "Unassigned");
        tapStatus(RESTAURANT, "Chidi Okafor", R.id.assigned_to_delivering_btn);
        standIn.awaitStatus(1003, "OutForDelivery");
        standIn.locationReply();
        assertEquals(List.of("2 Orders Up for Grabs", "Ada Byrne", "Bo Lindqvist"), rows(RESTAURANT));
        // The count follows the two orders now on the way.
        assertEquals("2", text(page(RESTAURANT), R.id.delivery_count));
        assertEquals(List.of("2 Orders On The Way", "Dana Whitfield", "Chidi Okafor"), rows(DELIVERIES));
    }

    /** Taps Can't Deliver on the diner's row and shows the confirmation it starts. */
    private UndeliverableActivity confirmUndeliverable(String diner) {
        tapStatus(DELIVERIES, diner, R.id.out_for_delivery_to_undeliverable_btn);
        // The Can't Deliver tap starts an UndeliverableActivity, and StandIn.open builds it from
        // that intent so the test can drive its buttons.
        return StandIn.open(shadowOf(driver).getNextStartedActivity());
    }

    @Test
    public void myDeliveriesMarksDeliveredAndUndeliverableAfterConfirming() {
        // The server's state is changed directly, without the UI, so the pages see it only after
        // this location reply.
        standIn.server.getState().updateDelivery(StandIn.DRIVER_ID, 1003, "OutForDelivery");
        standIn.locationReply();
        assertEquals(List.of("2 Orders On The Way", "Dana Whitfield", "Chidi Okafor"), rows(DELIVERIES));

        tapStatus(DELIVERIES, "Dana Whitfield", R.id.out_for_delivery_to_delivered_btn);
        // Opening a row centres the page's map on that delivery.
        MapView map = ReflectionHelpers.getField(ReflectionHelpers.getField(driver, DELIVERIES), "mapView");
        // The expected latitude and zoom are those of the opened row's delivery as StandIn serves
        // it; the camera moves when the row opens, before any reply.
        assertEquals(41.8926, map.getMap().getCameraPosition().target.latitude, 1e-9);
        assertEquals(16, map.getMap().getCameraPosition().zoom, 0);
        standIn.awaitStatus(1004, "Delivered");

        UndeliverableActivity confirm = confirmUndeliverable("Chidi Okafor");
        assertEquals("Calling Chidi Okafor again?", text(confirm.getWindow().getDecorView(), R.id.call_customer_text));
        // Backing out answers CANCEL_UNDELIVERABLE, and handing that result to the driver screen
        // must leave the server's status unchanged.
        confirm.onBackPressed();
        assertEquals(DHDeliveriesFragment.CANCEL_UNDELIVERABLE, shadowOf(confirm).getResultCode());
        // Robolectric does not pass results between activities by itself, so the test delivers the
        // confirmation's result to DriverActivity.
        shadowOf(driver).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);
        assertEquals("OutForDelivery", standIn.server.getDelivery(1003).get().status());

        confirm = confirmUndeliverable("Chidi Okafor");
        click(confirm.getWindow().getDecorView(), R.id.btn_undeliverable);
        // Confirming sets a result intent, which is passed along here, unlike the cancel case
        // above, which passed null.
        shadowOf(driver).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        standIn.awaitStatus(1003, "Undeliverable");
        standIn.locationReply();
        // Both the delivered order and the undeliverable one leave deliveries and are appended to
        // history in the order they were resolved.
        assertEquals(List.of(), rows(DELIVERIES));
        assertEquals(List.of("Farah Haddad", "Emil Novak", "Dana Whitfield", "Chidi Okafor"), rows(HISTORY));
    }

    @Test
    public void historyReopensADelivery() {
        tapStatus(HISTORY, "Emil Novak", R.id.delivered_to_delivering_btn);
        standIn.awaitStatus(1005, "OutForDelivery");
        standIn.locationReply();
        // Reopening sends OutForDelivery, and after the reply the reopened order leaves history
        // and leads the deliveries list.
        assertEquals(List.of("Farah Haddad"), rows(HISTORY));
        assertEquals(List.of("2 Orders On The Way", "Emil Novak", "Dana Whitfield"), rows(DELIVERIES));
    }
}
