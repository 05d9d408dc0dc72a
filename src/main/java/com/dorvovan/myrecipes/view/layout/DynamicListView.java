package com.dorvovan.myrecipes.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place: a long press picks a row up, and as the
 * finger moves over other rows the adapter swaps it past them, one neighbour at a time. The
 * adapter must be a SwappableListAdapter.
 */
public class DynamicListView extends ListView {

    public interface SwappableListAdapter {
        void swap(int index1, int index2);
    }

    private int mDragPosition = INVALID_POSITION;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mDragPosition = position;
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragPosition != INVALID_POSITION) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                while (position != INVALID_POSITION && position != mDragPosition) {
                    int next = mDragPosition + (position > mDragPosition ? 1 : -1);
                    ((SwappableListAdapter) getAdapter()).swap(mDragPosition, next);
                    mDragPosition = next;
                }
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mDragPosition = INVALID_POSITION;
            }
        }
        return super.onTouchEvent(event);
    }
}
