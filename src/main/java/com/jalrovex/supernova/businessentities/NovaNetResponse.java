/*
 * Declares an empty public type with no fields or methods.
 */
package com.jalrovex.supernova.businessentities;

public class NovaNetResponse {
}
