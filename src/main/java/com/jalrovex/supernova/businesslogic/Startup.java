/*
 * Declares an empty class with no members or behaviour.
 */
package com.jalrovex.supernova.businesslogic;

public class Startup {
}
