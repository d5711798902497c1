package com.elnetix.coreinapp.utils;

public class IabResult {
    public boolean isSuccess() {
        return false;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
