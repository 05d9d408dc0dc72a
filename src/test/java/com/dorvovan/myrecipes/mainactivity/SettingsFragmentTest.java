/*
 * Exercises the main activity's settings screen against TestServer, TestBilling and the app's
 * event bus. Preferences are clicked through their RecyclerView rows. The outcome is read from
 * SqliteDatabase, from the server through RestClient, and from the preferences themselves. Each
 * test signs a user in, registers mPurchaseListener to collect NewPurchaseEvents and opens the
 * screen with open(). close() destroys the activity, unregisters the listener, resets billing and
 * signs out. A test can call open() again to see settings that are read when the screen is built,
 * and purchases go through answerPurchase, which replays the store activity's result.
 */
package com.dorvovan.myrecipes.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.vending.billing.PurchaseActivity;
import com.android.vending.billing.TestBilling;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.event.NewPurchaseEvent;
import com.dorvovan.myrecipes.models.jsonresponse.LoginResponse;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;
import com.facebook.login.widget.LoginButton;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * SettingsFragment in MainRecipesActivity for a user signed in with Google, its preferences
 * clicked in its list.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The app's database, read for the stored user, its language and its categories.
     */
    private SqliteDatabase mDb;
    private User mUser;
    private ActivityController<MainRecipesActivity> mController;
    private MainRecipesActivity mActivity;
    /**
     * Every NewPurchaseEvent posted during a test, in order. The paid test clears it between
     * purchases.
     */
    private final List<NewPurchaseEvent> mPurchases = new ArrayList<>();

    private final Object mPurchaseListener = new Object() {
        @Subscribe
        public void on(NewPurchaseEvent event) {
            mPurchases.add(event);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void signInAndOpenSettings() throws Exception {
        mUser = TestServer.signIn();
        mDb = SqliteDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Registered before open(), so an event posted while the screen opens is still collected.
        BusProvider.getInstance().register(mPurchaseListener);
        open();
    }

    @After
    public void close() {
        mController.pause().stop().destroy();
        // Unregistering keeps this test's list from collecting the next test's events.
        BusProvider.getInstance().unregister(mPurchaseListener);
        // Billing goes back to unpaid, so a test that set it paid leaves no trace.
        TestBilling.setPaid(false);
        TestServer.signOut();
    }

    private void open() {
        // A second open() within one test first runs the old activity down, so two never live at
        // once.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        // SettingsFragment asks the store 500 ms after it opens.
        mController = TestServer.openMain(8);
        mActivity = mController.get();
        // Drops the activities started while opening, so the next started activity read is one
        // that a click started.
        shadowOf(mActivity).clearNextStartedActivities();
    }

    private Preference preference(String key) {
        // The cast requires the content frame to hold the SettingsFragment, so callers must be on
        // the settings screen.
        return ((SettingsFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).findPreference(key);
    }

    /**
     * Scrolls the list to the preference and clicks its row.
     */
    private void click(String key) {
        RecyclerView list = ((SettingsFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        // The adapter maps a preference key to its row position.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        // A RecyclerView only has view holders for laid-out rows. The scroll gets 100 ms of looper
        // time first, otherwise findViewHolderForAdapterPosition would give null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs what the click posted, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the drawer's item at position (1 to 8) and gives the screen it shows.
     */
    private Fragment navigateTo(int position) {
        // Menu items are indexed from 0, so position 1 is item 0. The activity's listener is
        // called directly rather than through a tap.
        mActivity.onNavigationItemSelected(((NavigationView) mActivity.findViewById(R.id.nav_view)).getMenu().getItem(position - 1));
        // Commits the fragment swap at once, so findFragmentById sees the new screen.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private User onServer(String userid) {
        // Each call asks the server again, so it reads the user as the server holds it now.
        return RestClient.get().update(userid).getUser();
    }

    /**
     * Hands the store's purchase screen's answer back, as Android would.
     */
    private void answerPurchase() {
        ShadowActivity.IntentForResult purchase = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class.getName(), purchase.intent.getComponent().getClassName());
        // The store activity is only created, which is enough for it to set the result code and
        // intent read next.
        Activity store = Robolectric.buildActivity(PurchaseActivity.class, purchase.intent).create().get();
        // Feeds that result back to the main activity through the intent it started.
        shadowOf(mActivity).receiveResult(purchase.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseLanguage(String code) {
        click("lang");
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's rows are taken to be in the order of the iso6391 array, so the code's index
        // there is the row to click. A code missing from the array gives -1.
        int index = Arrays.asList(mActivity.getResources().getStringArray(R.array.iso6391)).indexOf(code);
        list.performItemClick(list.getChildAt(index), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the connect dialog from the sign-in preference and signs in with Facebook there.
     */
    private void connectFacebook() {
        click("login");
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in button is found by its type anywhere in the dialog's view tree.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LoginButton.class).performClick();
    }

    /**
     * The stored user's Facebook id; the user row is written anew (deleted, then inserted).
     */
    private String facebookIdOnPhone() {
        User user = mDb.getUser();
        // Null while no user row exists, which a poll can see between the row's deletion and its
        // new insert.
        return user == null ? null : user.getFacebookId();
    }

    /**
     * Depth-first search in child order. It returns the first view of the type, or null if there
     * is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void languageCacheAndFacebookAreSetFromTheSettings() throws Exception {
        // Choosing Swedish must reach the phone first, and then the server, the preference's value
        // and its summary. The summary ends with the language's name in the JVM's default locale.
        chooseLanguage("sv");
        TestServer.idleUntil(() -> "sv".equals(mDb.getLanguage()));
        assertEquals("sv", onServer(mUser.getUserId()).getLanguage());
        assertEquals("sv", ((ListPreference) preference("lang")).getValue());
        assertTrue(preference("lang").getSummary().toString().endsWith(new Locale("sv").getDisplayLanguage()));

        File image = new File(mActivity.getCacheDir(), "picasso-cache/recipe.png");
        image.getParentFile().mkdirs();
        // A three-byte file inside a subfolder of the cache dir. Clearing must leave the cache dir
        // with not even that folder.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        click("image_clear_cache");
        assertEquals(0, mActivity.getCacheDir().list().length);

        // The id is taken before connecting, so the wait compares the phone's stored id against
        // it.
        String facebookId = TestServer.ida();
        connectFacebook();
        TestServer.idleUntil(() -> facebookId.equals(facebookIdOnPhone()));
        TestServer.snackbarShows(mActivity, R.string.connect_facebook_done);
        assertEquals(facebookId, onServer(mUser.getUserId()).getFacebookId());
        // The user row rewritten by the Facebook connect still carries the language set at the
        // start.
        assertEquals("sv", mDb.getLanguage());
    }

    @Test
    public void languageRefusedByTheServerChangesNothing() throws Exception {
        // A hashcode the server won't accept makes the language update fail. The row's language is
        // set to its current value, so the rewrite changes nothing else.
        User stale = mDb.getUser();
        stale.setHashcode("not the server's");
        stale.setLanguage(mDb.getLanguage());
        mDb.updateUser(stale);
        String language = mDb.getLanguage();

        chooseLanguage("sv");
        TestServer.snackbarShows(mActivity, R.string.update_lang_error);
        assertEquals(language, mDb.getLanguage());
        assertEquals(language, onServer(mUser.getUserId()).getLanguage());
        // The phone, the server and the preference all keep the language read before the attempt.
        assertEquals(language, ((ListPreference) preference("lang")).getValue());
    }

    @Test
    public void theWebsiteIsOfferedInSwedishAlone() throws Exception {
        // With the starting language, the web preference is absent.
        assertNull(preference("web"));

        mDb.updateLanguage("sv");
        // The preference list is built when the screen opens, so the screen is reopened after the
        // language change.
        open();
        click("web");
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(mActivity.getString(R.string.website_url)), intent.getData());
    }

    @Test
    public void facebookHeldByAnotherUserIsTakenOverOnlyOnceConfirmed() throws Exception {
        String facebookId = TestServer.ida();
        // A second account is created on the server holding the same Facebook id, so the connect
        // meets an id that is already taken.
        LoginResponse other = TestServer.call(callback -> RestClient.get().checkFacebookLogin(facebookId, null, "Ida", "Ek", "en", callback));

        connectFacebook();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(mActivity.getString(R.string.connect_facebook_confirm)));
        // Before confirming, the phone has no Facebook id and the other account still holds it.
        assertNull(facebookIdOnPhone());
        assertEquals(facebookId, onServer(other.getUser().getUserId()).getFacebookId());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> facebookId.equals(facebookIdOnPhone()));
        assertEquals(facebookId, onServer(mUser.getUserId()).getFacebookId());
        // After confirming, the id has moved: this user holds it, and the other account's id is
        // null.
        assertNull(onServer(other.getUser().getUserId()).getFacebookId());
    }

    @Test
    public void unpaidTheFullVersionAndDonationsEndInAnErrorAndReachNothing() throws Exception {
        click("fullversion");
        answerPurchase();
        TestServer.snackbarShows(mActivity, R.string.purchased_error);
        assertEquals(mActivity.getString(R.string.settings_fullversion), preference("fullversion").getTitle());
        // After the failed purchase, the requested orientation is back to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, mActivity.getRequestedOrientation());

        open();
        click("donate");
        // The second attempt chooses item 1 of the donation list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answerPurchase();
        TestServer.snackbarShows(mActivity, R.string.purchased_error);

        // Neither purchase reached the server or posted an event.
        assertEquals(0, onServer(mUser.getUserId()).getFullVersion());
        assertTrue(mPurchases.isEmpty());
    }

    @Test
    public void paidTheFullVersionReachesTheServerAndADonationIsThanked() throws Exception {
        // Set before any purchase screen is built, so its answers report success. close() sets it
        // back.
        TestBilling.setPaid(true);

        click("fullversion");
        answerPurchase();
        TestServer.snackbarShows(mActivity, R.string.purchased_fullversion_message);
        assertEquals(mActivity.getString(R.string.purchased_fullversion), preference("fullversion").getTitle());
        assertFalse(preference("fullversion").isEnabled());
        // The server's flag is polled until it reads 1.
        TestServer.idleUntil(() -> onServer(mUser.getUserId()).getFullVersion() == 1);
        assertEquals(SettingsFragment.ITEM_SKU, mPurchases.get(0).getProductId());

        // Cleared, so the count below holds only the donation's event.
        mPurchases.clear();
        click("donate");
        // Item 2 leads to ITEM_SKU_DONATE50, which is checked below together with the paying
        // user's id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        answerPurchase();
        TestServer.snackbarShows(mActivity, R.string.donate_thanks);
        assertEquals(1, mPurchases.size());
        assertEquals(SettingsFragment.ITEM_SKU_DONATE50, mPurchases.get(0).getProductId());
        assertEquals(mUser.getUserId(), mPurchases.get(0).getUserid());
    }

    @Test
    public void categoryAddedAndRemovedFromTheSettingsIsConfirmed() throws Exception {
        click("category");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.editText_categorypopup)).setText("Soups");
        dialog.findViewById(R.id.button_categorypopup_new).performClick();
        // getAllCategories gives null while the user has none, so non-null means the category was
        // stored.
        TestServer.idleUntil(() -> mDb.getAllCategories() != null);
        TestServer.snackbarShows(mActivity, R.string.new_category_succes);
        assertEquals("Soups", RestClient.get().update(mUser.getUserId()).getCategories()[0].getCategoryName());

        click("category");
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((Spinner) dialog.findViewById(R.id.spinner_categorypopup)).setSelection(1);
        dialog.findViewById(R.id.button_categorypopup_remove).performClick();
        // Back to null once the only category is gone.
        TestServer.idleUntil(() -> mDb.getAllCategories() == null);
        TestServer.snackbarShows(mActivity, R.string.delete_category_succes);
        assertEquals(0, RestClient.get().update(mUser.getUserId()).getCategories().length);
    }

    /**
     * Both look settings are changed on a second visit to the settings, as the first visit's
     * screen is gone.
     */
    @Test
    public void theMovingImageAndScreenAnimationsTurnOff() throws Exception {
        // Turning the moving image off disables its duration setting. Screen animations are still
        // on, so screen 7 animates.
        click("kenburnsanimation");
        assertFalse(preference("kenburns_duration").isEnabled());
        assertNotNull(navigateTo(7).getView().getAnimation());

        // Returning to the settings (item 8) builds a new screen, which must again show the
        // duration disabled.
        navigateTo(8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(preference("kenburns_duration").isEnabled());
        click("fragmentanimation");
        TestServer.snackbarShows(mActivity, R.string.fragments_animation_activited);

        open();
        // A new activity reads the saved setting, so screen 7 now opens without an animation.
        assertNull(navigateTo(7).getView().getAnimation());
    }
}
