/*
 * Formats each item's date using a pattern of the chosen parts; null dates show as empty.
 */
package com.turingtechnologies.materialscrollbar;

// Stands in for MaterialScrollBar's DateAndTimeIndicator: shows the item's date (IDateableAdapter)
// with the parts asked for.

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateAndTimeIndicator extends Indicator {

    private final SimpleDateFormat mFormat;

    public DateAndTimeIndicator(Context context, boolean includeYear, boolean includeMonth, boolean includeDay, boolean includeTime) {
        String pattern = (includeDay ? "d " : "") + (includeMonth ? "MMM " : "") + (includeYear ? "yyyy " : "")
                + (includeTime ? "HH:mm" : "");
        mFormat = new SimpleDateFormat(pattern.trim(), Locale.getDefault());
    }

    @Override
    protected String getTextElement(int position, RecyclerView.Adapter adapter) {
        Date date = ((IDateableAdapter) adapter).getDateForElement(position);
        return date == null ? "" : mFormat.format(date);
    }
}
