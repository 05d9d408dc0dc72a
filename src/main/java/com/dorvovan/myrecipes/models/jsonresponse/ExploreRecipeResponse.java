/*
 * Standalone response, not a Response subclass, with its own success, message and ExploreRecipe
 * array bound to JSON keys, plus a load-more flag set from code.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.ExploreRecipe;

import java.util.ArrayList;
import java.util.Arrays;

public class ExploreRecipeResponse {

    @SerializedName("success")
    private int success;
    @SerializedName("message")
    private String message;
    @SerializedName("recipes")
    private ExploreRecipe[] recipes;

    // Special value for detecting if we request more data
    private boolean mIsLoadMore;

    /**
     * Leaves success at 0, message and recipes null, and mIsLoadMore false; Gson can build the
     * object through this constructor before it fills the annotated fields.
     */
    public ExploreRecipeResponse() {
    }

    public ExploreRecipeResponse(int success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean ismIsLoadMore() {
        return mIsLoadMore;
    }

    public void setmIsLoadMore(boolean mIsLoadMore) {
        this.mIsLoadMore = mIsLoadMore;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ExploreRecipe[] getRecipes() {
        return recipes;
    }

    /**
     * recipes must be non-null, since Arrays.asList throws NullPointerException on a null array;
     * the result is a copy, so adding or removing items leaves the array untouched.
     */
    public ArrayList<ExploreRecipe> getRecipesAsArrayList() {
        return new ArrayList<ExploreRecipe>(Arrays.asList(recipes));
    }

    public void setRecipes(ExploreRecipe[] recipes) {
        this.recipes = recipes;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: success 1, message ok and 3 recipes give three lines, the last being "Recipes
        // size: 3"; with null recipes that line is left out.
        sb.append("success: ").append(success).append("\nMessage: ").append(message);
        if (recipes != null) {
            sb.append("\nRecipes size: ").append(recipes.length);
        }
        return sb.toString();
    }
}
