package com.turingtechnologies.materialscrollbar;

// Stands in for MaterialScrollBar: a scroll bar drawn over a RecyclerView's right edge. Dragging
// its handle scrolls the list, and the indicator, if any, names the item dragged to.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * This stub draws the bar as an item decoration on the list itself, unlike the library, where the
 * bar is a separate view added beside the RecyclerView.
 */
public class MaterialScrollBar extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    private final RecyclerView mRecyclerView;
    private final boolean mLightOnTouch;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Indicator mIndicator;
    private boolean mDragging;
    private int mPosition;

    /**
     * Replaces the list's earlier bar, if any.
     *
     * @param lightOnTouch whether the handle lights up while it is dragged
     */
    public MaterialScrollBar(Context context, RecyclerView recyclerView, boolean lightOnTouch) {
        mRecyclerView = recyclerView;
        mLightOnTouch = lightOnTouch;
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(24 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(i);
            if (decoration instanceof MaterialScrollBar) {
                recyclerView.removeItemDecoration(decoration);
                recyclerView.removeOnItemTouchListener((MaterialScrollBar) decoration);
            }
        }
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
    }

    public MaterialScrollBar addIndicator(Indicator indicator) {
        mIndicator = indicator;
        mRecyclerView.invalidate();
        return this;
    }

    public MaterialScrollBar removeIndicator() {
        mIndicator = null;
        mRecyclerView.invalidate();
        return this;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int range = parent.computeVerticalScrollRange();
        int extent = parent.computeVerticalScrollExtent();
        if (range <= extent) {
            return;
        }
        float height = Math.max(48 * mDensity, parent.getHeight() * extent / (float) range);
        float top = (parent.getHeight() - height) * parent.computeVerticalScrollOffset() / (range - extent);
        float right = parent.getWidth();
        mPaint.setColor(mDragging && mLightOnTouch ? Color.rgb(0x4C, 0xAF, 0x50) : Color.GRAY);
        canvas.drawRect(right - 8 * mDensity, top, right, top + height, mPaint);

        if (mDragging && mIndicator != null && mPosition < parent.getAdapter().getItemCount()) {
            String text = mIndicator.getTextElement(mPosition, parent.getAdapter());
            float width = Math.max(64 * mDensity, mPaint.measureText(text) + 24 * mDensity);
            float centre = Math.min(Math.max(top + height / 2, 32 * mDensity), parent.getHeight() - 32 * mDensity);
            RectF bubble = new RectF(right - 16 * mDensity - width, centre - 32 * mDensity, right - 16 * mDensity, centre + 32 * mDensity);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawRoundRect(bubble, 8 * mDensity, 8 * mDensity, mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawText(text, bubble.centerX(), centre - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    /**
     * A touch on the bar's strip starts a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN && e.getX() >= rv.getWidth() - 24 * mDensity
                && rv.computeVerticalScrollRange() > rv.computeVerticalScrollExtent() && rv.getAdapter() != null) {
            mDragging = true;
            scrollTo(rv, e.getY());
        }
        return mDragging;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            scrollTo(rv, e.getY());
        }
        else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            rv.invalidate();
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void scrollTo(RecyclerView rv, float y) {
        float fraction = Math.min(Math.max(y / rv.getHeight(), 0), 1);
        mPosition = Math.round(fraction * (rv.getAdapter().getItemCount() - 1));
        rv.scrollToPosition(mPosition);
        rv.invalidate();
    }
}
