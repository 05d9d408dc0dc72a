package com.cocosw.undobar;

// Stands in for the UndoBar library: an undo bar (the support library's Snackbar) whose button
// hands the token back to the listener.

import android.app.Activity;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.view.View;

public final class UndoBarController {

    public interface UndoListener {
        void onUndo(Parcelable token);
    }

    private UndoBarController() {
    }

    public static void show(Activity activity, CharSequence message, final UndoListener listener, final Parcelable token) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction("Undo", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUndo(token);
                    }
                })
                .show();
    }
}
