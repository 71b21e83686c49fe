/*
 * Carries a delivery's id, driver and status as three mutable fields. It is built either all at
 * once through the full constructor, or empty and filled through setters; toString prints all
 * three.
 */
package com.garvotia.android.deliveryhub.client.domain.schema;

/**
 * A status change of one delivery: its id, the driver it belongs to and the new status.
 */
public class SimpleDelivery {
    private Long deliveryId;
    private Long driverId;
    private String status;

    /**
     * Leaves every field null, for code that sets them one by one.
     */
    public SimpleDelivery() {
    }

    /**
     * The arguments are stored as passed; null ids or status are not rejected.
     */
    public SimpleDelivery(Long deliveryId, Long driverId, String status) {
        this.deliveryId = deliveryId;
        this.driverId = driverId;
        this.status = status;
    }

    public Long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(Long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public Long getDriverId() {
        return driverId;
    }

    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "SimpleDelivery{DeliveryId=" + deliveryId + " DriverId=" + driverId + " Status=" + status + "}";
    }
}
