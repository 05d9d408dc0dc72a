package com.turingtechnologies.materialscrollbar;

// Stands in for MaterialScrollBar's ICustomAdapter: an adapter that gives CustomIndicator each
// item's text.

public interface ICustomAdapter {
    String getCustomStringForElement(int element);
}
