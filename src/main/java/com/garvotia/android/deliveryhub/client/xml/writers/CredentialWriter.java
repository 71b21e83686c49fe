/*
 * Writes Credentials as one DriverAuthentication element with PhoneNumber, Pin and Tos attributes,
 * the same shape AuthenticateWriter emits, but opens and closes no root, leaving that to the
 * caller.
 */
package com.garvotia.android.deliveryhub.client.xml.writers;

import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.domain.schema.Credentials;
import com.garvotia.common.xml.XMLComposer;

public class CredentialWriter implements GarvoTiaXMLWriter<Credentials> {

    public static final CredentialWriter instance = new CredentialWriter();

    @Override
    public void write(Credentials credentials, XMLComposer composer) {
        composer.write("DriverAuthentication",
                "PhoneNumber", credentials.getUserPhoneNumber(),
                "Pin", credentials.getPin(),
                "Tos", credentials.getTos()
        );
    }
}
