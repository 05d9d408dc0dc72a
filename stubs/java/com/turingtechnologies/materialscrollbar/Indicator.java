package com.turingtechnologies.materialscrollbar;

// Stands in for MaterialScrollBar's indicators' base: the text a MaterialScrollBar shows beside
// its handle for the item it is dragged to.

import android.support.v7.widget.RecyclerView;

public abstract class Indicator {

    /**
     * @param adapter the list's adapter, which implements the indicator's adapter interface
     */
    protected abstract String getTextElement(int position, RecyclerView.Adapter adapter);
}
