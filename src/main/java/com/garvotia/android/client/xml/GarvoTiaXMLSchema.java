/*
 * Holds XML name constants; the error response element is named ErrorRsp.
 */
package com.garvotia.android.client.xml;

public interface GarvoTiaXMLSchema {

    interface XMLErrorResponse {
        String ErrorResponse_Element = "ErrorRsp";
    }
}
