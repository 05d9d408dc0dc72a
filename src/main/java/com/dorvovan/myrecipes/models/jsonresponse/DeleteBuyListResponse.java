/*
 * Response that carries back a list id read from the JSON key listid.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;

public class DeleteBuyListResponse extends Response {

    @SerializedName("listid")
    private int listid;

    /**
     * listid stays 0 here; the three-argument constructor or setListid supplies it.
     */
    public DeleteBuyListResponse(int responseCode, String responseMessage) {
        super(responseCode, responseMessage);
    }

    public DeleteBuyListResponse(int responseCode, String responseMessage, int listid) {
        super(responseCode, responseMessage);
        this.listid = listid;
    }

    public int getListid() {
        return listid;
    }

    public void setListid(int listid) {
        this.listid = listid;
    }
}
