/*
 * Copies the fields of one purchase, plus the user id, into a plain value object that is set once
 * in the constructor.
 */
package com.dorvovan.myrecipes.models.event;

/**
 * One in-app purchase as the billing library reports it, for the server's records.
 */
public class NewPurchaseEvent {

    private String orderid, productId, purchaseToken, userid;
    private long purchaseTime;
    private int purchaseState;

    /**
     * orderid, productId and purchaseToken are all strings in a row, so argument order must be
     * kept. purchaseTime and purchaseState follow as long and int, and userid comes last.
     */
    public NewPurchaseEvent(String orderid, String productId, String purchaseToken,
                            long purchaseTime, int purchaseState, String userid) {
        this.orderid = orderid;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.userid = userid;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getUserid() {
        return userid;
    }
}
