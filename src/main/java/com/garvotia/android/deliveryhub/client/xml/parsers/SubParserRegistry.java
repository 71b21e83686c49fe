/*
 * Maps each element name to a single shared sub-parser instance. The constructor registers the
 * handlers that SubParserDrivenParser can dispatch to, and any tag not registered here is ignored
 * by the driver.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import java.util.HashMap;
import java.util.Map;

public class SubParserRegistry {

    /**
     * Keyed by getTag() and matched exactly, including letter case, against the local name that
     * the driver receives from SAX.
     */
    Map<String, SubParser> registry = new HashMap<String, SubParser>();

    /**
     * Add to this when you create a new subparser
     */
    public SubParserRegistry() {
        register(new LocationUpdateResponseSubParser());
        register(new DriverDeliveriesResponseSubParser());
        register(new DeliveryUpdateResponseSubParser());
        register(new DeviceInfoResponseSubParser());
        register(new DinerCommunicationResponseSubParser());
        register(new CommunicationParametersSubParser());
        register(new SleepTimeSubParser());
        register(new MaxErrorSubParser());
        register(new AcquireTimeSubParser());
        register(new UpgradeAvailableSubParser());
        register(new DataUpdateSubParser());
        register(new DeliveryUpdateListSubParser());
        register(new DeliverySubParser());
        register(new SimpleDeliveryUpdateSubParser());
    }

    public SubParser getSubParser(String tag) {
        return registry.get(tag);
    }

    void register(SubParser subparser) {
        // A later handler with the same tag replaces the earlier one. Lookups for unregistered
        // tags return null, which the driver treats as an unhandled tag.
        registry.put(subparser.getTag(), subparser);
    }
}
