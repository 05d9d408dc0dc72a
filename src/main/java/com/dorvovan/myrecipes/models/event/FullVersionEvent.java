package com.dorvovan.myrecipes.models.event;

/**
 * Records on the server that the user has bought the full version.
 */
public class FullVersionEvent extends DefaultEvent {

    public FullVersionEvent(String userid, String hashcode) {
        super(userid, hashcode);
    }
}
