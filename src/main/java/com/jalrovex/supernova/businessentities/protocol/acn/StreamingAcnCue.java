/*
 * Declares an empty class with no fields or behavior.
 */
package com.jalrovex.supernova.businessentities.protocol.acn;

public class StreamingAcnCue {
}
