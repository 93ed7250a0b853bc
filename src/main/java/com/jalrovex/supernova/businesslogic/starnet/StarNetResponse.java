package com.jalrovex.supernova.businesslogic.starnet;

/**
 * Represents a StarNet response.
 */
public class StarNetResponse {

}
