package com.dorvovan.myrecipes.models.event;

/**
 * Asks the server to read a recipe from a web page.
 */
public class RecipeFromUrlEvent {

    private String url;

    public RecipeFromUrlEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
