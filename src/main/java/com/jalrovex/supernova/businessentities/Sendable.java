package com.jalrovex.supernova.businessentities;

/**
 * Marker interface.
 */
public interface Sendable
{

}
