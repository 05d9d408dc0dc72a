/*
 * Holds one comment notification: comment, recipe, user and friend ids, a date string and an int
 * type code, with three static codes naming the known types.
 */
package com.dorvovan.myrecipes.models.object;

public class CommentNotify {
    /**
     * Type codes 1, 2 and 3 for Tip; setTip accepts any int, so values outside them are stored
     * unchanged.
     */
    public static int TIP = 1;

    public static int COMMENTOWNREICPE = 2;
    public static int HASCOMMENTRECIPE = 3;

    private String CommentId;
    private String RecipeId;
    private String UserId;
    private String FriendUserId;
    private String Date;
    private int Tip;

    public String getCommentId() {
        return CommentId;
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

    public String getFriendUserId() {
        return FriendUserId;
    }

    public void setFriendUserId(String friendUserId) {
        FriendUserId = friendUserId;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    @Deprecated
    public int getTip() {
        return Tip;
    }

    /**
     * Reads the same Tip field as the deprecated getTip, so both always agree.
     */
    public int getNotifyTyp() {
        return Tip;
    }

    public void setTip(int tip) {
        Tip = tip;
    }
}
