/*
 * Tracks one horizontal drag at a time on its view. A down event starts a VelocityTracker only
 * when canDismiss allows it; moves beyond the touch slop turn into a swipe that shifts and fades
 * the view. The up event then either animates the view off the screen and calls onDismiss, or
 * slides it back. mDownX, mSwiping and mVelocityTracker carry state between events and are reset
 * on up or cancel.
 */
package com.dorvovan.myrecipes.classes;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe its view sideways. Let go past half the view's width, or flung, the view
 * slides out and onDismiss is called; otherwise it slides back. Taps still reach the view.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final long mAnimationTime;
    private float mDownX;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        mSlop = configuration.getScaledTouchSlop();
        // Sixteen times the system's minimum fling speed, so only a fast flick dismisses a swipe
        // that has not reached half the width.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mAnimationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                if (mCallbacks.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                // Returns false so the view still gets the down event and can start its own press
                // or click.
                return false;

            case MotionEvent.ACTION_MOVE:
                // No tracker means canDismiss refused at the down event, so the rest of the
                // gesture is ignored.
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                if (!mSwiping && Math.abs(deltaX) > mSlop) {
                    mSwiping = true;
                    mView.getParent().requestDisallowInterceptTouchEvent(true);
                    // The view's own press or click is called off once the swipe starts.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    // The view fades with distance: at half its width alpha is 0.5, and from the
                    // full width on it stays 0.
                    mView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mView.getWidth()));
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null) {
                    break;
                }
                boolean swiped = mSwiping;
                float distance = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mSwiping = false;
                // Dismisses only on a real up after a swipe, when the view was dragged past half
                // its width or flung in the same direction as the drag. E.g. at width 400 a
                // distance of 250 passes, while a distance of -80 with velocity +2000 fails
                // because their product is negative.
                if (swiped && event.getActionMasked() == MotionEvent.ACTION_UP
                        && (Math.abs(distance) > mView.getWidth() / 2
                        || (Math.abs(velocity) >= mMinFlingVelocity && velocity * distance > 0))) {
                    mView.animate().translationX(Math.signum(distance) * mView.getWidth()).alpha(0)
                            .setDuration(mAnimationTime).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    mCallbacks.onDismiss(mView, mToken);
                                    // The view is put back in place after onDismiss, so a view
                                    // that is reused shows again unshifted.
                                    mView.setTranslationX(0);
                                    mView.setAlpha(1);
                                }
                            });
                } else if (swiped) {
                    mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
                }
                // After a swipe the up is consumed, so the view never gets it; after a plain tap
                // false lets the view finish its click.
                return swiped;
        }
        return false;
    }
}
