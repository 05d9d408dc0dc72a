package com.android.vending.billing;

// Stands in for Google Play's in-app billing service (the store can't be had here). It answers
// unpaid: nothing is owned and every purchase ends unpaid. Only test code (TestBilling, among the
// tests in this package) sets it to paid.

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class InAppBillingService {

    /** Result extras of the purchase screen, and the response codes the store answers with. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    static final String EXTRA_SKU = "sku";
    static final String EXTRA_PAYLOAD = "developerPayload";

    static boolean sPaid;
    static final Map<String, String> sOwned = new LinkedHashMap<>();

    private InAppBillingService() {
    }

    /**
     * The purchase data (JSON) of each item the user owns.
     */
    public static synchronized List<String> getPurchases() {
        return new ArrayList<>(sOwned.values());
    }

    /**
     * The store's purchase screen for sku; it returns its answer as an activity result.
     */
    public static Intent getBuyIntent(Context context, String sku, String developerPayload) {
        return new Intent(context, PurchaseActivity.class)
                .putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_PAYLOAD, developerPayload);
    }

    /**
     * Buys sku and returns its purchase data, or null when unpaid.
     */
    static synchronized String buy(String sku, String developerPayload) {
        if (!sPaid) {
            return null;
        }
        try {
            String data = new JSONObject()
                    .put("orderId", UUID.randomUUID().toString())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            sOwned.put(sku, data);
            return data;
        } catch (JSONException e) {
            return null;
        }
    }
}
