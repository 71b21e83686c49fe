/*
 * Passes only its message up; being unchecked, it needs no throws clause.
 */
package com.garvotia.common.xml;

/**
 * Unchecked failure for XML that lacks a required element.
 */
public class ValidationException extends RuntimeException {
    public ValidationException(String msg) {
        super(msg);
    }
}
