package com.dorvovan.myrecipes.models.event;

public class GoogleLoginEvent {

    private String firstname, lastname, profilepic, email, id;

    /**
     * All strings, so argument order must be kept: first name, last name, photo URL, email, Google
     * id.
     */
    public GoogleLoginEvent(String firstname, String lastname, String profilepic, String email,
                            String id) {
        this.firstname = firstname;
        this.lastname = lastname;
        this.profilepic = profilepic;
        this.email = email;
        this.id = id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }
}
