/*
 * Checked exception carrying one or more Short reason values, returned as an array by getReason.
 */
package com.jalrovex.supernova.error.exception;

public class NackReasonException extends Exception {

    private Short[] reason;

    /**
     * A single Short is wrapped in a one-element array and a Short array is kept as given; any
     * other argument, null included, leaves reason null.
     */
    public NackReasonException(Object reason) {
        if (reason instanceof Short) {
            this.reason = new Short[] {(Short)reason};
        } else if (reason instanceof Short[]) {
            this.reason = (Short[]) reason;
        }
    }

    public NackReasonException(Short reason[]) {
        this.reason = reason;
    }

    public Short[] getReason() {
        return reason;
    }

}
