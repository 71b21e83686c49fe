/*
 * Turns an AuthenticateRequest into an AuthenticationReq message whose one DriverAuthentication
 * child carries the phone, pin and Tos values as attributes.
 */
package com.garvotia.android.deliveryhub.client.xml.writers;

import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.domain.schema.request.AuthenticateRequest;
import com.garvotia.common.xml.XMLComposer;

/**
 * Performs serialization from AuthenticateRequest to an AuthenticationReq xml message.
 */
public class AuthenticateWriter implements GarvoTiaXMLWriter<AuthenticateRequest> {
    @Override
    public void write(AuthenticateRequest data, XMLComposer composer) {
        // The root opened here is closed by end below, and the child element is written between
        // the two calls so it nests inside AuthenticationReq.
        composer.initialize("AuthenticationReq");
        composer.write("DriverAuthentication",
                "PhoneNumber", data.getPhone(),
                "Pin", data.getPin(),
                "Tos", data.getTos()
        );
        composer.end();
    }
}
