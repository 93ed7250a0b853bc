/*
 * Package-private class whose constructor takes a description and extensions but stores neither.
 */
package com.jalrovex.supernova.userinterface.components;

class ExtensionFileFilter
{

    public ExtensionFileFilter(String description, String[] extensions) {
    }
}
