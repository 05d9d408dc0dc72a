/*
 * Extends DefaultEvent with an int list id, so one object carries the user id, the hash code and
 * the list id.
 */
package com.dorvovan.myrecipes.models.event;

public class DeleteBuyListEvent extends DefaultEvent {

    private int listid;

    public DeleteBuyListEvent(String userid, String hashcode, int listid) {
        super(userid, hashcode);
        this.listid = listid;
    }

    public int getListid() {
        return listid;
    }

    public void setListid(int listid) {
        this.listid = listid;
    }

}
