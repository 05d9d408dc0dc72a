package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the server's replies: a success code and a message.
 */
public class Response {

    /**
     * 1 means the request succeeded; 0 (and any other value) that it failed.
     */
    @SerializedName("success")
    private int success;
    @SerializedName("message")
    private String message;

    public Response(int success, String message) {
        this.success = success;
        this.message = message;
    }

    public int getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only success == 1 counts; getSuccess returns the raw code.
     */
    public boolean isSuccess() {
        return success == 1;
    }

    @Override
    public String toString() {
        return "success: " + success + "\nMessage: " + message;
    }
}
