package com.dorvovan.myrecipes.view.cropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The cropper library's CropImageView, which does the cropping, with the bitmap it shows and its
 * fixed-ratio setting readable for CropperActivity.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

    /**
     * Set by the library too (rotateImage sets the rotated bitmap), so it is never initialised
     * here: the library's constructor may already have set it.
     */
    private Bitmap mBitmap;
    private boolean mFixedAspectRatio;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, com.edmodo.cropper.R.styleable.CropImageView);
        mFixedAspectRatio = a.getBoolean(com.edmodo.cropper.R.styleable.CropImageView_fixAspectRatio, DEFAULT_FIXED_ASPECT_RATIO);
        a.recycle();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * The bitmap shown: the last one set, rotated or cropped.
     */
    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    @Override
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixedAspectRatio = fixAspectRatio;
        super.setFixedAspectRatio(fixAspectRatio);
    }

    public boolean getFixedAspectRatio() {
        return mFixedAspectRatio;
    }
}
