/*
 * Holds one entry of a buy list: its list id, text, position and an int bought flag, all set and
 * read through plain accessors.
 */
package com.dorvovan.myrecipes.models.object;

public class BuyListItem {
    private int ListId;
    private String ItemText;
    private int Position;
    private int Bought;

    public int getListId() {
        return ListId;
    }

    public void setListId(int listId) {
        ListId = listId;
    }

    public String getItemText() {
        return ItemText;
    }

    public void setItemText(String itemText) {
        ItemText = itemText;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        Position = position;
    }

    /**
     * True only when Bought equals 1; any other value, such as 2, reads as not bought.
     */
    public boolean isBought() {
        return Bought == 1;
    }

    public int getBought() {
        return Bought;
    }

    public void setBought(int bought) {
        Bought = bought;
    }
}
