package com.dorvovan.myrecipes.models.jsonresponse;

/**
 * Adds no fields to Response.
 */
public class NewCommentResponse extends Response {

    public NewCommentResponse(int success, String message) {
        super(success, message);
    }
}
