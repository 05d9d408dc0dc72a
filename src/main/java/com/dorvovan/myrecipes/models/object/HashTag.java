/*
 * Links one hashtag, by its id and text, to a recipe id, all as strings with plain getters and
 * setters.
 */
package com.dorvovan.myrecipes.models.object;

public class HashTag {
    /**
     * Ids are strings here, not numbers, so comparisons must use equals.
     */
    private String HashtagId;
    private String RecipeId;
    private String HashtagText;

    public String getHashtagId() {
        return HashtagId;
    }

    public void setHashtagId(String hashtagId) {
        HashtagId = hashtagId;
    }

    public String getHashtagText() {
        return HashtagText;
    }

    public void setHashtagText(String hashtagText) {
        HashtagText = hashtagText;
    }

    public String getRecipeId() {
        return RecipeId;
    }

    public void setRecipeId(String recipeId) {
        RecipeId = recipeId;
    }
}
