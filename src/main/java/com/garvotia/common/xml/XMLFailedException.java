/*
 * Unchecked exception the simple pull parser throws when its XML input cannot be set up or read.
 */
package com.garvotia.common.xml;

public class XMLFailedException extends RuntimeException {
    public XMLFailedException(String msg) {
        super(msg);
    }

    public XMLFailedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
