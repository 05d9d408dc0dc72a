package com.dorvovan.myrecipes.models.object;

/**
 * A public recipe with its author's name and sign-in ids, as the explore list shows it.
 */
public class ExploreRecipe extends Recipe {
    private String Name;
    private String FacebookId;
    private String GoogleId;
    private String ProfilePic;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getFacebookId() {
        return FacebookId;
    }

    public void setFacebookId(String facebookId) {
        FacebookId = facebookId;
    }

    public String getGoogleId() {
        return GoogleId;
    }

    public void setGoogleId(String googleId) {
        GoogleId = googleId;
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }
}
