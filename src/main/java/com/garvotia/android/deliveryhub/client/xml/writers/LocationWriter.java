/*
 * Turns a LocationReport into one LocationUpdate element whose attributes are gathered in a map
 * and handed to the composer in one call; no root is opened here.
 */
package com.garvotia.android.deliveryhub.client.xml.writers;

import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.domain.schema.LocationReport;
import com.garvotia.common.xml.XMLComposer;

import java.util.HashMap;

/**
 * Performs serialization from LocationReport to a LocationUpdate xml element.
 */
public class LocationWriter implements GarvoTiaXMLWriter<LocationReport> {

    public static final LocationWriter instance = new LocationWriter();

    @Override
    public void write(LocationReport location, XMLComposer composer) {
        HashMap<String,String> attributes = new HashMap<>();
        // String concatenation renders the numbers, so a latitude of 40.5 becomes "40.5"; these
        // three attributes appear on every element.
        attributes.put("Lat",""+location.getLatitude());
        attributes.put("Lng",""+location.getLongitude());
        attributes.put("Accuracy",""+location.getAccuracy());
        // Speed, Course and SecondsWaited are added only when the report says it has them, so a
        // missing value drops the attribute instead of writing an empty one.
        if(location.hasSpeed())
            attributes.put("Speed",location.getSpeed().toString());
        if(location.hasCourse())
            attributes.put("Course",location.getCourse().toString());
        if(location.hasSecondsWaited())
            attributes.put("SecondsWaited",location.getSecondsWaited().toString());
        composer.write("LocationUpdate", attributes);
    }
}
