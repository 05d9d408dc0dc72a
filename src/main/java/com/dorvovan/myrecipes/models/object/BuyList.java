/*
 * Holds one buy list as a plain mutable bean: id, name, items, timestamp and an int sync flag,
 * with no checks in any setter.
 */
package com.dorvovan.myrecipes.models.object;

import java.util.ArrayList;

public class BuyList {
    private int ListId;
    private String ListName;
    private ArrayList<BuyListItem> ListItem;
    private String TimeStamp;
    private int Synced;

    public int getListId() {
        return ListId;
    }

    public void setListId(int listId) {
        ListId = listId;
    }

    public String getListName() {
        return ListName;
    }

    public void setListName(String listName) {
        ListName = listName;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this object; it
     * is null until set.
     */
    public ArrayList<BuyListItem> getBuyListItem() {
        return ListItem;
    }

    public void setBuyListItem(ArrayList<BuyListItem> buyListItem) {
        ListItem = buyListItem;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    /**
     * True only for exactly 1; 0 or 2 both give false.
     */
    public boolean isSynced() {
        return Synced == 1;
    }

    public int getSynced() {
        return Synced;
    }

    public void setSynced(int synced) {
        Synced = synced;
    }
}
