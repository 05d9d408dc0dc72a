/*
 * Holds one friend's profile as a mutable bean: ids, email, names, recipe and friend counts, the
 * last recipe ids, a last-modified string, a cover image string and a position in a list. Every
 * setter stores its argument as given, and getName is the only derived value.
 */
package com.dorvovan.myrecipes.models.object;

public class Friend {
    private String UserId;
    /**
     * List index kept with the friend; nothing in this class updates it, so it stays 0 until
     * setIndexInList is called.
     */
    private int IndexInList;
    private int NrOfRecipe;
    private String FacebookId;
    private String Email;
    private String First_Name;
    private String Last_Name;
    private int NrOfFriends;
    private String LastRecipeId;
    private String LastNewRecipeId;
    /**
     * Kept as a string; no date parsing or ordering is done here.
     */
    private String LastModified;
    private String CoverImage;


    /**
     * Reads the fields directly, with one space between first and last name; a null part prints as
     * null, so first "A" with no last name set gives "A null".
     */
    public String getName() {
        return First_Name + " " + Last_Name;
    }

    public String getFacebookId() {
        return FacebookId;
    }

    public void setFacebookId(String facebookId) {
        FacebookId = facebookId;
    }

    public int getNrOfRecipe() {
        return NrOfRecipe;
    }

    public void setNrOfRecipe(int nrOfRecipe) {
        NrOfRecipe = nrOfRecipe;
    }

    public int getIndexInList() {
        return IndexInList;
    }

    public void setIndexInList(int indexInList) {
        IndexInList = indexInList;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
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

    public int getNrOfFriends() {
        return NrOfFriends;
    }

    public void setNrOfFriends(int nrOfFriends) {
        NrOfFriends = nrOfFriends;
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

    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }
}
