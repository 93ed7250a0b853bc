/*
 * Checked exception that keeps its text in its own field, returned by the overridden getMessage
 * because the superclass constructor receives no message.
 */
package com.jalrovex.supernova.error.exception;

public class UpdateException extends Exception {

   private String message;

    public UpdateException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }


}
