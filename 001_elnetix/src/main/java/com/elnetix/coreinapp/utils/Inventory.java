package com.elnetix.coreinapp.utils;

public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }
}
