package com.turingtechnologies.materialscrollbar;

// Stands in for MaterialScrollBar's INameableAdapter: an adapter that gives AlphabetIndicator each
// item's letter.

public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
