/*
 * Response holding one BuyList from the JSON key list and an int from the key id.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.BuyList;

public class NewBuyListResponse extends Response {

    @SerializedName("list")
    private BuyList mBuyList;
    @SerializedName("id")
    private int mId;

    /**
     * Leaves mBuyList null and mId at 0; the four-argument form fills both.
     */
    public NewBuyListResponse(int responseCode, String responseMessage) {
        super(responseCode, responseMessage);
    }

    public NewBuyListResponse(int responseCode, String responseMessage, BuyList buyList, int id) {
        super(responseCode, responseMessage);
        mBuyList = buyList;
        mId = id;
    }

    public BuyList getmBuyList() {
        return mBuyList;
    }

    public void setmBuyList(BuyList mBuyList) {
        this.mBuyList = mBuyList;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }
}
