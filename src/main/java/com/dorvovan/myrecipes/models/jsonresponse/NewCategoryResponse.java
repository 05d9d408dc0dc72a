/*
 * Adds nothing to CategoryResponse; the three-argument form passes id on as the category id.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

public class NewCategoryResponse extends CategoryResponse {

    public NewCategoryResponse(int success, String message, int id) {
        super(success, message, id);
    }

    public NewCategoryResponse(int success, String message) {
        super(success, message);
    }
}
