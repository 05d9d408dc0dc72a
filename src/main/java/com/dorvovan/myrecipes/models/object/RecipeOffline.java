/*
 * Extends Recipe with raw image bytes kept in the object itself, stored and returned without
 * copying.
 */
package com.dorvovan.myrecipes.models.object;

public class RecipeOffline extends Recipe {

    private byte[] ImageBlob;

    public byte[] getImageBlob() {
        return ImageBlob;
    }

    public void setImageBlob(byte[] imageBlob) {
        ImageBlob = imageBlob;
    }
}
