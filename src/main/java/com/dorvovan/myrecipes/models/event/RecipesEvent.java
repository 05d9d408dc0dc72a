/*
 * Mutable data object pairing a user id with an int mpublic value; FriendsRecipesEvent extends it
 * without adding fields.
 */
package com.dorvovan.myrecipes.models.event;

public class RecipesEvent {

    private String userid;
    private int mpublic;

    public RecipesEvent(String userid, int mpublic) {
        this.userid = userid;
        this.mpublic = mpublic;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getMpublic() {
        return mpublic;
    }

    public void setMpublic(int mpublic) {
        this.mpublic = mpublic;
    }
}
