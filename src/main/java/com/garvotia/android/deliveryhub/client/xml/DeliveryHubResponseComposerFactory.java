/*
 * Builds the SAX response composer for a service call. The caller's descriptor is matched to this
 * module's descriptor enum by constant name, and the switch picks the XML handler the composer
 * will run. Authentication replies get a dedicated stack-based parser. The other six services all
 * get a parser driven by the injected sub-parser registry factory. Every call builds a new
 * composer and a new parser, so no parse state carries over from one call to the next.
 */
package com.garvotia.android.deliveryhub.client.xml;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvotia.android.client.service.GarvoTiaServiceDescriptor;
import com.garvotia.android.client.service.composers.GarvoTiaResponseComposer;
import com.garvotia.android.client.service.composers.GarvoTiaSaxResponseComposer;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor;
import com.garvotia.android.deliveryhub.client.xml.parsers.AuthenticateXMLParser;
import com.garvotia.android.deliveryhub.client.xml.parsers.SubParserDrivenParser;
import com.garvotia.android.deliveryhub.client.xml.parsers.SubParserRegistryFactory;

/**
 * One instance serves the whole injector; its only field is the injected registry factory, which
 * is never reassigned.
 */
@Singleton
public class DeliveryHubResponseComposerFactory {

    private final SubParserRegistryFactory registryFactory;

    @Inject
    public DeliveryHubResponseComposerFactory(SubParserRegistryFactory registryFactory) {
        this.registryFactory = registryFactory;
    }

    /**
     * Maps a descriptor to its SAX composer by constant name. A GarvoTiaServiceDescriptor works
     * only if DeliveryHubServiceDescriptor has a constant with the same name; otherwise valueOf
     * throws IllegalArgumentException.
     */
    public GarvoTiaResponseComposer composerForServiceDescriptor( GarvoTiaServiceDescriptor serviceDescriptor ) {

        final DeliveryHubServiceDescriptor descriptor = DeliveryHubServiceDescriptor.valueOf( serviceDescriptor.name() );
        final GarvoTiaSaxResponseComposer composer;

        // Each case wraps a fresh handler. The six non-authentication cases pass the same registry
        // factory, so what they can parse depends on the sub-parsers it supplies, not on this
        // switch.
        switch ( descriptor ) {
            case AUTHENTICATE:
                composer = new GarvoTiaSaxResponseComposer<>(new AuthenticateXMLParser() );
                break;
            case LOCATION:
                composer = new GarvoTiaSaxResponseComposer<>(new SubParserDrivenParser<>( registryFactory));
                break;
            case DINER_COMMUNICATION:
                composer = new GarvoTiaSaxResponseComposer<>(new SubParserDrivenParser<>( registryFactory));
                break;
            case DELIVERY:
                composer = new GarvoTiaSaxResponseComposer<>(new SubParserDrivenParser<>( registryFactory));
                break;
            case DRIVER_DELIVERIES:
                composer = new GarvoTiaSaxResponseComposer<>(new SubParserDrivenParser<>( registryFactory));
                break;
            case PIN_RESET:
                composer = new GarvoTiaSaxResponseComposer<>(new SubParserDrivenParser<>( registryFactory));
                break;
            case DEVICE_INFO:
                composer = new GarvoTiaSaxResponseComposer<>(new SubParserDrivenParser<>( registryFactory));
                break;
            default:
                // Reached by any descriptor constant that has no case above; the message names
                // that constant.
                throw new RuntimeException( "Unable to find composer for service descriptor '" + descriptor + "'" );
        }

        return composer;
    }
}
