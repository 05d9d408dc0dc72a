package net.steamcrafted.loadtoast;

// Stands in for LoadToast: a progress toast at the top of an activity that shows while work runs,
// then turns to success (green) or failure (red) and goes away.

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadToast {

    private static final long HIDE_DELAY = 1000;

    private final Activity mActivity;
    private final LinearLayout mView;
    private final ProgressBar mProgressBar;
    private final TextView mText;

    /**
     * @param context the activity to show in
     */
    public LoadToast(Context context) {
        mActivity = (Activity) context;
        mView = new LinearLayout(context);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setBackgroundColor(Color.WHITE);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mView.setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setIndeterminate(true);
        mView.addView(mProgressBar);
        mText = new TextView(context);
        mText.setTextColor(Color.BLACK);
        mText.setPadding(padding, 0, 0, 0);
        mView.addView(mText);
    }

    public LoadToast setText(String message) {
        mText.setText(message);
        return this;
    }

    public LoadToast setTranslationY(int pixels) {
        mView.setTranslationY(pixels);
        return this;
    }

    /**
     * Shows the toast with its spinner over the activity's content.
     */
    public LoadToast show() {
        if (mView.getParent() == null) {
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        mProgressBar.setVisibility(LinearLayout.VISIBLE);
        mView.setBackgroundColor(Color.WHITE);
        mText.setTextColor(Color.BLACK);
        return this;
    }

    public void success() {
        finish("\u2713 ", Color.rgb(0x2E, 0x7D, 0x32));
    }

    public void error() {
        finish("\u2715 ", Color.rgb(0xC6, 0x28, 0x28));
    }

    /**
     * Removes the toast at once.
     */
    public void destroy() {
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
    }

    /**
     * This stub marks the outcome by putting a check or cross character before the text; the real
     * LoadToast draws an animated check or cross icon instead.
     */
    private void finish(String mark, int colour) {
        mProgressBar.setVisibility(LinearLayout.GONE);
        mText.setText(mark + mText.getText());
        mText.setTextColor(Color.WHITE);
        mView.setBackgroundColor(colour);
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                destroy();
            }
        }, HIDE_DELAY);
    }
}
