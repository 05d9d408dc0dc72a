/*
 * Event carrying only a user id; the hashcode inherited from DefaultEvent stays null.
 */
package com.dorvovan.myrecipes.models.event;

public class DeleteAllCommentNotify extends DefaultEvent {

    public DeleteAllCommentNotify(String userid) {
        super(userid);
    }
}
