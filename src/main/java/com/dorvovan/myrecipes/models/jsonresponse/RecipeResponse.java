/*
 * Passes success and message to Response and adds one recipe, which Gson reads from the "recipe"
 * key. The recipe stays null when that key is absent.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.Recipe;

public class RecipeResponse extends Response {

    @SerializedName("recipe")
    private Recipe recipe;

    public RecipeResponse(int success, String message) {
        super(success, message);
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
