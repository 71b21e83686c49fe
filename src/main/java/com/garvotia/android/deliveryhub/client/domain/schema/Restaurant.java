/*
 * A mutable holder filled through setters. Latitude and longitude are strings, so code that needs
 * numbers must parse them and handle text that is not a number. The boxed id may be null until it
 * is set.
 */
package com.garvotia.android.deliveryhub.client.domain.schema;

/**
 * The restaurant a driver signs in to. Coordinates are kept as the text the server sent.
 */
public class Restaurant {
    private Long id;
    private String name;
    private String phone;
    /**
     * Stored exactly as set; no range or format is checked here.
     */
    private String latitude;
    private String longitude;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
