package com.dorvovan.myrecipes.models.event;

/**
 * Asks for the comment and tip notifications of one user.
 */
public class CommentNotifyEvent {

    private String mUserId;

    public CommentNotifyEvent(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmUserId() {
        return mUserId;
    }
}
