/*
 * Data object linking two user ids and a recipe id, all strings with getters and setters.
 */
package com.dorvovan.myrecipes.models.event;

public class TipFriendEvent {

    private String userid;
    private String friendsuserid; // The user which get the notification
    private String recipeid;

    /**
     * The first argument, named myuserid, is stored in userid, so getUserid returns the caller's
     * own id while getFriendsuserid returns the other user's.
     */
    public TipFriendEvent(String myuserid, String friendsuserid, String recipeid) {
        this.userid = myuserid;
        this.friendsuserid = friendsuserid;
        this.recipeid = recipeid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFriendsuserid() {
        return friendsuserid;
    }

    public void setFriendsuserid(String friendsuserid) {
        this.friendsuserid = friendsuserid;
    }

    public String getRecipeid() {
        return recipeid;
    }

    public void setRecipeid(String recipeid) {
        this.recipeid = recipeid;
    }
}
