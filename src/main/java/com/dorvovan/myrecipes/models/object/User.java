/*
 * Holds one user's account record as a mutable bean: ids, email, names, recipe counters and ids, a
 * hash code string, a full-version flag, a profile picture string, a storage int, a language and a
 * registration id. Accessors store and return fields as given, except hasFullVersion, which turns
 * the int flag into a boolean, and getProfilePic, which replaces a null value on read.
 */
package com.dorvovan.myrecipes.models.object;

public class User {
    private String UserId;
    private String FacebookId;
    private String Email;
    private String First_Name;
    private String Last_Name;
    private int NrOfRecipe;
    private String LastRecipeId;
    private String LastNewRecipeId;
    private String LastModified;
    /**
     * Hashcode is a stored string field and has nothing to do with Object.hashCode, which this
     * class does not override.
     */
    private String Hashcode;
    private String GoogleId;
    private int FullVersion;
    private String ProfilePic;
    private int Storage;
    private String Language;
    private String GcmRegId;

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getGcmRegId() {
        return GcmRegId;
    }

    public void setGcmRegId(String gcmRegId) {
        GcmRegId = gcmRegId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getFacebookId() {
        return FacebookId;
    }

    public void setFacebookId(String facebookId) {
        FacebookId = facebookId;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getFirst_Name() {
        return First_Name;
    }

    public void setFirst_Name(String first_Name) {
        First_Name = first_Name;
    }

    public String getLast_Name() {
        return Last_Name;
    }

    public void setLast_Name(String last_Name) {
        Last_Name = last_Name;
    }

    public int getNrOfRecipe() {
        return NrOfRecipe;
    }

    public void setNrOfRecipe(int nrOfRecipe) {
        NrOfRecipe = nrOfRecipe;
    }

    public String getLastRecipeId() {
        return LastRecipeId;
    }

    public void setLastRecipeId(String lastRecipeId) {
        LastRecipeId = lastRecipeId;
    }

    public String getLastNewRecipeId() {
        return LastNewRecipeId;
    }

    public void setLastNewRecipeId(String lastNewRecipeId) {
        LastNewRecipeId = lastNewRecipeId;
    }

    public String getLastModified() {
        return LastModified;
    }

    public void setLastModified(String lastModified) {
        LastModified = lastModified;
    }

    public String getHashcode() {
        return Hashcode;
    }

    public void setHashcode(String hashcode) {
        Hashcode = hashcode;
    }

    public String getGoogleId() {
        return GoogleId;
    }

    public void setGoogleId(String googleId) {
        GoogleId = googleId;
    }

    public int getFullVersion() {
        return FullVersion;
    }

    public void setFullVersion(int fullVersion) {
        FullVersion = fullVersion;
    }

    /**
     * True only when FullVersion is exactly 1; the default 0, or any other value such as 2, gives
     * false.
     */
    public boolean hasFullVersion() {
        return FullVersion == 1;
    }

    /**
     * A null picture is replaced by an empty string and written back to the field, so callers can
     * use the result without a null check; later calls return that same empty string until
     * setProfilePic changes it, and setProfilePic(null) makes the next read replace it again.
     */
    public String getProfilePic() {
        if (ProfilePic == null) {
            ProfilePic = "";
        }
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }

    public int getStorage() {
        return Storage;
    }

    public void setStorage(int storage) {
        Storage = storage;
    }
}
