/*
 * Singleton Clock that adds a stored millisecond offset to the system time on every reading.
 * setOffset replaces the previous value rather than adding to it, so calling it with 0 restores
 * plain system time.
 */
package com.garvotia.android.deliveryhub.util;

import com.google.inject.Singleton;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Singleton
public class DeliveryHubClock implements Clock {

    /**
     * For example, 60000 makes every reading one minute ahead of the device clock.
     */
    private long offset = 0L;

    @Override
    public DateTime getNow() {
        return new DateTime().plus(offset);
    }

	@Override
	public long currentTimeInMilliseconds() {
		return System.currentTimeMillis() + offset;
	}

    @Override
    public DateTime getNow(DateTimeZone dateTimeZone) {
        return new DateTime(dateTimeZone).plus(offset);
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }
}
