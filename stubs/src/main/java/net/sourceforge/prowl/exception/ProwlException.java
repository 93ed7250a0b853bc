/*
 * Replacement for the Prowl java client's net.sourceforge.prowl.exception.ProwlException, which no
 * Maven registry serves: a failed push.
 */
package net.sourceforge.prowl.exception;

public class ProwlException extends Exception {

    public ProwlException(String message) {
        super(message);
    }

    public ProwlException(String message, Throwable cause) {
        super(message, cause);
    }
}
