/*
 * Response that can carry a recipe id string, set through its constructor or setter.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

public class UpdateCategoryResponse extends Response {

    /**
     * Has no SerializedName annotation, unlike the JSON-mapped fields of the sibling responses.
     */
    private String mRecipeId;

    public UpdateCategoryResponse(int success, String message) {
        super(success, message);
    }

    public UpdateCategoryResponse(int success, String message, String recipeId) {
        super(success, message);
        mRecipeId = recipeId;
    }

    public String getmRecipeId() {
        return mRecipeId;
    }

    public void setmRecipeId(String mRecipeId) {
        this.mRecipeId = mRecipeId;
    }
}
