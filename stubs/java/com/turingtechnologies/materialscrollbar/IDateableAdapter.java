package com.turingtechnologies.materialscrollbar;

// Stands in for MaterialScrollBar's IDateableAdapter: an adapter that gives DateAndTimeIndicator
// each item's date.

import java.util.Date;

public interface IDateableAdapter {
    Date getDateForElement(int element);
}
