/*
 * Mutable pair of a user id and a last recipe id, both strings with m-prefixed accessors such as
 * getmLastRecipeId.
 */
package com.dorvovan.myrecipes.models.event;

public class UpdateLastRecipeEvent {

    private String mUserId;
    private String mLastRecipeId;

    public UpdateLastRecipeEvent(String mUserId, String mLastRecipeId) {
        this.mUserId = mUserId;
        this.mLastRecipeId = mLastRecipeId;
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmLastRecipeId() {
        return mLastRecipeId;
    }

    public void setmLastRecipeId(String mLastRecipeId) {
        this.mLastRecipeId = mLastRecipeId;
    }
}
