/*
 * Sends DriverDeliveries requests through the application's client to a LoopbackServer and applies
 * each answer with GenericUpdateResponseHandler. It then checks the DAO rows, the client's change
 * id, the stored communication settings and the change-id header on each request. The three
 * fetches must run in order: a full update, then a partial one whose RefChangeId equals the
 * client's change id, then one whose RefChangeId is behind it and is therefore ignored.
 */
package com.garvotia.android.deliveryhub.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.LoopbackServer;
import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DriverDeliveriesRequest;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sends the fetch-deliveries request as DriverDeliveriesTask does, with the handler it builds. */
@RunWith(RobolectricTestRunner.class)
public class GenericUpdateResponseHandlerTest {
    /**
     * Collects every error callback; the test ends by requiring that none arrived.
     */
    private final List<Object> errors = new ArrayList<>();

    /**
     * Wraps the given lists in a body with fixed communication values of 30, 5 and 25; the root
     * carries no namespace attribute.
     */
    private static String response(long changeId, long refChangeId, String lists) {
        return "<DriverDeliveriesResp><CommunicationParameters><SleepTime>30</SleepTime><AcquireTime>5</AcquireTime>"
                + "<MaxError>25</MaxError></CommunicationParameters><DataUpdate ChangeId=\"" + changeId + "\" RefChangeId=\""
                + refChangeId + "\">" + lists + "</DataUpdate></DriverDeliveriesResp>";
    }

    /**
     * Renders each stored row as id:status:driverId, so a missing driver prints as "null".
     */
    private String stored(DeliveryDao dao) {
        StringBuilder sb = new StringBuilder();
        for (Delivery d : dao.retrieveAll()) {
            sb.append(d.getId()).append(':').append(d.getStatus()).append(':').append(d.getDriverId()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Builds a new handler for each request so the caller can inspect that handler's response. The
     * answer is queued on the server before sending, and the assertions made after this returns
     * depend on the send having completed.
     */
    private GenericUpdateResponseHandler fetch(LoopbackServer server, String body) {
        DeliveryHubApplication app = (DeliveryHubApplication) RuntimeEnvironment.getApplication();
        GenericUpdateResponseHandler handler = new GenericUpdateResponseHandler(app.getClient(), app.getPreferences(), app.getDeliveryDao());
        server.answer(200, body);
        app.getClient().send(new DriverDeliveriesRequest(), handler, errors::add);
        return handler;
    }

    @Test
    public void appliesFullThenPartialUpdateAndIgnoresAStaleOne() throws Exception {
        DeliveryHubApplication app = (DeliveryHubApplication) RuntimeEnvironment.getApplication();
        DeliveryHubClient client = app.getClient();
        DeliveryHubPreferences prefs = app.getPreferences();
        DeliveryDao dao = app.getDeliveryDao();
        // Row 99 is missing from the stored rows after the full update, which shows that the full
        // list wipes earlier rows.
        Delivery old = new Delivery();
        old.setId(99L);
        dao.save(old);
        try (LoopbackServer server = new LoopbackServer()) {
            client.setServiceUri(server.url());

            fetch(server, response(5, -1, "<DeliveryUpdateList UpdateType=\"full\"><Delivery DeliveryId=\"1\" Status=\"Unassigned\"/>"
                    + "<Delivery DeliveryId=\"2\" Status=\"Assigned\" DriverId=\"7\" DeliveryEstimateDateTime=\"2000\"/></DeliveryUpdateList>"));
            // The first request sends a change id of -1, and the body's RefChangeId of -1 matches
            // it, so the full list is applied.
            assertEquals("-1", server.last().headers.getFirst(DeliveryHubClient.HEADER_CHANGE_ID));
            assertEquals("1:Unassigned:null 2:Assigned:7", stored(dao));
            // The change id moves to the response's ChangeId, and the communication values are
            // copied into the preferences.
            assertEquals(5, client.getChangeId());
            assertEquals(30, prefs.getSecondsBeforeLocationPing());
            assertEquals(5, prefs.getSecondsToWaitForHighQualityLocationFix());
            assertEquals(25, prefs.getLocationAccuracyThreshold());

            fetch(server, response(6, 5, "<DeliveryUpdateList UpdateType=\"update\">"
                    + "<SimpleDeliveryUpdate DeliveryId=\"1\" DriverId=\"7\" Status=\"OutForDelivery\"/>"
                    + "<Delivery DeliveryId=\"3\" Status=\"Unassigned\" DeliveryEstimateDateTime=\"3000\"/></DeliveryUpdateList>"
                    + "<DeliveryUpdateList UpdateType=\"delete\"><SimpleDeliveryUpdate DeliveryId=\"2\"/></DeliveryUpdateList>"));
            // The client now sends 5, which matches the RefChangeId. So delivery 1 becomes
            // OutForDelivery for driver 7, delivery 3 is added and delivery 2 is deleted.
            assertEquals("5", server.last().headers.getFirst(DeliveryHubClient.HEADER_CHANGE_ID));
            assertEquals("1:OutForDelivery:7 3:Unassigned:null", stored(dao));
            assertEquals(6, client.getChangeId());

            // A value different from the 30 in every body shows whether the stale response writes
            // its communication values.
            prefs.setSecondsBeforeLocationPing(45);
            // The RefChangeId of 5 is behind the client's 6. The handler still keeps the response,
            // but it changes neither the rows, the change id nor the ping setting.
            GenericUpdateResponseHandler stale = fetch(server, response(9, 5,
                    "<DeliveryUpdateList UpdateType=\"full\"><Delivery DeliveryId=\"4\" Status=\"Unassigned\"/></DeliveryUpdateList>"));
            assertNotNull(stale.getResponse());
            assertEquals("1:OutForDelivery:7 3:Unassigned:null", stored(dao));
            assertEquals(6, client.getChangeId());
            assertEquals(45, prefs.getSecondsBeforeLocationPing());
        }
        assertEquals(0, errors.size());
    }
}
