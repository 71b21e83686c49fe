/*
 * Serializable holder for three integer settings: sleep time, acquire time and max error. Its
 * toString quotes each value. The no-argument constructor leaves all three at 0 until the setters
 * are called.
 */
package com.garvotia.android.deliveryhub.client.domain.schema;

import java.io.Serializable;

public class CommunicationParameters implements Serializable {
    /**
     * No units or range checks are applied; any int, negatives included, is stored as given.
     */
    private int sleepTime, acquireTime, maxError;

    /**
     * Example: new CommunicationParameters(5, 10, 3) prints CommunicationParameters{SleepTime='5',
     * AcquireTime='10', MaxError='3'}.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CommunicationParameters{")
                .append("SleepTime='").append(sleepTime).append("', ")
                .append("AcquireTime='").append(acquireTime).append("', ")
                .append("MaxError='").append(maxError).append("'}");
        return builder.toString();
    }

    public CommunicationParameters(int sleepTime, int acquireTime, int maxError) {

        this.sleepTime = sleepTime;
        this.acquireTime = acquireTime;
        this.maxError = maxError;
    }

    public CommunicationParameters() {
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getAcquireTime() {
        return acquireTime;
    }

    public void setAcquireTime(int acquireTime) {
        this.acquireTime = acquireTime;
    }

    public int getMaxError() {
        return maxError;
    }

    public void setMaxError(int maxError) {
        this.maxError = maxError;
    }
}
