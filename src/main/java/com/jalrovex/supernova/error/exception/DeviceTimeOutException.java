/*
 * Checked exception whose getMessage returns the string kept in its own field rather than the one
 * held by Exception.
 */
package com.jalrovex.supernova.error.exception;

public class DeviceTimeOutException extends Exception {

    private String message;
    
    public DeviceTimeOutException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
