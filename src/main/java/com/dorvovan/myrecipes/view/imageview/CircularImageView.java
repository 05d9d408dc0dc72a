/*
 * Clips the ImageView's normal drawing to a circle centred in the view and, when a border width is
 * set, strokes a ring just outside that circle. The setters only store the width and paint
 * settings and call invalidate, so onDraw rebuilds the path from the current size on every pass.
 */
package com.dorvovan.myrecipes.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to the largest circle it holds, with an optional ring
 * around it.
 */
public class CircularImageView extends ImageView {

    private final Path mCircle = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBorderWidth;

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param borderWidth the ring's width in pixels; 0 draws none
     */
    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        mBorderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Half the shorter side lets the circle fit both ways: a 200x100 view gives centre (100,
        // 50) and radius 50.
        float radius = Math.min(centerX, centerY);
        mCircle.reset();
        // The clip shrinks by the border width so the image stays inside the ring.
        mCircle.addCircle(centerX, centerY, radius - mBorderWidth, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mCircle);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            // A stroke is centred on its circle, so radius 50 and width 4 give a ring from 46 to
            // 50, meeting the clip's edge.
            canvas.drawCircle(centerX, centerY, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
