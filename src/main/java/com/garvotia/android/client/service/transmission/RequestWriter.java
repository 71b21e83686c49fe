/*
 * Holds a raw-typed GarvoTiaXMLWriter field and a write method taking an output stream.
 */
package com.garvotia.android.client.service.transmission;

import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;

import java.io.OutputStream;

public class RequestWriter {

    GarvoTiaXMLWriter writer;



    public void write(OutputStream outputStream){
    }
}
