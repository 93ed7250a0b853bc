package com.jalrovex.supernova.logging;

/**
 * These are the in-house log levels.
 */
public enum LogLevel {

    /**
     * Declaration order runs from Debug to Off; reordering changes ordinal values.
     */
    Debug, Information, Warning, Error, Off;
    
}
