/*
 * Passes the user id and hashcode to DefaultEvent and keeps the new picture. MainRecipesActivity
 * posts it when a sign-in image URL differs from the stored one.
 */
package com.dorvovan.myrecipes.models.event;

public class UpdateProfilePicEvent extends DefaultEvent {

    private String profilepic;

    public UpdateProfilePicEvent(String userid, String hashcode, String profilepic) {
        super(userid, hashcode);
        this.profilepic = profilepic;
    }

    public String getProfilepic() {
        return profilepic;
    }
}
