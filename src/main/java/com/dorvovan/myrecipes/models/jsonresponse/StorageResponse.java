package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.User;

public class StorageResponse extends Response {

    @SerializedName("user")
    private User user;

    public StorageResponse(int success, String message) {
        super(success, message);
    }

    public User getUser() {
        return user;
    }
}
