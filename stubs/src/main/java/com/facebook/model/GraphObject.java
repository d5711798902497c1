package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    public Object getProperty(String name) {
        return null;
    }

    public JSONObject getInnerJSONObject() {
        return null;
    }
}
