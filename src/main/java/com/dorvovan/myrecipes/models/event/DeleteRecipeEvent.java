/*
 * Carries a user id, hash code, recipe id, last recipe id, category id and image file path as one
 * value. Only the image path has a setter; every other field is fixed once the constructor has
 * run.
 */
package com.dorvovan.myrecipes.models.event;

public class DeleteRecipeEvent {

    private String mUserId, mHashCode, mRecipeId, mLastRecipeId, mImageFilePath;
    private int mCategoryId;

    /**
     * Each parameter is stored as given; the last one, imageFilePath, goes into mImageFilePath.
     */
    public DeleteRecipeEvent(String mUserId, String mHashCode, String mRecipeId, String
            mLastRecipeId, int mCategoryId, String imageFilePath) {
        this.mUserId = mUserId;
        this.mHashCode = mHashCode;
        this.mRecipeId = mRecipeId;
        this.mLastRecipeId = mLastRecipeId;
        this.mCategoryId = mCategoryId;
        this.mImageFilePath = imageFilePath;
    }

    public String getmImageFilePath() {
        return mImageFilePath;
    }

    public void setmImageFilePath(String mImageFilePath) {
        this.mImageFilePath = mImageFilePath;
    }

    public String getmUserId() {
        return mUserId;
    }

    public String getmHashCode() {
        return mHashCode;
    }

    public String getmRecipeId() {
        return mRecipeId;
    }

    public String getmLastRecipeId() {
        return mLastRecipeId;
    }

    public int getmCategoryId() {
        return mCategoryId;
    }
}
