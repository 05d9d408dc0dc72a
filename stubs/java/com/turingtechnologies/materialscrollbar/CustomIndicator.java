package com.turingtechnologies.materialscrollbar;

// Stands in for MaterialScrollBar's CustomIndicator: shows the item's text (ICustomAdapter).

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class CustomIndicator extends Indicator {

    public CustomIndicator(Context context) {
    }

    @Override
    protected String getTextElement(int position, RecyclerView.Adapter adapter) {
        return ((ICustomAdapter) adapter).getCustomStringForElement(position);
    }
}
