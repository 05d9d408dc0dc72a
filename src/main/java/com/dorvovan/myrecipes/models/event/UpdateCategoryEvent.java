package com.dorvovan.myrecipes.models.event;

/**
 * Moves one recipe to another category; all three are strings, so argument order matters.
 */
public class UpdateCategoryEvent {

    private String recipeId, userid, categoryid;

    public UpdateCategoryEvent(String recipeId, String userid, String categoryid) {
        this.recipeId = recipeId;
        this.userid = userid;
        this.categoryid = categoryid;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public String getUserid() {
        return userid;
    }

    public String getCategoryid() {
        return categoryid;
    }
}
