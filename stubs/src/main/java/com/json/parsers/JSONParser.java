/*
 * Replacement for quick-json's com.json.parsers.JSONParser, which no Maven registry serves.
 * parseJson hands the parsing to Gson and returns quick-json's shapes: objects as HashMap, arrays
 * as ArrayList, every scalar as a String (numbers as their decimal text), null as null.
 */
package com.json.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JSONParser {

    public Map parseJson(String json) {
        return (Map) convert(JsonParser.parseString(json).getAsJsonObject());
    }

    private static Object convert(JsonElement element) {
        if (element.isJsonObject()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (JsonElement item : (JsonArray) element) {
                list.add(convert(item));
            }
            return list;
        }
        if (element.isJsonNull()) {
            return null;
        }
        return element.getAsString();
    }
}
