/*
 * Replacement for quick-json's com.json.parsers.JsonParserFactory, which no Maven registry serves.
 * Only the members PlasaManufacturerList calls.
 */
package com.json.parsers;

public class JsonParserFactory {

    private static final JsonParserFactory INSTANCE = new JsonParserFactory();

    public static JsonParserFactory getInstance() {
        return INSTANCE;
    }

    public JSONParser newJsonParser() {
        return new JSONParser();
    }
}
