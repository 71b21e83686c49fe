/* Stand-in for the Google Maps Android API's Marker: a pin added to a GoogleMap (nothing is drawn). */
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final int iconResourceId;
    private final Consumer<Marker> infoWindowShower;

    /** Made by GoogleMap.addMarker; infoWindowShower is how the map opens this marker's info window. */
    public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        iconResourceId = options.icon == null ? 0 : options.icon.resourceId;
        this.infoWindowShower = infoWindowShower;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The drawable the marker was given with BitmapDescriptorFactory.fromResource, 0 for the default pin. */
    public int getIconResourceId() {
        return iconResourceId;
    }

    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }
}
