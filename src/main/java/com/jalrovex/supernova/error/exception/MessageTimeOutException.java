/*
 * Checked exception whose getMessage returns the string kept in its own field rather than the one
 * held by Exception.
 */
package com.jalrovex.supernova.error.exception;

public class MessageTimeOutException extends Exception {

    private String message;
    
    public MessageTimeOutException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
