/*
 * Parses one purchase's JSON once, in the constructor, into fixed fields and keeps the raw text
 * for toString. Only code in this package can build one.
 */
package com.dorvovan.myrecipes.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the purchase data (JSON) that the store returns.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mOrderId;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mToken;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mOriginalJson = json;
        mOrderId = o.optString("orderId");
        // productId is the one required key: getString throws JSONException when it is missing, so
        // no Purchase is built. The opt reads fall back to an empty string or zero instead.
        mSku = o.getString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
