/*
 * Response with a User, a Recipe and an int recipe id, read from the JSON keys user, recipe and
 * recipeid.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;

public class NewRecipeResponse extends Response {

    @SerializedName("user")
    private User user;
    @SerializedName("recipe")
    private Recipe recipe;
    @SerializedName("recipeid")
    private int recipeid;

    /**
     * Neither constructor sets user or recipe; they stay null unless Gson or the setters fill
     * them.
     */
    public NewRecipeResponse(int success, String message) {
        super(success, message);
    }

    /**
     * Sets only recipeid: for example, id 42 makes getRecipeid return 42 while getUser and
     * getRecipe return null.
     */
    public NewRecipeResponse(int success, String message, int id) {
        super(success, message);
        this.recipeid = id;
    }

    public int getRecipeid() {
        return recipeid;
    }

    public void setRecipeid(int recipeid) {
        this.recipeid = recipeid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }
}
