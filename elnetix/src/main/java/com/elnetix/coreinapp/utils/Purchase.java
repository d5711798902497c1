/*
 * Reads productId and purchaseToken from purchase JSON; if either is missing it throws
 * JSONException, and the token stays package-visible for consumeAsync.
 */
package com.elnetix.coreinapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mSku;
    final String mToken;

    Purchase(String json) throws JSONException {
        JSONObject purchase = new JSONObject(json);
        mSku = purchase.getString("productId");
        mToken = purchase.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }
}
