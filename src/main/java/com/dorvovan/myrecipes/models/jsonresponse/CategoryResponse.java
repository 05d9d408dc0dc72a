/*
 * Response that adds a category id read from the JSON key id; DeleteCategoryResponse and
 * NewCategoryResponse reuse it.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;

public class CategoryResponse extends Response {

    @SerializedName("id")
    private int mCategoryId;

    public CategoryResponse(int success, String message, int categoryId) {
        super(success, message);
        mCategoryId = categoryId;
    }

    /**
     * Leaves mCategoryId at its default of 0.
     */
    public CategoryResponse(int success, String message) {
        super(success, message);
    }

    public int getmCategoryId() {
        return mCategoryId;
    }

    public void setmCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }
}
