/*
 * Singleton factory that turns screen-level inputs into ready-to-run tasks, each paired with a
 * freshly built request object. It hands the Guice-injected client, DAO and preferences to the
 * tasks that need them. Authentication gets only the context and its request. PIN reset gets the
 * client but no preferences or DAO. The location report builder is the only method that transforms
 * its input before building the request.
 */
package com.garvotia.android.deliveryhub.tasks;

import android.content.Context;
import android.location.Location;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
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
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;

@Singleton
public class TaskFactory {
    /**
     * Sent with every authenticate request as the terms-of-service version the user accepts.
     */
    public static final String TOS_VERSION = "1";

    /**
     * Injected fields are package-visible so tests can replace them with fakes.
     */
    @Inject @VisibleForTesting DeliveryHubClient client;
    @Inject @VisibleForTesting DeliveryDao deliveryDao;
    @Inject DeliveryHubPreferences preferences;


    public AuthenticateTask makeAuthenticateTask(Context context, String phoneNumber, String pin) {
        return new AuthenticateTask(context, new AuthenticateRequest(phoneNumber,pin, TOS_VERSION));
    }

    public DriverDeliveriesTask makeFetchDeliveriesTask(Context context) {
        return new DriverDeliveriesTask(context, client, preferences, deliveryDao, new DriverDeliveriesRequest());
    }

    public UpdateDeliveryTask makeUpdateDeliveryTask(Context context, SimpleDelivery simpleDelivery) {
        return new UpdateDeliveryTask(context, client, preferences, deliveryDao, new DeliveryUpdateRequest(simpleDelivery));
    }

    /**
     * Copies latitude, longitude and accuracy from the Android Location. Speed and bearing are
     * copied only when the location reports them, so missing values stay unset rather than
     * becoming 0. Bearing is stored as the report's course. For example, a fix with speed but no
     * bearing yields a report with speed set and course left unset.
     */
    public LocationUpdateTask makeLocationReportTask(Context context, Location location, int secondsWaited) {
        LocationReport locationReport = new LocationReport(location.getLatitude(), location.getLongitude(), location.getAccuracy());

        if (location.hasSpeed()) {
            locationReport.setSpeed(location.getSpeed());
        }

        if (location.hasBearing()) {
            locationReport.setCourse(location.getBearing());
        }

        locationReport.setSecondsWaited(secondsWaited);

        return new LocationUpdateTask(context, client, preferences, deliveryDao, new LocationUpdateRequest(locationReport));
    }

    public PinResetRequestTask makePinResetRequest(Context context, String phoneNum) {
        return new PinResetRequestTask(context, client, new PinResetRequest(phoneNum));
    }

    public DeviceInfoTask makeDeviceInfoTask(Context context, String deviceToken) {
        return new DeviceInfoTask(context, client, preferences, deliveryDao, new DeviceInfoRequest(deviceToken));
    }

    /**
     * The third request argument is always true for requests built here.
     */
    public DinerCommunicationTask makeDinerCommunicationTask(Context context, long deliveryId, long driverId, DinerMessageType messageType) {
        return new DinerCommunicationTask(context, client, preferences, deliveryDao,
                new DinerCommunicationRequest(deliveryId, driverId, true, messageType));
    }

}
