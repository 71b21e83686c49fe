/*
 * Tests that the response composers turn each service's XML body into the matching typed response
 * object. Each test writes a small XML document as a string and parses it with a fixed status of
 * 200 through the composer that the application's injector supplies for a service descriptor. It
 * then checks the result through getters and toString output. The cases cover the update-style
 * body (communication parameters plus a data update with full, update and delete lists), skipping
 * of a misplaced element, and the device-info and authenticate roots.
 */
package com.garvotia.android.deliveryhub.client.xml;

import static com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor.AUTHENTICATE;
import static com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor.DELIVERY;
import static com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor.DEVICE_INFO;
import static com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor.DINER_COMMUNICATION;
import static com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor.DRIVER_DELIVERIES;
import static com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor.LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.client.domain.schema.DataUpdate;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.response.AuthenticateResponse;
import com.garvotia.android.deliveryhub.client.domain.schema.response.DeliveryUpdateResponse;
import com.garvotia.android.deliveryhub.client.domain.schema.response.DeviceInfoResponse;
import com.garvotia.android.deliveryhub.client.domain.schema.response.DinerCommunicationResponse;
import com.garvotia.android.deliveryhub.client.domain.schema.response.DriverDeliveriesResponse;
import com.garvotia.android.deliveryhub.client.domain.schema.response.GenericUpdateResponse;
import com.garvotia.android.deliveryhub.client.domain.schema.response.LocationUpdateResponse;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {
    /**
     * The leading space lets this attribute be placed straight after a root element name, as in
     * "<Root" + NS + ">"; some bodies below leave it out and still parse to their response type.
     */
    static final String NS = " xmlns=\"" + DeliveryHubSchema.XMLNameSpace.NameSpace + "\"";

    /**
     * Fetches the composer factory from the application's injector on every call and picks the
     * composer for the descriptor. It then hands that composer a status of 200 and the XML as
     * UTF-8 bytes; the caller must cast the result to the response class it expects.
     */
    private GarvoTiaResponse parse(DeliveryHubServiceDescriptor descriptor, String xml) {
        DeliveryHubResponseComposerFactory factory = ((DeliveryHubApplication) RuntimeEnvironment.getApplication())
                .getInjector().getInstance(DeliveryHubResponseComposerFactory.class);
        return factory.composerForServiceDescriptor(descriptor)
                .processResponse(200, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void eachUpdateRootParsesCommunicationParametersAndAFullDataUpdate() {
        // Each row holds a service descriptor, its root element name and the response class
        // expected back, so one body checks every update-style response in a single loop.
        Object[][] roots = {
                {LOCATION, "LocationUpdateResp", LocationUpdateResponse.class},
                {DELIVERY, "DeliveryUpdateResp", DeliveryUpdateResponse.class},
                {DRIVER_DELIVERIES, "DriverDeliveriesResp", DriverDeliveriesResponse.class},
                {DINER_COMMUNICATION, "DinnerCommunicationResp", DinerCommunicationResponse.class},
                {DEVICE_INFO, "DeviceInfoResp", DeviceInfoResponse.class}};
        for (Object[] root : roots) {
            // The Delivery element carries every attribute asserted below, and the &amp; entity
            // checks that escapes are decoded. The SimpleDeliveryUpdate inside a full list checks
            // that such a record is left out.
            GenericUpdateResponse r = (GenericUpdateResponse) parse((DeliveryHubServiceDescriptor) root[0], "<" + root[1] + NS + ">"
                    + "<CommunicationParameters><SleepTime>30</SleepTime><AcquireTime>5</AcquireTime><MaxError>25</MaxError></CommunicationParameters>"
                    + "<DataUpdate ChangeId=\"8\" RefChangeId=\"5\"><DeliveryUpdateList UpdateType=\"full\">"
                    + "<Delivery DeliveryId=\"2\" Status=\"Assigned\" DriverId=\"7\" OrderId=\"900\" DinerName=\"Ann &amp; Bo\" Latitude=\"40.5\""
                    + " Longitude=\"-73.25\" OrderDateTime=\"1000\" Total=\"12.50\" Cash=\"true\" CashTip=\"TRUE\" Green=\"yes\"/>"
                    + "<SimpleDeliveryUpdate DeliveryId=\"3\" Status=\"Assigned\"/>"
                    + "</DeliveryUpdateList></DataUpdate></" + root[1] + ">");
            assertEquals(root[2], r.getClass());
            assertEquals(200, r.getResponseCode());
            // The three values keep their text form in the string, for example SleepTime='30'.
            assertEquals("CommunicationParameters{SleepTime='30', AcquireTime='5', MaxError='25'}", r.getCommunicationParameters().toString());
            DataUpdate update = r.getDataUpdate();
            assertEquals(8, update.getChangeId());
            assertEquals(5, update.getRefChangeId());
            // UpdateType="full" is what sets the wipe flag; the partial update in the next test
            // leaves it false.
            assertTrue(update.isWipeExistingDeliveryRecords());
            assertTrue(update.getSimpleUpdates().isEmpty()); // a simple record cannot be part of a full list
            assertEquals(1, update.getFullUpdates().size());
            Delivery d = update.getFullUpdates().get(0);
            assertEquals("Delivery{Id=2 Status=Assigned DriverId=7 DinerName=Ann & Bo}", d.toString());
            assertEquals(900L, (long) d.getOrderId());
            assertEquals(40.5, d.getLat(), 0);
            assertEquals(-73.25, d.getLng(), 0);
            // OrderDateTime="1000" is read as epoch milliseconds, so it equals new Date(1000);
            // CreateDateTime has no attribute and comes back null.
            assertEquals(new Date(1000), d.getOrderDateTime());
            assertNull(d.getCreateDateTime());
            // Total stays the string "12.50" with its trailing zero, not a parsed number.
            assertEquals("12.50", d.getTotal());
            // Cash="true" and CashTip="TRUE" both read as true while Green="yes" reads as false,
            // so these flags accept "true" in either case and nothing else.
            assertTrue(d.isCash() && d.isCashTip() && !d.isGreen());
        }
    }

    @Test
    public void partialUpdateFilesUpdatesAndDeletesApart() {
        // In the "update" list, the SimpleDeliveryUpdate goes to SimpleUpdates and the Delivery
        // goes to FullUpdates. In the "delete" list only the simple record for id 5 reaches
        // Deleted, and the Delivery with id 6 appears in none of the lists in the expected string.
        DataUpdate update = ((GenericUpdateResponse) parse(DRIVER_DELIVERIES, "<DriverDeliveriesResp" + NS + ">"
                + "<DataUpdate ChangeId=\"9\" RefChangeId=\"8\">"
                + "<DeliveryUpdateList UpdateType=\"update\"><SimpleDeliveryUpdate DeliveryId=\"1\" DriverId=\"7\" Status=\"OutForDelivery\"/>"
                + "<Delivery DeliveryId=\"4\" Status=\"Unassigned\"/></DeliveryUpdateList>"
                + "<DeliveryUpdateList UpdateType=\"delete\"><SimpleDeliveryUpdate DeliveryId=\"5\"/><Delivery DeliveryId=\"6\"/></DeliveryUpdateList>"
                + "</DataUpdate></DriverDeliveriesResp>")).getDataUpdate();
        assertFalse(update.isWipeExistingDeliveryRecords());
        assertEquals("DataUpdate{ChangeId=9 RefChangeId=8"
                + " SimpleUpdates: [SimpleDelivery{DeliveryId=1 DriverId=7 Status=OutForDelivery}]"
                + " Deleted: [SimpleDelivery{DeliveryId=5 DriverId=null Status=null}]"
                + " FullUpdates: [Delivery{Id=4 Status=Unassigned DriverId=null DinerName=null}]}", update.toString());
    }

    @Test
    public void aMisplacedElementIsSkippedWithAllItHoldsAlsoAfterAChildWithNoParser() {
        // The DeliveryUpdateList sits right under the root with no DataUpdate around it, so it is
        // skipped. The Note child has no parser, and the skip must still cover everything after
        // it: the nested SleepTime of 99 is dropped and the first block's 30 is kept.
        GenericUpdateResponse r = (GenericUpdateResponse) parse(LOCATION, "<LocationUpdateResp" + NS + ">"
                + "<CommunicationParameters><SleepTime>30</SleepTime></CommunicationParameters>"
                + "<DeliveryUpdateList><Note/><CommunicationParameters><SleepTime>99</SleepTime></CommunicationParameters></DeliveryUpdateList>"
                + "</LocationUpdateResp>");
        // AcquireTime and MaxError are missing from the body, so they read as 0.
        assertEquals("CommunicationParameters{SleepTime='30', AcquireTime='0', MaxError='0'}", r.getCommunicationParameters().toString());
    }

    @Test
    public void deviceInfoCarriesTheUpgradeAndAuthenticateTheTokenAndRestaurant() {
        DeviceInfoResponse info = (DeviceInfoResponse) parse(DEVICE_INFO, "<DeviceInfoResp" + NS + ">"
                + "<UpgradeAvailable Required=\"true\">\n  Please update  \n</UpgradeAvailable></DeviceInfoResp>");
        assertTrue(info.isUpdateAvailable() && info.isUpdateRequired());
        // The notice text is trimmed of the newlines and spaces around it.
        assertEquals("Please update", info.getUpdateNotice());
        // Here Required="TRUE" in upper case gives false, unlike the Cash flags above; this root
        // also has no namespace attribute.
        assertFalse(((DeviceInfoResponse) parse(DEVICE_INFO, "<DeviceInfoResp><UpgradeAvailable Required=\"TRUE\"/></DeviceInfoResp>")).isUpdateRequired());
        // An empty root means no upgrade is offered.
        assertFalse(((DeviceInfoResponse) parse(DEVICE_INFO, "<DeviceInfoResp/>")).isUpdateAvailable());

        // The token and driver id come from attributes of DriverAuthenticationToken, and the
        // restaurant fields come from attributes of Restaurant.
        AuthenticateResponse auth = (AuthenticateResponse) parse(AUTHENTICATE, "<AuthenticateResp" + NS + ">"
                + "<DriverAuthenticationToken DriverToken=\"abc\" DriverId=\"42\"/>"
                + "<Restaurant Id=\"17\" Name=\"Pizza Place\" Phone=\"5550000\" Lat=\"40.1\" Lng=\"-74.2\"/></AuthenticateResp>");
        assertEquals(200, auth.getResponseCode());
        assertEquals("abc", auth.getToken());
        assertEquals(42, auth.getDriverId());
        assertEquals(17L, (long) auth.getRestaurant().getId());
        assertEquals("Pizza Place|5550000|40.1|-74.2", auth.getRestaurant().getName() + "|" + auth.getRestaurant().getPhone()
                + "|" + auth.getRestaurant().getLatitude() + "|" + auth.getRestaurant().getLongitude());
    }
}
