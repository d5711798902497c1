package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    public GraphObject getGraphObject() {
        return null;
    }

    public FacebookRequestError getError() {
        return null;
    }
}
