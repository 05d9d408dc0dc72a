/*
 * Passes the user id and hashcode on to DefaultEvent and keeps the chosen language, set once in
 * the constructor.
 */
package com.dorvovan.myrecipes.models.event;

public class UpdateLanguageEvent extends DefaultEvent {

    private String language;

    public UpdateLanguageEvent(String userid, String hashcode, String language) {
        super(userid, hashcode);
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
