/*
 * Checked exception whose message is passed straight to Exception's own message.
 */
package com.jalrovex.supernova.error.exception;

public class SubDeviceOutOfRangeException extends Exception {
    public SubDeviceOutOfRangeException(String message) {
        super(message);
    }
}
