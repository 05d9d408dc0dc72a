/*
 * Mutable data object holding a user id and an optional hash code string; subclasses extend it and
 * reuse its two constructors.
 */
package com.dorvovan.myrecipes.models.event;

public class DefaultEvent {

    private String userid;
    private String hashcode;

    /**
     * Leaves hashcode null, so subclasses built through this constructor carry only the user id.
     */
    public DefaultEvent(String userid) {
        this.userid = userid;
    }

    public DefaultEvent(String userid, String hashcode) {
        this.userid = userid;
        this.hashcode = hashcode;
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
}
