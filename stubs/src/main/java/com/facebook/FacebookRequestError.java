package com.facebook;

public class FacebookRequestError {
    public int getRequestStatusCode() {
        return -1;
    }
}
