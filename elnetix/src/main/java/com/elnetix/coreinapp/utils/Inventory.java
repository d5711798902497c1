/*
 * Holds verified purchases keyed by SKU; a later purchase with the same SKU replaces the earlier
 * one, and an unknown SKU gives null.
 */
package com.elnetix.coreinapp.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
