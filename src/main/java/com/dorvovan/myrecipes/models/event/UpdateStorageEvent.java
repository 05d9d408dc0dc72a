/*
 * Mutable data object with a user id, a hash code and an int named recipes; it has the same layout
 * as DefaultEvent plus one field, but it does not extend it.
 */
package com.dorvovan.myrecipes.models.event;

public class UpdateStorageEvent {

    private String userid;
    private String hashcode;
    private int recipes;

    /**
     * All three values are required; no constructor leaves hashcode null.
     */
    public UpdateStorageEvent(String userid, String hashcode, int recipes) {
        this.userid = userid;
        this.hashcode = hashcode;
        this.recipes = recipes;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getHashcode() {
        return hashcode;
    }

    public void setHashcode(String hashcode) {
        this.hashcode = hashcode;
    }

    public int getRecipes() {
        return recipes;
    }

    public void setRecipes(int recipes) {
        this.recipes = recipes;
    }
}
