/*
 * Converts between meters and miles with one factor; 1000 m times the factor gives about 0.621
 * miles, and 1 mile divided by it gives about 1609.34 m.
 */
package com.garvotia.android.deliveryhub.util;

public class Conversions {

    public static final double milesInAMeter = 0.000621371192;

    public static double metersToMiles(double meters) {
        return meters*milesInAMeter;
    }

    public static double milesToMeters(double miles) {
        return miles/milesInAMeter;
    }
}
