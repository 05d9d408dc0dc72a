package com.dorvovan.myrecipes.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical panel whose first child is a handle and second child its content. The content starts
 * hidden; each tap on the handle shows or hides it and tells the OnExpandListener.
 */
public class ExpandablePanel extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(View handle, View content);

        void onCollapse(View handle, View content);
    }

    private OnExpandListener mListener;
    private boolean mExpanded;

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View handle = getChildAt(0);
        final View content = getChildAt(1);
        content.setVisibility(GONE);
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpanded = !mExpanded;
                content.setVisibility(mExpanded ? VISIBLE : GONE);
                if (mListener != null) {
                    if (mExpanded) {
                        mListener.onExpand(handle, content);
                    } else {
                        mListener.onCollapse(handle, content);
                    }
                }
            }
        });
    }

    public void setOnExpandListener(OnExpandListener listener) {
        mListener = listener;
    }
}
