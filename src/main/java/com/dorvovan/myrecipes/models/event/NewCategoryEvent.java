package com.dorvovan.myrecipes.models.event;

/**
 * A new category with its name; the name comes first.
 */
public class NewCategoryEvent extends DefaultEvent {

    private String categoryname;

    public NewCategoryEvent(String categoryname, String userid) {
        super(userid);
        this.categoryname = categoryname;
    }

    public String getCategoryname() {
        return categoryname;
    }
}
