/*
 * Adds nothing to CategoryResponse; both constructors forward to the parent, so the category id
 * still comes from the JSON key id.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

public class DeleteCategoryResponse extends CategoryResponse {

    public DeleteCategoryResponse(int success, String message, int categoryId) {
        super(success, message, categoryId);
    }

    public DeleteCategoryResponse(int success, String message) {
        super(success, message);
    }
}
