/*
 * Holds the purchases the user owns, keyed by sku. Only package code adds them; an unknown sku
 * gives false from hasPurchase and null from getPurchase.
 */
package com.dorvovan.myrecipes.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // A second purchase with the same sku replaces the first.
        mPurchases.put(purchase.getSku(), purchase);
    }
}
