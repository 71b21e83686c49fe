/*
 * Runs each job built by TaskFactory through the application's client against the server held by
 * StandIn. The jobs are authenticate, PIN reset, fetch, status update, location report, diner
 * message and device info. Each test then checks the server's state together with the app's
 * preferences, DAO, started services and broadcasts. Errors from every run go into one list, so a
 * test can require none or exactly one of a given type. Each test builds a new StandIn and stops
 * it afterwards.
 */
package com.garvotia.android.deliveryhub.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garvotia.android.client.service.ErrorDetails;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.client.service.response.NoContentResponse;
import com.garvotia.android.deliveryhub.StandIn;
import com.garvotia.android.deliveryhub.client.domain.schema.DinerMessageType;
import com.garvotia.android.deliveryhub.client.domain.schema.SimpleDelivery;
import com.garvotia.android.deliveryhub.client.service.ErrorDetailsImpl;
import com.garvotia.android.deliveryhub.client.service.ErrorType;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.location.ScheduleNextLocationUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Each network job from its TaskFactory method, through the client, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    private StandIn standIn;
    private TaskFactory tasks;
    private final List<ErrorDetails> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        tasks = standIn.app.getTaskFactory();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Hands the task to StandIn.finish with the shared error list as its error callback.
     */
    private void run(AbstractDeliveryHubTask<?> task) {
        StandIn.finish(task, errors::add);
    }

    /**
     * Fails unless exactly one error was collected, then casts it to ErrorDetailsImpl to read its
     * type.
     */
    private ErrorType onlyErrorType() {
        assertEquals(1, errors.size());
        return ((ErrorDetailsImpl) errors.get(0)).getErrorType();
    }

    @Test
    public void authenticateStoresTokenDriverAndRestaurant() {
        standIn.signIn();
        DeliveryHubPreferences preferences = standIn.app.getPreferences();
        // The token saved by sign-in must be one that the server maps to a driver.
        assertNotNull(standIn.server.getState().driverForToken(preferences.getSecurityToken().get()));
        assertEquals(StandIn.DRIVER_ID, preferences.getDriverId());
        // The expected restaurant values come from the server's loaded data.
        assertEquals(301, preferences.getActiveRestaurantId());
        assertEquals("Harbor Street Kitchen", preferences.getActiveRestaurantName());
        assertEquals(41.889, preferences.getActiveRestaurantLatitude(), 1e-5);
    }

    @Test
    public void wrongPinReachesTheErrorHandler() {
        // PIN "9999" is answered as unauthorized, and no token is stored.
        run(tasks.makeAuthenticateTask(standIn.app, StandIn.PHONE, "9999"));
        assertEquals(ErrorType.UNAUTHORIZED_ACTION_ERROR, onlyErrorType());
        assertFalse(standIn.app.getPreferences().getSecurityToken().isPresent());
    }

    @Test
    public void pinResetGivesNoContentAndUnknownPhoneAnError() {
        List<NoContentResponse> received = new ArrayList<>();
        // The handler is registered with the application's registry and receives the 204 response.
        // The failed reset below does not reach it, so its count stays at 1.
        ResponseHandler<NoContentResponse> handler = new ResponseHandler<NoContentResponse>() {
            @Override
            public void responseReceived(NoContentResponse response) {
                received.add(response);
            }
        };
        standIn.app.getHandlerRegistry().register(handler);
        run(tasks.makePinResetRequest(standIn.app, StandIn.PHONE));
        assertEquals(1, received.size());
        assertEquals(204, received.get(0).getResponseCode());
        assertTrue(errors.isEmpty());

        // A phone number the server does not know gives a SERVER_ERROR.
        run(tasks.makePinResetRequest(standIn.app, "3125550999"));
        assertEquals(1, received.size());
        assertEquals(ErrorType.SERVER_ERROR, onlyErrorType());
    }

    @Test
    public void fetchDeliveriesFillsTheDaoAndAdvancesTheChangeId() {
        standIn.signIn();
        run(tasks.makeFetchDeliveriesTask(standIn.app));
        // The server's data gives six deliveries, two of them unassigned. The client then holds
        // the server's change id.
        assertEquals(6, standIn.app.getDeliveryDao().retrieveAll().size());
        assertEquals(2, standIn.app.getDeliveryDao().retrieveUnassignedDeliveries().size());
        assertEquals(standIn.server.getChangeId(), standIn.app.getClient().getChangeId());
    }

    @Test
    public void statusUpdateLeavesServerAndDaoAgreeing() {
        standIn.signIn();
        run(tasks.makeFetchDeliveriesTask(standIn.app));
        // The status update carries no driver id, yet the server records the signed-in driver. The
        // DAO then counts two assigned deliveries for that driver.
        run(tasks.makeUpdateDeliveryTask(standIn.app, new SimpleDelivery(1001L, null, "Assigned")));
        assertTrue(errors.isEmpty());
        assertEquals("Assigned", standIn.server.getDelivery(1001).get().status());
        assertEquals(Long.valueOf(StandIn.DRIVER_ID), standIn.server.getDelivery(1001).get().driverId());
        assertEquals("Assigned", standIn.app.getDeliveryDao().getDelivery(1001L).getStatus());
        assertEquals(2, standIn.app.getDeliveryDao().retrieveAssignedDeliveries(StandIn.DRIVER_ID).size());
    }

    @Test
    public void locationReportSchedulesTheNextOneAndRecordsTheTime() {
        standIn.signIn();
        // The report stores the location on the server, starts ScheduleNextLocationUpdateService
        // and sets the application's last update time.
        run(tasks.makeLocationReportTask(standIn.app, StandIn.fix(8), 3));
        assertEquals(StandIn.FIX_LATITUDE, standIn.server.getLastLocation(StandIn.DRIVER_ID).get().lat(), 1e-9);
        Intent started = shadowOf(standIn.app).getNextStartedService();
        assertEquals(ScheduleNextLocationUpdateService.class.getName(), started.getComponent().getClassName());
        assertNotNull(standIn.app.getLastUpdate());
    }

    @Test
    public void dinerMessageIsRecordedForItsDelivery() {
        standIn.signIn();
        // The server records the message under delivery 1004 with the type LATE.
        run(tasks.makeDinerCommunicationTask(standIn.app, 1004, StandIn.DRIVER_ID, DinerMessageType.LATE));
        assertTrue(errors.isEmpty());
        assertEquals("LATE", standIn.server.getMessages(1004).get(0).msgType());
    }

    @Test
    public void deviceInfoAnnouncesANewerVersionOnly() throws Exception {
        // The listener is registered before sign-in so that the broadcast is caught.
        List<Intent> updates = standIn.listenFor("updateAvailableIntent");
        standIn.signIn();
        run(tasks.makeDeviceInfoTask(standIn.app, "device-token-1"));
        assertEquals("device-token-1", standIn.server.getDeviceInfo(StandIn.DRIVER_ID).get().deviceToken());
        assertEquals(1, updates.size());
        assertEquals(standIn.server.getState().getAppVersion().notice(), updates.get(0).getStringExtra("UpdateNotice"));
        // The default of true means a false result shows the extra was present and set to false.
        assertFalse(updates.get(0).getBooleanExtra("UpdateRequired", true));
        // The first StandIn is stopped before a second one is built from altered data.
        standIn.stop();

        // The same data file is loaded with the Newest version set to 1.0 instead of 1.1. No
        // second update broadcast is then counted.
        String current = new String(StandIn.class.getResourceAsStream("/deliveryhub-data.xml").readAllBytes(),
                StandardCharsets.UTF_8).replace("Newest=\"1.1\"", "Newest=\"1.0\"");
        standIn = new StandIn(new ByteArrayInputStream(current.getBytes(StandardCharsets.UTF_8))).signIn();
        run(tasks.makeDeviceInfoTask(standIn.app, "device-token-1"));
        assertTrue(errors.isEmpty());
        assertEquals(1, updates.size());
    }

    @Test
    public void unknownTokenSendsTheDeauthenticateBroadcast() {
        List<Intent> deauthenticate = standIn.listenFor("deauthenticateIntent");
        // A token the server never issued makes the fetch fail as unauthorized. It sends one
        // deauthenticate broadcast and leaves the DAO empty.
        standIn.app.getPreferences().setSecurityToken("not-issued-here");
        run(tasks.makeFetchDeliveriesTask(standIn.app));
        assertEquals(ErrorType.UNAUTHORIZED_ACTION_ERROR, onlyErrorType());
        assertEquals(1, deauthenticate.size());
        assertTrue(standIn.app.getDeliveryDao().retrieveAll().isEmpty());
    }
}
