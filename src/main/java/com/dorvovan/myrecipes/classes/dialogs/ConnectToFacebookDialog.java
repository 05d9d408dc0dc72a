/*
 * Shows a Facebook login button in an alert dialog and waits for the access token to change. A new
 * token starts a Graph "me" request for the Facebook id, which a Connect task sends to the server
 * together with the stored user's Google id and user id. On success code 1 the id is saved to the
 * local user row and the dialog closes. On 2 a second dialog asks the user and, if confirmed, runs
 * Connect again with the confirm call; any other code shows an error.
 */
package com.dorvovan.myrecipes.classes.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.classes.service.TaskHelper;
import com.dorvovan.myrecipes.database.DatabaseConnect;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.object.User;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Connects Facebook to a user signed in with Google: the user signs in with Facebook here, and the
 * server links that Facebook id to the account. When the server answers that the Facebook id
 * already belongs to another user (success 2), the user is asked before it is linked anyway.
 */
public class ConnectToFacebookDialog extends DialogFragment {

    private AccessTokenTracker mAccessTokenTracker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The tracker starts tracking when it is created, so a sign-in through the login button
        // below reaches onCurrentAccessTokenChanged; a sign-out passes null and is ignored.
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken != null) {
                    GraphRequest.newMeRequest(currentAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (object == null) {
                                showMessage(R.string.connect_facebook_error);
                            } else if (isAdded()) {
                                TaskHelper.execute(new Connect(object.optString("id"), false));
                            }
                        }
                    }).executeAsync();
                }
            }
        };

        LoginButton loginButton = new LoginButton(getActivity());
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.connect_facebook_title)
                .setMessage(R.string.connect_facebook_text)
                .setView(loginButton)
                .setNegativeButton(R.string.close, null)
                .create();
    }

    @Override
    public void onDestroy() {
        if (mAccessTokenTracker != null) {
            // Stops the token callbacks once the fragment is gone.
            mAccessTokenTracker.stopTracking();
        }
        super.onDestroy();
    }

    private void showMessage(int message) {
        // Messages can arrive after the fragment has left its activity, and are then dropped.
        if (getActivity() != null) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server to link the Facebook id to the signed-in user (confirm: even though it
     * belongs to another user) and answers its success code, 0 when there was no answer.
     */
    private class Connect extends AsyncTask<Void, Void, Integer> {
        private final String mFacebookId;
        private final boolean mConfirm;
        private final Context mContext;
        private final User mUser;

        Connect(String facebookId, boolean confirm) {
            mFacebookId = facebookId;
            mConfirm = confirm;
            // The application context and the local user are read on the calling thread, so the
            // fragment must be attached when a task is made.
            mContext = getActivity().getApplicationContext();
            mUser = SqliteDatabase.getInstance(mContext).getUser();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            DatabaseConnect databaseConnect = new DatabaseConnect();
            JSONObject json = mConfirm
                    ? databaseConnect.connectToFacebookConfirm(mFacebookId, mUser.getGoogleId(), mUser.getUserId())
                    : databaseConnect.connectToFacebook(mFacebookId, mUser.getGoogleId(), mUser.getUserId());
            // A null answer, or one without a success field, counts as 0 and ends in the error
            // message.
            int success = json != null ? json.optInt("success") : 0;
            if (success == 1) {
                mUser.setFacebookId(mFacebookId);
                // getUser leaves the language out, and updateUser writes the whole row
                mUser.setLanguage(SqliteDatabase.getInstance(mContext).getLanguage());
                // Only a linked id is written to the local user; any code other than 1 leaves the
                // row as it was.
                SqliteDatabase.getInstance(mContext).updateUser(mUser);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Integer success) {
            if (success == 1) {
                showMessage(R.string.connect_facebook_done);
                // Allows state loss because the task can finish after the activity has saved its
                // state.
                dismissAllowingStateLoss();
            } else if (success == 2 && getActivity() != null) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.connect_facebook_confirm)
                        .setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The confirm task repeats the request through the other server
                                // call and handles its code the same way.
                                TaskHelper.execute(new Connect(mFacebookId, true));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else {
                // Covers 0 and every other code. A 2 that arrives after the fragment has left its
                // activity also lands here, and showMessage then drops it.
                showMessage(R.string.connect_facebook_error);
            }
        }
    }
}
