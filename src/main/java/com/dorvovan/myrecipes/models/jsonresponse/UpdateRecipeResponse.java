/*
 * Response adding a string read from the JSON key lastmodified; both constructor arguments go to
 * Response, and mLastmodified stays null until it is filled.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;

public class UpdateRecipeResponse extends Response {

    @SerializedName("lastmodified")
    private String mLastmodified;

    public UpdateRecipeResponse(int success, String message) {
        super(success, message);
    }

    public String getmLastmodified() {
        return mLastmodified;
    }

    public void setmLastmodified(String mLastmodified) {
        this.mLastmodified = mLastmodified;
    }
}
