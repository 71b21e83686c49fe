/*
 * Categories an ErrorDetailsImpl carries to tell server, parsing, network, connection and
 * authorization failures apart.
 */
package com.garvotia.android.deliveryhub.client.service;

public enum ErrorType {

    SERVER_ERROR,
    CLIENT_PARSING_ERROR,
    NETWORK_COMMUNICATION_ERROR,
    WIFI_CONNECTION_ERROR,
    UNAUTHORIZED_ACTION_ERROR

}
