/*
 * Sends requests through DeliveryHubClient to a LoopbackServer and captures what arrives through
 * the two callbacks that send takes. The first test sends one request of each kind and compares
 * the method and path, the change-id and token headers, and the XML body against what each
 * request's writer produces. The second test scripts status codes and bodies to check which
 * response class or ErrorDetailsImpl each outcome becomes, then repeats a send after the server
 * has closed. Both callbacks append to shared lists that are indexed in send order, which relies
 * on send finishing each exchange before it returns.
 */
package com.garvotia.android.deliveryhub.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.android.client.service.response.NoContentResponse;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.LoopbackServer;
import com.garvotia.android.deliveryhub.client.domain.schema.DinerMessageType;
import com.garvotia.android.deliveryhub.client.domain.schema.LocationReport;
import com.garvotia.android.deliveryhub.client.domain.schema.SimpleDelivery;
import com.garvotia.android.deliveryhub.client.domain.schema.request.AuthenticateRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DeliveryUpdateRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DeviceInfoRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DinerCommunicationRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DriverDeliveriesRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.request.LocationUpdateRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.request.PinResetRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.response.DeviceInfoResponse;
import com.garvotia.android.deliveryhub.client.service.ErrorDetailsImpl;
import com.garvotia.android.deliveryhub.client.service.ErrorType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeliveryHubClientTest {
    /**
     * The callbacks of every send in a test fill these lists, and the second test clears them
     * before each case.
     */
    private final List<GarvoTiaResponse> responses = new ArrayList<>();
    private final List<ErrorDetailsImpl> errors = new ArrayList<>();

    private DeliveryHubClient client() {
        return ((DeliveryHubApplication) RuntimeEnvironment.getApplication()).getClient();
    }

    @Test
    public void everyRequestKindIsSentAsTheXmlItsWriterDefines() throws Exception {
        DeliveryHubApplication app = (DeliveryHubApplication) RuntimeEnvironment.getApplication();
        // The token and change id are set before sending, and every request must carry them as
        // headers.
        app.getPreferences().setSecurityToken("tok");
        DeliveryHubClient client = app.getClient();
        client.setChangeId(7);
        LocationReport location = new LocationReport(40.75, -73.5, 5f);
        location.setSpeed(3.5f);
        location.setCourse(90f);
        location.setSecondsWaited(30);
        // There is one request of each kind, paired by index with the expected line and body
        // below.
        GarvoTiaRequest[] requests = {
                new AuthenticateRequest("5551234", "12&4", "1"),
                new LocationUpdateRequest(location),
                new DeliveryUpdateRequest(new SimpleDelivery(11L, 7L, "Delivered")),
                new DriverDeliveriesRequest(),
                new DinerCommunicationRequest(11, 7, true, DinerMessageType.LATE),
                new PinResetRequest("5551234"),
                new DeviceInfoRequest("gcm-token")};
        // Each entry is "METHOD path" followed by the exact body; the location body is null
        // because its attribute order varies, and the GET has an empty body. The ampersand in the
        // PIN must be escaped as &amp;.
        String[][] expected = {
                {"POST /v1/authenticate", "<AuthenticationReq>\n<DriverAuthentication PhoneNumber=\"5551234\" Pin=\"12&amp;4\" Tos=\"1\"/>\n</AuthenticationReq>"},
                {"POST /v1/location", null},
                {"POST /v1/delivery", "<DeliveryUpdateReq>\n<SimpleDeliveryUpdate DeliveryId=\"11\" DriverId=\"7\" Status=\"Delivered\"/>\n</DeliveryUpdateReq>"},
                {"GET /v1/driver/deliveries", ""},
                {"POST /v1/dinerMessage", "<DinnerCommunicationReq>\n<DinerCommunication DeliveryId=\"11\" DriverId=\"7\" MsgType=\"LATE\" SentByDriver=\"true\"/>\n</DinnerCommunicationReq>"},
                {"POST /v1/pinRequest", "<PinResetRequest>\n<PinRequest PhoneNumber=\"5551234\"/>\n</PinResetRequest>"},
                {"POST /v1/driver/device", "<DeviceInfoReq>\n<DeliveryDeviceInfo PhoneType=\"Android\" AppVersion=\"1.0\" DeviceToken=\"gcm-token\"/>\n</DeviceInfoReq>"}};
        try (LoopbackServer server = new LoopbackServer()) {
            // Request paths are appended to the service URI, so every expected path starts with
            // /v1.
            client.setServiceUri(server.url() + "/v1");
            for (GarvoTiaRequest request : requests) {
                client.send(request, responses::add, errors::add);
            }
            assertEquals(requests.length, server.exchanges.size());
            for (int i = 0; i < requests.length; i++) {
                LoopbackServer.Exchange ex = server.exchanges.get(i);
                assertEquals(expected[i][0], ex.method + " " + ex.path);
                assertEquals("7", ex.headers.getFirst(DeliveryHubClient.HEADER_CHANGE_ID));
                assertEquals("tok", ex.headers.getFirst(DeliveryHubClient.HEADER_TOKEN));
                if (expected[i][1] != null) {
                    assertEquals(expected[i][1], ex.body);
                }
                // Every exchange was answered with 204 and reported through the success callback.
                assertEquals(204, responses.get(i).getResponseCode());
            }
            // LocationWriter fills a HashMap, so its attribute order is not fixed.
            String body = server.exchanges.get(1).body;
            assertTrue(body, body.startsWith("<LocationUpdateReq>\n<LocationUpdate ") && body.endsWith("/>\n</LocationUpdateReq>"));
            // Each attribute is searched for with a leading space so that it only matches a whole
            // attribute name.
            for (String attr : new String[] {"Lat=\"40.75\"", "Lng=\"-73.5\"", "Accuracy=\"5.0\"", "Speed=\"3.5\"", "Course=\"90.0\"", "SecondsWaited=\"30\""}) {
                assertTrue(body, body.contains(" " + attr));
            }
        }
        // No request went to the error callback.
        assertTrue(errors.isEmpty());
    }

    @Test
    public void transmitterMapsEachOutcomeToItsHandlerAndErrorType() throws Exception {
        DeliveryHubClient client = client();
        // Each case gives the status, the body, the expected response class or null, and the
        // expected error or null. A 200 with XML becomes DeviceInfoResponse and a 204 becomes
        // NoContentResponse; a 401 maps to UNAUTHORIZED_ACTION_ERROR, and other failures map to
        // SERVER_ERROR with "Received : " plus the code.
        Object[][] cases = {
                {200, "<DeviceInfoResp><UpgradeAvailable/></DeviceInfoResp>", DeviceInfoResponse.class, null},
                {204, "", NoContentResponse.class, null},
                {401, "denied", null, new ErrorDetailsImpl(ErrorType.UNAUTHORIZED_ACTION_ERROR, null, "401 - UnAuthorized Access")},
                {503, "busy", null, new ErrorDetailsImpl(ErrorType.SERVER_ERROR, null, "Received : 503")},
                {500, "boom", null, new ErrorDetailsImpl(ErrorType.SERVER_ERROR, null, "Received : 500")}};
        try (LoopbackServer server = new LoopbackServer()) {
            client.setServiceUri(server.url());
            for (Object[] c : cases) {
                responses.clear();
                errors.clear();
                // The server's next answer is scripted before the send.
                server.answer((Integer) c[0], (String) c[1]);
                client.send(new DeviceInfoRequest("t"), responses::add, errors::add);
                if (c[2] != null) {
                    assertEquals(c[2], responses.get(0).getClass());
                    assertEquals(c[0], responses.get(0).getResponseCode());
                    assertTrue(errors.isEmpty());
                } else {
                    assertTrue(responses.isEmpty());
                    // This comparison relies on ErrorDetailsImpl equality over its type, cause and
                    // message.
                    assertEquals(c[3], errors.get(0));
                }
            }
        }
        errors.clear();
        client.send(new DeviceInfoRequest("t"), responses::add, errors::add); // the server is closed now
        // With the server closed by the try block, the same send cannot connect, and it reports
        // exactly one NETWORK_COMMUNICATION_ERROR whose cause is the IOException.
        assertEquals(ErrorType.NETWORK_COMMUNICATION_ERROR, errors.get(0).getErrorType());
        assertTrue(errors.get(0).getCause() instanceof IOException);
        assertEquals(1, errors.size());
    }
}
