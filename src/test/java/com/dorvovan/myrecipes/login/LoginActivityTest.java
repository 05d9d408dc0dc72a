/*
 * Drives LoginActivity through Robolectric against TestServer, which is started once for the
 * class. Each test clears the stored tables, opens the screen and presses a sign-in button. It
 * then checks either the hand-off to MainRecipesActivity, with its login type, the stored user and
 * the server's copy of that user, or, after a refused sign-in, that the screen stays put and
 * nothing is stored. After each test the activity, if opened, is taken down through its lifecycle
 * and TestServer.signOut is called.
 */
package com.dorvovan.myrecipes.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.mainactivity.MainRecipesActivity;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateResponse;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * LoginActivity as a person uses it: a sign-in button pressed, the sign-in stand-in's answer, the
 * bus and the server replacement, on to MainRecipesActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ActivityController<LoginActivity> mController;
    private LoginActivity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void noOneStored() {
        // Clears every table so getUser starts out null. The refused sign-in test relies on this
        // for its assertNull.
        db().resetAllTables();
    }

    @After
    public void signOut() {
        // This is null when a test fails before open, and then teardown skips the lifecycle calls.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        TestServer.signOut();
    }

    private static SqliteDatabase db() {
        return SqliteDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    private void open() {
        // setup runs create, start, postCreate, resume and visible, so the buttons can be clicked
        // at once.
        mController = Robolectric.buildActivity(LoginActivity.class).setup();
        mActivity = mController.get();
    }

    /**
     * Presses the Google button; the stand-in's sign-in screen answers at once.
     */
    private void signInWithGoogle() {
        mActivity.findViewById(R.id.btn_sign_in).performClick();
        // The click started an activity for the sign-in. Its intent is fed back with RESULT_OK and
        // an empty data intent, as onActivityResult would receive it.
        Intent signIn = shadowOf(mActivity).getNextStartedActivity();
        shadowOf(mActivity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    }

    /**
     * The screen that the login screen hands on to, once it has finished.
     */
    private Intent next() throws Exception {
        // The screen finishes only after its server round trip, so the started activity is read
        // only once isFinishing is true.
        TestServer.idleUntil(mActivity::isFinishing);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MainRecipesActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void facebookSignInOfANewPersonReachesTheMainScreenWithTheUserStored() throws Exception {
        String facebookId = TestServer.ida();
        open();

        mActivity.findViewById(R.id.login_button).performClick();

        assertEquals(LoginActivity.FACEBOOKLOGIN, next().getIntExtra("LoginType", 0));
        User stored = db().getUser();
        assertEquals(facebookId, stored.getFacebookId());
        assertEquals("Ida", stored.getFirst_Name());
        // TestServer.call wraps the callback-style REST call. The user that the server finds by
        // Facebook id must have the same user id as the one stored locally.
        UpdateResponse onServer = TestServer.call(cb -> RestClient.get().getUserFacebookId(facebookId, cb));
        assertEquals(stored.getUserId(), onServer.getUser().getUserId());
    }

    @Test
    public void refusedSignInStaysOnTheLoginScreenWithItsMessage() throws Exception {
        TestServer.ida();
        open();

        mActivity.findViewById(R.id.login_button).performClick();
        // Facebook then refuses Ida's profile: the sign-in settings no longer hold her
        TestServer.accounts("account=ida");

        // Waits for the error_login snackbar before checking that nothing moved on.
        TestServer.snackbarShows(mActivity, R.string.error_login);
        assertFalse(mActivity.isFinishing());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertNull(db().getUser());
        // The Facebook access token is cleared too, not just the database.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void googleSignInReachesTheMainScreenAsGoogleWithThePhoto() throws Exception {
        String googleId = TestServer.ida();
        open();

        signInWithGoogle();

        Intent main = next();
        assertEquals(LoginActivity.GOOGLELOGIN, main.getIntExtra("LoginType", 0));
        // The photo URL reaches MainRecipesActivity as the GoogleImageUrl extra.
        assertEquals("http://localhost/photos/ida.png", main.getStringExtra("GoogleImageUrl"));
        assertEquals(googleId, db().getUser().getGoogleId());
    }
}
