package com.turingtechnologies.materialscrollbar;

// Stands in for MaterialScrollBar's AlphabetIndicator: shows the item's letter (INameableAdapter).

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class AlphabetIndicator extends Indicator {

    public AlphabetIndicator(Context context) {
    }

    @Override
    protected String getTextElement(int position, RecyclerView.Adapter adapter) {
        return String.valueOf(((INameableAdapter) adapter).getCharacterForElement(position));
    }
}
