package com.dorvovan.myrecipes.classes;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Calls onDrawableTouch when a touch lifts on the right drawable of its text view. Other touches,
 * and the result of onDrawableTouch, decide as an OnTouchListener's result does whether the view
 * still handles the event.
 */
public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {

    private final TextView mView;

    public RightDrawableOnTouchListener(TextView view) {
        mView = view;
    }

    public abstract boolean onDrawableTouch(MotionEvent event);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The right drawable sits in the total right padding, between the text and the edge.
        if (event.getAction() == MotionEvent.ACTION_UP && mView.getCompoundDrawables()[2] != null
                && event.getX() >= mView.getWidth() - mView.getTotalPaddingRight()) {
            return onDrawableTouch(event);
        }
        return false;
    }
}
