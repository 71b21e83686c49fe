/*
 * Guice singleton observer whose callbacks do nothing and which always reports itself as inactive.
 * Transmitters built by RequestTransmitterFactory notify it without any effect.
 */
package com.garvotia.android.deliveryhub.client.service;

import com.google.inject.Singleton;
import com.garvotia.android.client.service.handlers.NetworkActivityObserver;

@Singleton
public class NetworkActivityObserverImpl implements NetworkActivityObserver {

    @Override
    public void activityStart() {
    }

    @Override
    public void activityEnd() {
    }

    @Override
    public void successfulRequest() {
    }


    @Override
    public boolean isActive() {
        return false;
    }
}
