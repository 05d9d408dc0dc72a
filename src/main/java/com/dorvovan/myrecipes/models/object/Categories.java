package com.dorvovan.myrecipes.models.object;

/**
 * One recipe category of a user; field names are the JSON keys.
 */
public class Categories {
    private int CategoryId;
    private String CategoryName;
    private int UserId;

    public int getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(int categoryId) {
        CategoryId = categoryId;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }
}
