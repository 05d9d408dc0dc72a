/*
 * Response with no fields of its own; it only passes the code and message to Response.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

public class TipFriendResponse extends Response {

    public TipFriendResponse(int success, String message) {
        super(success, message);
    }
}
