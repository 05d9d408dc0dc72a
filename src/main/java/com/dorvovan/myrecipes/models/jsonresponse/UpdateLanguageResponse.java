package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;

public class UpdateLanguageResponse extends Response {

    /**
     * DatabaseManager sets it to the requested language before posting the reply.
     */
    @SerializedName("lang")
    private String language;

    public UpdateLanguageResponse(int success, String message, String language) {
        super(success, message);
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
