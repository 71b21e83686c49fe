/*
 * Receives start, end and success signals around each transmitter request.
 */
package com.garvotia.android.client.service.handlers;

public interface NetworkActivityObserver {

    boolean isActive();

    void activityStart();

    void activityEnd();

    void successfulRequest();
}
