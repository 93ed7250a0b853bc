/*
 * Checked exception that carries a long time value, set by the constructor and read back through
 * getTime.
 */
package com.jalrovex.supernova.error.exception;

public class AckTimerException extends Exception {

    private long time;

    public AckTimerException(long time) {
        super();
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
