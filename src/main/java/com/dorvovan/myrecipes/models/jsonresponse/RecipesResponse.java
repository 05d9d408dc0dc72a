/*
 * Response holding a Recipe array from the JSON key recipes.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.Recipe;

public class RecipesResponse extends Response {

    @SerializedName("recipes")
    private Recipe[] recipes;

    public RecipesResponse(int success, String message) {
        super(success, message);
    }

    public RecipesResponse(int success, String message, Recipe[] recipes) {
        super(success, message);
        this.recipes = recipes;
    }

    public Recipe[] getRecipes() {
        return recipes;
    }

    public void setRecipes(Recipe[] recipes) {
        this.recipes = recipes;
    }

    /**
     * Returns a new RecipesResponse with this object's success and message and a null recipes
     * array, leaving this object unchanged.
     */
    public RecipesResponse getSmallResponse() {
        return new RecipesResponse(getSuccess(), getMessage());
    }
}
