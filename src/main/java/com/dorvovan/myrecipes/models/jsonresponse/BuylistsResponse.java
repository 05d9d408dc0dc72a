/*
 * Response whose JSON key list is read by Gson into a BuyList array; the code and message go to
 * the Response constructor.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.BuyList;

public class BuylistsResponse extends Response {

    /**
     * If the JSON has no list key, the array stays null, so callers of getBuyLists need to handle
     * null.
     */
    @SerializedName("list")
    private BuyList[] buyLists;

    public BuylistsResponse(int responseCode, String responseMessage, BuyList[] buyLists) {
        super(responseCode, responseMessage);
        this.buyLists = buyLists;
    }

    public BuyList[] getBuyLists() {
        return buyLists;
    }

    public void setBuyLists(BuyList[] buyLists) {
        this.buyLists = buyLists;
    }
}
