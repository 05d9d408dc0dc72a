/*
 * Drives MainRecipesActivity under Robolectric against the test server and checks that the home
 * fragment shows server data after the sync the activity starts and after pull to refresh. Tests
 * create users, recipes and comments through RestClient calls wrapped in TestServer.call. They
 * open the activity with openHome and run the started services so the sync finishes before any
 * view is read. The fields pass the signed-in user, the friend, the Cake id and the controller
 * between the helpers and the test bodies. The notification tests build on twoNotifications, which
 * leaves two comment notifications shown with the panel expanded.
 */
package com.dorvovan.myrecipes.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.login.LoginActivity;
import com.dorvovan.myrecipes.models.jsonresponse.CommentNotifyResponse;
import com.dorvovan.myrecipes.models.jsonresponse.LoginResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewCommentResponse;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;
import com.dorvovan.myrecipes.recipe.RecipeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.UUID;

/**
 * The home screen (MainFragment, MainRecipesActivity's first screen) showing what SqliteDatabase
 * and the server hold after the sync that the activity and pull to refresh start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * The signed-in user whose home screen is shown, set by signInWithAFriend or by the test
     * itself.
     */
    private User mUser;
    /**
     * The second user, taken from the login response in signInWithAFriend.
     */
    private User mFriend;
    /**
     * The server id of the Cake recipe, kept by twoNotifications so a test can match it against
     * the recipe id in the opened intent.
     */
    private String mCake;
    /**
     * Null until openHome runs, so a test that fails earlier skips the lifecycle teardown.
     */
    private ActivityController<MainRecipesActivity> mController;
    private MainRecipesActivity mActivity;

    /**
     * The server starts once for the whole class, and closeAndSignOut resets the sign-in after
     * each test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void closeAndSignOut() {
        if (mController != null) {
            // Pause, stop and destroy in that order take the activity down through its lifecycle
            // before the next test builds another one.
            mController.pause().stop().destroy();
        }
        TestServer.signOut();
    }

    /**
     * Anna signs in with Facebook; her Facebook friend Ben uses the app too. Both are new to the
     * server.
     */
    private void signInWithAFriend() throws Exception {
        // The friend logs in first, so the friend's account exists on the server before the user
        // signs in.
        String benId = TestServer.annaAndBen();
        mFriend = TestServer.<LoginResponse>call(cb -> RestClient.get().checkFacebookLogin(benId, "ben@example.com", "Ben", "Holm", "en", cb)).getUser();
        mUser = TestServer.signInWithFacebook();
    }

    private static void comment(User user, String recipeId) throws Exception {
        // Only the completed call matters here; the NewCommentResponse is thrown away.
        TestServer.<NewCommentResponse>call(cb -> RestClient.get().newComment(user.getUserId(), recipeId, "Tasty", null, cb));
    }

    private int notificationsOnServer() throws Exception {
        // Asks the server directly for the user's pending comment notifications and counts them,
        // without going through any view.
        return TestServer.<CommentNotifyResponse>call(cb -> RestClient.get().getCommentNotify(mUser.getUserId(), cb)).getmCommentsNotify().length;
    }

    /**
     * Waits for the deletions that the app sent.
     */
    private void assertNotificationsOnServer(int count) throws Exception {
        // Polls at most 100 times with 20 ms sleeps, about two seconds in all, because the app's
        // deletion requests finish off the test thread. If the count never matches, the final
        // assert reports the last value.
        for (int i = 0; i < 100 && notificationsOnServer() != count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, notificationsOnServer());
    }

    /**
     * Opens MainRecipesActivity as LoginActivity does and runs the sync that it starts.
     */
    private void openHome(int loginType) throws Exception {
        // The extra tells the activity which login opened it. These tests pass GOOGLELOGIN or
        // FACEBOOKLOGIN.
        Intent intent = new Intent().putExtra("LoginType", loginType);
        // setup() runs create, start, resume and visible, so the fragment's views exist and the
        // sync has been started when it returns. runStartedServices then carries that sync out.
        mController = Robolectric.buildActivity(MainRecipesActivity.class, intent).setup();
        mActivity = mController.get();
        TestServer.runStartedServices();
    }

    private void pullToRefresh() throws Exception {
        ((MainFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // onRefresh is the callback a swipe would reach. The services it starts are run here so
        // the refreshed data is in place before the caller asserts.
        TestServer.runStartedServices();
    }

    private String text(View parent, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        // Searches the window's decor view, so views outside the fragment's own layout are found
        // too.
        return text(mActivity.getWindow().getDecorView(), id);
    }

    /**
     * Anna's home screen with Ben's comments on her recipes Pie and Cake, the panel opened.
     */
    private LinearLayout twoNotifications() throws Exception {
        signInWithAFriend();
        comment(mFriend, TestServer.recipeOnServer(mUser, "Pie", 0, 0));
        mCake = TestServer.recipeOnServer(mUser, "Cake", 0, 0);
        comment(mFriend, mCake);
        openHome(LoginActivity.FACEBOOKLOGIN);
        // Only notifications from stored friends show: Ben's come once the first sync stored him.
        pullToRefresh();
        LinearLayout notifications = (LinearLayout) mActivity.findViewById(R.id.linearlayout_comment_notify);
        // The notification rows arrive after the refresh's results, so this waits until both
        // exist, one for each commented recipe.
        TestServer.idleUntil(() -> notifications.getChildCount() == 2);
        ((ViewGroup) mActivity.findViewById(R.id.expandpanel_comment_notify)).getChildAt(0).performClick();
        // Idling one second of main-looper time lets the expand started by the click on the
        // panel's first child run to its end before any text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", text(R.id.textView_nr_of_notification));
        // The newest is on top.
        assertEquals("Ben Holm commented on your recipe, Cake.", text(notifications.getChildAt(0), R.id.textView_comment_notify_text));
        // Returned so tests can act on single rows: index 0 is Cake and index 1 is Pie.
        return notifications;
    }

    @Test
    public void homeShowsARecipeTheServerHoldsAfterPullToRefresh() throws Exception {
        mUser = TestServer.signIn();
        openHome(LoginActivity.GOOGLELOGIN);
        // With no recipe yet, the home screen shows the welcome view and keeps the latest-new
        // block hidden.
        assertNotNull(mActivity.findViewById(R.id.textview_welcomme));
        assertFalse(mActivity.findViewById(R.id.layout_latest_new).isShown());

        // The recipe is added after the first sync, so only the refresh can bring it to the home
        // screen.
        TestServer.recipeOnServer(mUser, "Pancakes", 0, 0);
        pullToRefresh();

        assertEquals("Pancakes", text(R.id.textView_lastest_new_title));
        assertTrue(mActivity.findViewById(R.id.layout_latest_new).isShown());
        // Once a recipe shows, the welcome view is taken out of the hierarchy, not just hidden, so
        // findViewById returns null.
        assertNull(mActivity.findViewById(R.id.textview_welcomme));
    }

    @Test
    public void theRoundButtonSetToHiddenStaysHidden() throws Exception {
        mUser = TestServer.signIn();
        openHome(LoginActivity.GOOGLELOGIN);
        // commit() writes the choice before displayView(1, false) shows the home screen again and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("fab_option", "4").commit();
        mActivity.displayView(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The button must be GONE; INVISIBLE would fail this check.
        assertEquals(View.GONE, mActivity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void deletingACommentNotificationRemovesItThereAndOnTheServer() throws Exception {
        LinearLayout notifications = twoNotifications();
        View cake = notifications.getChildAt(0);

        // swiped sideways
        long time = SystemClock.uptimeMillis();
        // The swipe is a down, two moves and an up 50 ms apart on the Cake row. It ends at the
        // row's full width, so the row is dragged all the way across.
        cake.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cake.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
        cake.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, cake.getWidth(), 10, 0));
        cake.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, cake.getWidth(), 10, 0));
        // Idling runs the dismiss and the removal that follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Only Pie remains, in the layout and in the badge, and the server count is then polled
        // down to 1.
        assertEquals(1, notifications.getChildCount());
        assertEquals("1", text(R.id.textView_nr_of_notification));
        assertEquals("Ben Holm commented on your recipe, Pie.", text(notifications.getChildAt(0), R.id.textView_comment_notify_text));
        assertNotificationsOnServer(1);
    }

    @Test
    public void deletingAllNotificationsHidesThePanelAndEmptiesTheServer() throws Exception {
        twoNotifications();

        mActivity.findViewById(R.id.imageButton_remove_all_notify).performClick();
        // Two seconds of looper time are idled before both the notify layout and the expand panel
        // are checked as hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(mActivity.findViewById(R.id.relativelayout_notify).isShown());
        assertFalse(mActivity.findViewById(R.id.expandpanel_comment_notify).isShown());
        assertNotificationsOnServer(0);
    }

    @Test
    public void anOpenedNotificationShowsItsRecipeWhichTheHomeScreenThenShowsAsLastUsed() throws Exception {
        LinearLayout notifications = twoNotifications();
        notifications.getChildAt(0).performClick();

        // Skips the other activities the home screen started for result until one targets
        // RecipeActivity. If none does, getNextStartedActivityForResult returns null and the loop
        // ends with a NullPointerException.
        ShadowActivity.IntentForResult open;
        do {
            // the screens the home screen opened before (the first start's showcase)
            open = shadowOf(mActivity).getNextStartedActivityForResult();
        } while (!open.intent.getComponent().getClassName().equals(RecipeActivity.class.getName()));
        assertEquals(mCake, open.intent.getStringExtra("recipeid"));
        // The opened notification is removed both on screen and on the server.
        assertEquals(1, notifications.getChildCount());
        assertNotificationsOnServer(1);

        // the recipe screen opens over the home screen and is left again
        mController.pause();
        Robolectric.buildActivity(RecipeActivity.class, open.intent).setup();
        SqliteDatabase db = SqliteDatabase.getInstance(mActivity);
        // The recipe screen stores the opened recipe as the user's last recipe in SqliteDatabase.
        // Waiting for that value makes sure the resume below reads it.
        TestServer.idleUntil(() -> mCake.equals(db.getUser().getLastRecipeId()));
        mController.resume();
        // Resuming makes the home screen fill in the last-used block, and idling lets that finish.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Cake", text(R.id.textView_lastest_used_title));
        assertTrue(mActivity.findViewById(R.id.layout_latest_used1).isShown());
    }

    @Test
    public void aFacebookHomeShowsTheFriendsAndExploreRecipes() throws Exception {
        signInWithAFriend();
        // The random suffix keeps the title unique on the shared server, so the first Explore item
        // can be matched against it.
        String soup = "Soup " + UUID.randomUUID();
        TestServer.recipeOnServer(mFriend, soup, 0, 1);

        openHome(LoginActivity.FACEBOOKLOGIN);

        LinearLayout friends = (LinearLayout) mActivity.findViewById(R.id.horizontalLinearInScrollView);
        // There is exactly one friend row, for the friend's single recipe.
        assertEquals(1, friends.getChildCount());
        assertEquals(soup, text(friends.getChildAt(0), R.id.textView_title));
        assertEquals("Ben Holm", text(friends.getChildAt(0), R.id.textView_friend_name));
        // Explore shows the newest public recipes first, the friend's among them.
        View explore = ((LinearLayout) mActivity.findViewById(R.id.exploreHorizontalLinearInScrollView)).getChildAt(0);
        assertEquals(soup, text(explore, R.id.textView_title));
        assertEquals("Ben Holm", text(explore, R.id.textView_friend_name));
    }
}
