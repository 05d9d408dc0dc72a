package com.dorvovan.myrecipes.models.event;

/**
 * Names the category to delete by categoryid, next to the user id and hashcode.
 */
public class DeleteCategoryEvent extends DefaultEvent {

    private int categoryid;

    public DeleteCategoryEvent(int categoryid, String userid, String hashcode) {
        super(userid, hashcode);
        this.categoryid = categoryid;
    }

    public int getCategoryid() {
        return categoryid;
    }
}
