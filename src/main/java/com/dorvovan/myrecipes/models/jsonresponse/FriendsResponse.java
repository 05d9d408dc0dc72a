/*
 * Response carrying a User array from the JSON key users, with a toString that appends the array
 * size and a method that copies it without the array.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.User;

public class FriendsResponse extends Response {

    @SerializedName("users")
    private User[] users;

    public FriendsResponse(int success, String message) {
        super(success, message);
    }

    public FriendsResponse(int success, String message, User[] friends) {
        super(success, message);
        this.users = friends;
    }

    public User[]
    getUsers() {
        return users;
    }

    public void setUsers(User[] friends) {
        this.users = friends;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        if (users != null) {
            sb.append("\nUsers size: ").append(users.length);
        }
        return sb.toString();
    }

    /**
     * Returns a new FriendsResponse with the same success and message but null users; this object
     * is left unchanged.
     */
    public FriendsResponse getSmallResponse() {
        return new FriendsResponse(getSuccess(), getMessage());
    }
}
