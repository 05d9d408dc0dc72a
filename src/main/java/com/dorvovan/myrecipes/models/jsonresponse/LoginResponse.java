package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.User;

public class LoginResponse extends Response {

    @SerializedName("user")
    private User user;
    /**
     * LoginActivity.FACEBOOKLOGIN (1) or GOOGLELOGIN (2), as the server checked the login.
     */
    @SerializedName("logintype")
    private int logintype;
    /**
     * Not sent by the server: DatabaseManager sets it from the Google sign-in.
     */
    private String mGoogleProfilePic;

    public LoginResponse(int success, String message) {
        super(success, message);
    }

    public User getUser() {
        return user;
    }

    public int getLogintype() {
        return logintype;
    }

    public String getGoogleProfilePic() {
        return mGoogleProfilePic;
    }

    public void setGoogleProfilePic(String googleProfilePic) {
        mGoogleProfilePic = googleProfilePic;
    }
}
