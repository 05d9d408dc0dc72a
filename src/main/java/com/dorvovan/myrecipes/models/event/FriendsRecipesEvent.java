/*
 * Adds no fields to RecipesEvent; only its type tells it apart from a plain RecipesEvent.
 */
package com.dorvovan.myrecipes.models.event;

public class FriendsRecipesEvent extends RecipesEvent {

    public FriendsRecipesEvent(String userid, int mpublic) {
        super(userid, mpublic);
    }
}
