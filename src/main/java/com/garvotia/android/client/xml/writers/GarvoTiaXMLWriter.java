/*
 * Contract for serializing a model object by writing its XML through a composer.
 */
package com.garvotia.android.client.xml.writers;

import com.garvotia.common.xml.XMLComposer;

public interface GarvoTiaXMLWriter<T> {
    void write(T model, XMLComposer composer);
}
