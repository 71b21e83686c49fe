/* Stand-in for the Google Maps Android API's BitmapDescriptor: a marker image, here only its resource id. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
