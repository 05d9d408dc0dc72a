/*
 * Edit field with a camera icon drawn at its right end; a touch on that icon calls the registered
 * OnCameraClicked callback. Each constructor runs init, which sets the icon and installs the touch
 * listener. The callback is attached later through setCallbackForCamera, so until then an icon
 * touch calls nothing.
 */
package com.dorvovan.myrecipes.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.classes.RightDrawableOnTouchListener;
import com.dorvovan.myrecipes.mainactivity.NewRecipeFragment;

public class EditTextCamera extends EditText {

	private boolean hasEdit;
	private OnCameraClicked mOnCameraClicked;
	
	public EditTextCamera(Context context) {
		super(context);
		init();
	}

	public EditTextCamera(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public EditTextCamera(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_camera, 0);

		// Pressing the camera icon on the right notifies the registered callback
		this.setOnTouchListener(new RightDrawableOnTouchListener(this) {
			@Override
			public boolean onDrawableTouch(MotionEvent event) {
				if(mOnCameraClicked != null) {
					mOnCameraClicked.onCameraClicked();
				}
				return false;
			}

		});
	}
	
	/**
	 * The fragment is stored as an OnCameraClicked, so NewRecipeFragment has to implement that
	 * interface; a later call replaces the earlier callback.
	 */
	public void setCallbackForCamera(NewRecipeFragment fragment) {
		this.mOnCameraClicked = fragment;
	}
	
	public interface OnCameraClicked {
	    public void onCameraClicked();
	}
}
