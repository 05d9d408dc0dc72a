/*
 * Response bundling a Recipe array, a User and a Categories array, each bound to a JSON key;
 * DeleteRecipeResponse extends it. Besides plain getters and setters, it offers a list copy of the
 * recipes and a toString that reports which parts are present.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.Categories;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;

import java.util.ArrayList;
import java.util.Arrays;

public class UpdateResponse extends Response {

    @SerializedName("recipes")
    private Recipe[] recipes;
    @SerializedName("user")
    private User user;
    @SerializedName("categories")
    private Categories[] categories;

    /**
     * Leaves recipes, user and categories null.
     */
    public UpdateResponse(int success, String message) {
        super(success, message);
    }

    public UpdateResponse(int success, String message, Recipe[] recipes, User user,
                          Categories[] categories) {
        super(success, message);
        this.recipes = recipes;
        this.user = user;
        this.categories = categories;
    }

    public Recipe[] getRecipes() {
        return recipes;
    }

    /**
     * Needs a non-null recipes array, because Arrays.asList throws NullPointerException on null;
     * the returned ArrayList is a copy, so changing it leaves the array as it is.
     */
    public ArrayList<Recipe> getRecipesAsArrayList() {
        return new ArrayList<Recipe>(Arrays.asList(recipes));
    }

    public void setRecipes(Recipe[] recipes) {
        this.recipes = recipes;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Categories[] getCategories() {
        return categories;
    }

    public void setCategories(Categories[] categories) {
        this.categories = categories;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Builds the summary from the getters rather than super.toString, and adds each part only
        // if it is non-null: success 1, a user and 5 recipes with null categories give the lines
        // UserId and "Recipes size: 5".
        sb.append("success: ").append(getSuccess()).append("\nMessage: ").append(getMessage());
        if (user != null) {
            sb.append("\nUserId: ").append(user.getUserId());
        }
        if (recipes != null) {
            sb.append("\nRecipes size: ").append(recipes.length);
        }
        if (categories != null) {
            sb.append("\nCategories size: ").append(categories.length);
        }
        return sb.toString();
    }
}
