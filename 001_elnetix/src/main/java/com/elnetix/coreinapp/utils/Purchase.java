package com.elnetix.coreinapp.utils;

public class Purchase {
    public String getSku() {
        return null;
    }
}
