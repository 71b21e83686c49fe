/*
 * A plain data holder for one order, filled through setters: ids, status, diner contact, position,
 * timestamps, the total as text and three flags. Only getDistance does any work, combining the
 * stored coordinates with the active restaurant's coordinates from DeliveryHubPreferences.
 * toString prints a short identifying subset of the fields.
 */
package com.garvotia.android.deliveryhub.client.domain.schema;

import android.location.Location;

import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.util.Conversions;

import java.util.Date;
import java.util.Locale;

/**
 * One delivery order as the server sends it and DeliveryDao stores it.
 */
public class Delivery {
    /**
     * Boxed Long, so an id that was never set reads as null rather than 0.
     */
    private Long id;
    private String status;
    private Long driverId;
    private Long orderId;
    private String dinerName;
    private String crossStreet;
    /**
     * Boxed, so a position may be absent; getDistance unboxes both lat and lng, so both must be
     * set before it is called.
     */
    private Double lat;
    private Double lng;
    private String address;
    private Date orderDateTime;
    private Date createDateTime;
    private Date deliveryEstimate;
    private Date endDateTime;
    private Date outForDelivery;
    private String phone;
    /**
     * Kept as text rather than a number, so no arithmetic is done on it here.
     */
    private String total;
    private String note;
    /**
     * These primitive flags default to false. Their setters take a boxed value and collapse it
     * into one of the two states.
     */
    private boolean cash;
    private boolean cashTip;
    private boolean green;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getDriverId() {
        return driverId;
    }

    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getDinerName() {
        return dinerName;
    }

    public void setDinerName(String dinerName) {
        this.dinerName = dinerName;
    }

    public String getCrossStreet() {
        return crossStreet;
    }

    public void setCrossStreet(String crossStreet) {
        this.crossStreet = crossStreet;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getOrderDateTime() {
        return orderDateTime;
    }

    public void setOrderDateTime(Date orderDateTime) {
        this.orderDateTime = orderDateTime;
    }

    public Date getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(Date createDateTime) {
        this.createDateTime = createDateTime;
    }

    public Date getDeliveryEstimate() {
        return deliveryEstimate;
    }

    public void setDeliveryEstimate(Date deliveryEstimate) {
        this.deliveryEstimate = deliveryEstimate;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Date getOutForDelivery() {
        return outForDelivery;
    }

    public void setOutForDelivery(Date outForDelivery) {
        this.outForDelivery = outForDelivery;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isCash() {
        return cash;
    }

    /**
     * A missing attribute (null) counts as false, for all three flags.
     */
    public void setCash(Boolean cash) {
        this.cash = Boolean.TRUE.equals(cash);
    }

    public boolean isCashTip() {
        return cashTip;
    }

    public void setCashTip(Boolean cashTip) {
        this.cashTip = Boolean.TRUE.equals(cashTip);
    }

    public boolean isGreen() {
        return green;
    }

    public void setGreen(Boolean green) {
        this.green = Boolean.TRUE.equals(green);
    }

    /**
     * Straight-line miles from the active restaurant to this delivery, to one decimal place.
     */
    public String getDistance(DeliveryHubPreferences preferences) {
        // Location.distanceBetween writes the distance in meters into the first element of a
        // caller-supplied array, so a single slot is enough here.
        float[] meters = new float[1];
        // The restaurant position comes first and the delivery second; the straight-line distance
        // is the same either way. The coordinates are read from preferences on every call, so a
        // change of active restaurant shows at once.
        Location.distanceBetween(preferences.getActiveRestaurantLatitude(), preferences.getActiveRestaurantLongitude(),
                lat, lng, meters);
        // Locale.US keeps the decimal separator a period on every device. %.1f rounds to one
        // place, so a converted 1.46 miles becomes "1.5" and 0.04 becomes "0.0".
        return String.format(Locale.US, "%.1f", Conversions.metersToMiles(meters[0]));
    }

    @Override
    public String toString() {
        // Lists only the id, status, driver id and diner name, leaving out the address, phone and
        // timestamps.
        return "Delivery{Id=" + id + " Status=" + status + " DriverId=" + driverId + " DinerName=" + dinerName + "}";
    }
}
