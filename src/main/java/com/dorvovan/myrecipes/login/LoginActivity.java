/*
 * Decides whether the user goes straight to MainRecipesActivity or must first be confirmed by the
 * server. onResume checks for a login already in progress or a current Facebook token. onStart
 * tries a silent Google sign-in, whose result flows through handleSignInResult into
 * checkGoogleLogin. If SqliteDatabase already holds a user, the main screen starts at once;
 * otherwise a FacebookLoginEvent or GoogleLoginEvent is posted on the Otto bus, and the answer
 * arrives in onLoginResponse. The bus is registered only between onResume and onPause, and
 * mCheckingLogin keeps a second Facebook check from being posted while one is pending.
 */
package com.dorvovan.myrecipes.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.nineoldandroids.view.ViewHelper;
import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.MyRecipesApplication;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.mainactivity.MainRecipesActivity;
import com.dorvovan.myrecipes.models.event.FacebookLoginEvent;
import com.dorvovan.myrecipes.models.event.GoogleLoginEvent;
import com.dorvovan.myrecipes.models.jsonresponse.LoginResponse;
import com.dorvovan.myrecipes.models.object.User;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

// Login screen, handles sign in with Facebook or Google and starts MainRecipesActivity
public class LoginActivity extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Sent as the "LoginType" extra to MainRecipesActivity: FACEBOOKLOGIN for Facebook and
     * GOOGLELOGIN for Google.
     */
    public static int FACEBOOKLOGIN = 1;
    public static int GOOGLELOGIN = 2;
    private CallbackManager mCallbackManager;
    private AccessTokenTracker mAccessTokenTracker;
    private LoginButton mFacebookLoginButton;
    private LinearLayout mLinearLayout;
    private ProgressBar mProgressBar;

    /**
     * True while a login check is pending. It is set before a FacebookLoginEvent is posted, when a
     * login is already in progress, or when a stored Facebook user is found, and cleared in
     * onLoginResponse. The token tracker and onResume read it so the check is not posted twice.
     */
    private boolean mCheckingLogin;

    private AlertDialog mAlertDialog;

    private GoogleApiClient mGoogleApiClient;

    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 0;

    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";

    /**
     * Bundle key for mSignInProgress, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVED_PROGRESS = "sign_in_progress";

    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;


    private int mSignInProgress;

    private View.OnClickListener mGPlusSignInClickListener;

    /**
     * Returns null until onCreate has run, because the listener is created there.
     */
    public View.OnClickListener getGPlusSignInClickListener() {
        return mGPlusSignInClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);

        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_container);
        mFacebookLoginButton = (LoginButton) findViewById(R.id.login_button);
        // Permissions requested when the Facebook button is used: basic profile, email address and
        // friends list.
        mFacebookLoginButton.setReadPermissions(Arrays.asList("public_profile","email","user_friends"));
        // Callback registration
        mCallbackManager = CallbackManager.Factory.create();
        // Set up the access token tracker to monitor changes
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken)
            {
                // Only a non-null token starts a check, so the Facebook logout in onLoginResponse,
                // which clears the token, does not start another one.
                if (currentAccessToken != null) {
                    if (!mCheckingLogin) {
                        checkFacebookLogin(currentAccessToken);
                    }
                }

            }
        };

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends unresolved connection failures to onConnectionFailed, the second argument.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Click listener for the Google sign in button.
        mGPlusSignInClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                signInWithGplus();
            }
        };
        SignInButton btnSignIn = (SignInButton)findViewById(R.id.btn_sign_in);
        if (btnSignIn != null) {
            // Customize sign-in button.
            btnSignIn.setSize(SignInButton.SIZE_STANDARD);
            // Uses the same scopes as the sign-in options, which add email to the default sign-in.
            btnSignIn.setScopes(gso.getScopeArray());
            btnSignIn.setOnClickListener(mGPlusSignInClickListener);
        }

        ImageButton question = (ImageButton)findViewById(R.id.imageButton_question);
        if (question != null) {
            // The dialog is kept in mAlertDialog so onDestroy can dismiss it if it is still
            // showing; its OK button only closes it.
            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle(getString(R.string.question_login));
                    builder.setMessage(getString(R.string.question_login_text));
                    builder.setIcon(R.drawable.question);
                    builder.setNeutralButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                }
            });
        }

        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        if (mProgressBar != null) {
            mProgressBar.setIndeterminate(false);
        }
        // Scale 0 hides the progress bar while it keeps its layout space; later animations scale
        // it to 1 to show the spinner and back to 0 to hide it.
        ViewHelper.setScaleX(mProgressBar, 0);
        ViewHelper.setScaleY(mProgressBar, 0);

        if (savedInstanceState != null) {
            // Falls back to STATE_DEFAULT when the key was not saved.
            mSignInProgress = savedInstanceState.getInt(SAVED_PROGRESS, STATE_DEFAULT);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Uses an earlier Google sign-in on this device without showing any UI.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d("GoogleLogin", "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // If the user has not previously signed in on this device or the sign-in has expired,
            // this asynchronous branch will attempt to sign in the user silently.

            mProgressBar.setIndeterminate(true);
            mProgressBar.animate().scaleX(1).scaleY(1).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();

            // Hides the spinner before handing the result on, so it disappears whether or not the
            // silent sign-in succeeded.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    if (mProgressBar != null) {
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.animate().scaleX(0).scaleY(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                    }
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
    /**
     * The account picker's result comes back through onActivityResult under RC_SIGN_IN.
     */
    private void signInWithGplus() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A stored user means this device already completed a login, so the main screen starts without
     * asking the server. That analytics event uses value 2 for such cached logins, while
     * onLoginResponse sends 1 for logins the server confirmed. Without a stored user, the account
     * details go to the server in a GoogleLoginEvent.
     */
    private void checkGoogleLogin(GoogleSignInAccount acct) {

        User user = SqliteDatabase.getInstance(getApplicationContext()).getUser();

        if (user != null) {
            Mint.logEvent("["+user.getUserId()+"] Logging in with Google Plus. Received User from Sqlite.", MintLogLevel.Info);

            Tracker tracker = ((MyRecipesApplication) getApplication()).getDefaultTracker();

            tracker.setScreenName("Login Screen");
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Login")
                    .setAction("Login with GooglePlus.")
                    .setLabel("UserId: " + user.getUserId() + " " + user.getFirst_Name() + " " + user.getLast_Name())
                    .setValue(2)
                    .build());

            Intent myIntent = new Intent(this, MainRecipesActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("LoginType", GOOGLELOGIN);

            // The Google photo URL is optional and only added when the account has one.
            if (acct != null && acct.getPhotoUrl() != null) {
                myIntent.putExtra("GoogleImageUrl", acct.getPhotoUrl().toString());
            }

            startActivity(myIntent);

            // finish() removes this screen, so Back from the main screen does not return to login.
            finish();

        } else {
            if (acct != null) {

                try {

                    // Get user's information
                    String firstName = acct.getGivenName();
                    String lastName = acct.getFamilyName();
                    String id = acct.getId();

                    String email = null;
                    if (acct.getEmail() != null) {
                        email = acct.getEmail();
                    }

                    String personPhotoUrl = null;
                    if (acct.getPhotoUrl() != null) {
                        personPhotoUrl = acct.getPhotoUrl().toString();
                    }

                    // When either name part is missing, both come from the display name: "A B C"
                    // gives first "A" and last "C", and a one-word name fills both with that word.
                    // If the display name is null, split throws and the catch below reports the
                    // error.
                    if (firstName == null || lastName == null) {
                        String[] names = acct.getDisplayName().split(" ");
                        firstName = names[0];
                        lastName = names[names.length - 1];
                    }

                    // The server's answer comes back as a LoginResponse to onLoginResponse, which
                    // hides the spinner shown next.
                    BusProvider.getInstance().post(new GoogleLoginEvent(firstName, lastName, personPhotoUrl, email, id));

                } catch (Exception ex) {
                    Logger.e("Error login", ex);
                    Mint.logException(ex);
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_login), Snackbar.LENGTH_LONG).show();
                    // No answer follows, so the spinner is not shown.
                    return;
                }

                mProgressBar.setIndeterminate(true);
                mProgressBar.animate().scaleX(1).scaleY(1).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();

            }
        }
    }

    /**
     * Receives the answer to either login event from the Otto bus, but only while this activity is
     * registered between onResume and onPause. On success it records the login in analytics and
     * starts MainRecipesActivity. Otherwise it signs out of both Google and Facebook, so the next
     * attempt starts from a signed-out state, and shows an error.
     */
    @Subscribe
    public void onLoginResponse(LoginResponse response) {


        if (mProgressBar != null) {
            mProgressBar.setIndeterminate(false);
            mProgressBar.animate().scaleX(0).scaleY(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
        }

        // Cleared before branching, so after a failed check the token tracker or onResume can
        // start a new one.
        mCheckingLogin = false;

        if (response.isSuccess() && response.getUser() != null) {
            // User is found in the cloud, start MainActivity;

            Tracker tracker = ((MyRecipesApplication) getApplication()).getDefaultTracker();

            tracker.setScreenName("Login Screen");
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Login")
                    .setAction("Login with " + response.getLogintype())
                    .setLabel("UserId: " + response.getUser().getUserId() + " " + response.getUser().getFirst_Name() + " " + response.getUser().getLast_Name())
                    .setValue(1)
                    .build());


            // Runs before the main screen starts, on every login the server confirms.
            SqliteDatabase.getInstance(getApplicationContext()).setLastModiefiedToNull();

            Intent myIntent = new Intent(this, MainRecipesActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("LoginType", response.getLogintype());
            if (response.getGoogleProfilePic() != null) {
                myIntent.putExtra("GoogleImageUrl", response.getGoogleProfilePic());
            }
            startActivity(myIntent);

            finish();


        } else {

            // Sign-out is requested only on a connected client; the empty callback ignores its
            // status.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                            }
                        });
            }

            LoginManager.getInstance().logOut();

            Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_login), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the spinner, marks the check as pending and posts the token for the server to verify;
     * the answer arrives in onLoginResponse.
     */
    private void checkFacebookLogin(AccessToken accessToken) {

        mProgressBar.setIndeterminate(true);
        mProgressBar.animate().scaleX(1).scaleY(1).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();

        mCheckingLogin = true;

        //Check with server if FB userId is registered with server.
        BusProvider.getInstance().post(new FacebookLoginEvent(accessToken));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so bus events reach this screen only while
        // it is in the foreground.
        BusProvider.getInstance().register(this);

        // With a login already in progress, this only shows the spinner and blocks new Facebook
        // checks while the pending answer arrives through onLoginResponse.
        if (((MyRecipesApplication)getApplication()).getDatabaseManager().isLogin()) {

            mProgressBar.setIndeterminate(true);
            mProgressBar.animate().scaleX(1).scaleY(1).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();

            mCheckingLogin = true;

        } else {

            AccessToken acccessToken = AccessToken.getCurrentAccessToken();

            // Without a current Facebook token nothing happens here; Google login is driven from
            // onStart instead.
            if (acccessToken != null) {

                User user = SqliteDatabase.getInstance(getApplicationContext()).getUser();

                // A stored user skips the server check, as in checkGoogleLogin, and is tracked
                // with value 2.
                if (user != null){

                    mCheckingLogin = true;

                    Mint.logEvent("["+user.getUserId()+"] Logging in with Facebook. User found i Sqlite.");

                    Tracker tracker = ((MyRecipesApplication) getApplication()).getDefaultTracker();

                    tracker.setScreenName("Login Screen");
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Login")
                            .setAction("Login with Facebook.")
                            .setLabel("UserId: " + user.getUserId() + " " + user.getFirst_Name() + " " + user.getLast_Name())
                            .setValue(2)
                            .build());


                    Intent myIntent = new Intent(this, MainRecipesActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("LoginType", FACEBOOKLOGIN);
                    startActivity(myIntent);
                    finish();

                } else {

                    // Skipped when a check is already pending, for example one started by the
                    // token tracker.
                    if (!mCheckingLogin) {
                        checkFacebookLogin(acccessToken);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, a LoginResponse posted while the screen is paused is not delivered to this
        // activity.
        BusProvider.getInstance().unregister(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook SDK first; the Google result is read only for
        // RC_SIGN_IN.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * A failed or cancelled sign-in is only logged; just a successful result moves on to
     * checkGoogleLogin.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("Login", "handleSignInResult:" + result.isSuccess());
        Log.d("Login", "handleSignInResult:" + result.getStatus());
        if (result.isSuccess()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.getSignInAccount();

            checkGoogleLogin(acct);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops token callbacks, so a token change after destroy cannot start a check from this
        // activity.
        if (mAccessTokenTracker != null) {
            mAccessTokenTracker.stopTracking();
            mAccessTokenTracker = null;
        }

        mCallbackManager = null;

        if (mFacebookLoginButton != null) {
            mLinearLayout.removeView(mFacebookLoginButton);
            mFacebookLoginButton = null;
        }

        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_PROGRESS, mSignInProgress);
    }

    /**
     * Only logged, so the screen stays usable for Facebook login.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d("GoogleLogin", "onConnectionFailed:" + connectionResult);
    }
}
