/*
 * Holds one ingredient line and an int flag marking it as a header instead of an item.
 */
package com.dorvovan.myrecipes.models.object;

public class Ingredient {
    private String Text;
    private int Header;

    public Ingredient() {}

    public Ingredient(String mText, int mHeader) {
        Text = mText;
        Header = mHeader;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public int getHeader() {
        return Header;
    }

    /**
     * True only when Header is exactly 1; the no-arg constructor leaves it 0.
     */
    public boolean isHeader() {
        return Header == 1;
    }

    public void setHeader(int header) {
        Header = header;
    }
}
