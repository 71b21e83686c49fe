/*
 * Source of the current time that can be shifted by an offset. The format constants are Joda
 * patterns for month/day/year dates and 12-hour times.
 */
package com.garvotia.android.deliveryhub.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public interface Clock {

    public static final String DATE_FORMAT = "M/d/yyyy";
    public static final String TIME_FORMAT = "h:mm a";


    public DateTime getNow();

    public long currentTimeInMilliseconds();

    public DateTime getNow(DateTimeZone dateTimeZone);

    /**
     * DeliveryHubClock adds this many milliseconds to every reading.
     */
    public void setOffset(long offset);
}
