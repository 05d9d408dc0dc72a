/*
 * Mutable data object holding a recipe id, a user id, a second user id and an int tip, each with a
 * getter and setter; it does not extend DefaultEvent.
 */
package com.dorvovan.myrecipes.models.event;

public class DeleteCommentNotifyEvent {

    private String recipeid, userid, frienduserid;
    private int tip;

    /**
     * The argument order differs from the field order: tip comes third and frienduserid last, so
     * callers must pass the four values in this signature's order.
     */
    public DeleteCommentNotifyEvent(String recipeid, String userid, int tip, String frienduserid) {
        this.recipeid = recipeid;
        this.userid = userid;
        this.tip = tip;
        this.frienduserid = frienduserid;
    }

    public String getRecipeid() {
        return recipeid;
    }

    public void setRecipeid(String recipeid) {
        this.recipeid = recipeid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    public String getFrienduserid() {
        return frienduserid;
    }

    public void setFrienduserid(String frienduserid) {
        this.frienduserid = frienduserid;
    }
}
