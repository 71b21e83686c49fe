package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.google.inject.Singleton;

/**
 * Hands the XML parsers a new registry on every call.
 */
@Singleton
public class SubParserRegistryFactory {
    /**
     * A fresh registry per call, so parser instances and the state they hold are not shared
     * between handlers built from separate calls.
     */
    public SubParserRegistry obtainRegistry() {
        return new SubParserRegistry();
    }
}
