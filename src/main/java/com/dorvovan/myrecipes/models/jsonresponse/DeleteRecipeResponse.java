/*
 * Extends UpdateResponse, so it carries recipes, a user and categories, and adds a category id and
 * a recipe id. Unlike the parent's fields, these two have no SerializedName annotation; the
 * seven-argument constructor sets them directly.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.dorvovan.myrecipes.models.object.Categories;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;

public class DeleteRecipeResponse extends UpdateResponse {

    // Needed vars for the deleteResponse
    private int mCategoryId;
    private String mRecipeId;

    /**
     * Leaves mCategoryId at 0 and mRecipeId null.
     */
    public DeleteRecipeResponse(int success, String message) {
        super(success, message);
    }

    public DeleteRecipeResponse(int success, String message, Recipe[] recipes, User user,
                                Categories[] categories, int categoryId, String recipeId) {
        super(success, message, recipes, user, categories);
        mCategoryId = categoryId;
        mRecipeId = recipeId;
    }

    public int getmCategoryId() {
        return mCategoryId;
    }

    public String getmRecipeId() {
        return mRecipeId;
    }

    public void setmCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public void setmRecipeId(String mRecipeId) {
        this.mRecipeId = mRecipeId;
    }
}
