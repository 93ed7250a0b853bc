/*
 * Checked exception whose getMessage returns the string stored in its own field, not the one held
 * by the Exception base class.
 */
package com.jalrovex.supernova.error.exception;

public class MalformedRDMMessageException extends Exception {

    private String message;
    
    public MalformedRDMMessageException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
