/*
 * Memberless marker type for error details passed to ErrorHandler callbacks.
 */
package com.garvotia.android.client.service;

public interface ErrorDetails {
}
