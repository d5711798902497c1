// Stand-in for Facebook's GraphObject: not the real SDK; wraps a JSON object of the Graph's answer
// (nested objects come as JSONObject, lists as JSONArray).
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public Object getProperty(String name) {
        Object value = json.opt(name);
        return value == JSONObject.NULL ? null : value;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
