/*
 * Holds one comment on a recipe as a mutable bean of string fields, ids included, plus the
 * author's first and last name, which getName joins into one display string.
 */
package com.dorvovan.myrecipes.models.object;

public class Comment {

    private String CommentId;
    private String RecipeId;
    private String UserId;
    private String FacebookId;
    private String CommentText;
    private String First_Name;
    private String Last_Name;
    /**
     * Creation time is kept as a string; nothing here parses or checks its format.
     */
    private String CreatedAt;


    public String getCommentId() {
        return CommentId;
    }

    /**
     * Joins the first and last name with a single space, so "A" and "B" give "A B"; a null part is
     * written as the text null by Java string concatenation, and an empty last name leaves a
     * trailing space.
     */
    public String getName() {
        return getFirst_Name() + " " + getLast_Name();
    }

    public void setCommentId(String commentId) {
        CommentId = commentId;
    }

    public String getRecipeId() {
        return RecipeId;
    }

    public void setRecipeId(String recipeId) {
        RecipeId = recipeId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getFacebookId() {
        return FacebookId;
    }

    public void setFacebookId(String facebookId) {
        FacebookId = facebookId;
    }

    public String getCommentText() {
        return CommentText;
    }

    public void setCommentText(String commentText) {
        CommentText = commentText;
    }

    public String getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        CreatedAt = createdAt;
    }

    public String getFirst_Name() {
        return First_Name;
    }

    public void setFirst_Name(String first_Name) {
        First_Name = first_Name;
    }

    public String getLast_Name() {
        return Last_Name;
    }

    public void setLast_Name(String last_Name) {
        Last_Name = last_Name;
    }
}
