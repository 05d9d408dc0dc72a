package com.dorvovan.myrecipes.models.event;

/**
 * A new, empty buy list with its name; the name comes first.
 */
public class NewBuyListEvent extends DefaultEvent {

    private String name;

    public NewBuyListEvent(String name, String userid) {
        super(userid);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
