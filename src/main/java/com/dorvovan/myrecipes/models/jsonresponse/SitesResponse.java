package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;

/**
 * The web sites that recipes can be read from.
 */
public class SitesResponse extends Response {

    @SerializedName("sites")
    private String[] sites;

    public SitesResponse(int success, String message) {
        super(success, message);
    }

    public String[] getSites() {
        return sites;
    }
}
