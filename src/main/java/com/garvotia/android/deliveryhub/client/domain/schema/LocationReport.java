/*
 * Latitude, longitude and accuracy are fixed by the constructor. The three optional values are
 * boxed and stay null until their setter runs. Each has a has-method so a reader can tell an
 * absent value from zero before unboxing the getter's result.
 */
package com.garvotia.android.deliveryhub.client.domain.schema;

/**
 * One position fix reported to the server. Speed, course and the seconds waited are optional.
 */
public class LocationReport {
    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private Float speed;
    private Float course;
    private Integer secondsWaited;

    public LocationReport(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public boolean hasSpeed() {
        return speed != null;
    }

    public Float getSpeed() {
        return speed;
    }

    /**
     * Takes a primitive, so once a value is set it cannot be cleared back to absent.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean hasCourse() {
        return course != null;
    }

    public Float getCourse() {
        return course;
    }

    public void setCourse(float course) {
        this.course = course;
    }

    public boolean hasSecondsWaited() {
        return secondsWaited != null;
    }

    public Integer getSecondsWaited() {
        return secondsWaited;
    }

    public void setSecondsWaited(int secondsWaited) {
        this.secondsWaited = secondsWaited;
    }

    @Override
    public String toString() {
        // Optional values that were never set print as null.
        return "LocationReport{Lat=" + latitude + " Lng=" + longitude + " Accuracy=" + accuracy
                + " Speed=" + speed + " Course=" + course + " SecondsWaited=" + secondsWaited + "}";
    }
}
