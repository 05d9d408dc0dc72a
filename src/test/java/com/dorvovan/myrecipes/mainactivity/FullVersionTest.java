/*
 * Before each test, signs in a user with five recipes saved with 0, opens the main screen at
 * position 3, and expects the dialog asking for the full version. To buy, a test presses its
 * positive button and builds PurchaseActivity from the intent that was started for a result. It
 * then feeds that activity's result code and intent back to the main activity and idles the main
 * looper. TestBilling.setPaid decides whether the purchase succeeds, and it is reset after each
 * test along with the activity. The server's user and recipes, read through RestClient.update,
 * show the full version flag and the recipe count.
 */
package com.dorvovan.myrecipes.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.android.vending.billing.PurchaseActivity;
import com.android.vending.billing.TestBilling;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateResponse;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;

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

import java.time.Duration;

/**
 * NewRecipeFragment in MainRecipesActivity with five recipes stored: the sixth waits for the full
 * version, bought through IabHelper and the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FullVersionTest {

    private User mUser;
    private ActivityController<MainRecipesActivity> mController;
    private MainRecipesActivity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void signInWithFiveRecipes() throws Exception {
        mUser = TestServer.signIn();
        for (int i = 1; i <= 5; i++) {
            TestServer.saveRecipe(mUser, "Recipe " + i, 0, null);
        }
        // The stored count must be exactly 5 before the screen opens, so the recipe saved in the
        // test is the sixth.
        assertEquals(5, SqliteDatabase.getInstance(RuntimeEnvironment.getApplication()).getUser().getNrOfRecipe());
        // NewRecipeFragment asks the store 500 ms after it opens.
        mController = TestServer.openMain(3);
        mActivity = mController.get();
    }

    @After
    public void closeAndUnpaid() {
        mController.pause().stop().destroy();
        TestBilling.setPaid(false);
    }

    private UpdateResponse onServer() {
        // This is a synchronous call by user id that returns the server's user and its recipes.
        return RestClient.get().update(mUser.getUserId());
    }

    /**
     * The dialog that asks for the full version, checked to be the showing one.
     */
    private AlertDialog fullVersionDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Checks that the latest dialog exists, is showing and has the fullversion_need title, so
        // an earlier closed dialog cannot pass.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(mActivity.getString(R.string.fullversion_need), shadowOf(dialog).getTitle());
        return dialog;
    }

    /**
     * Buys in the dialog and hands the store's purchase screen's answer back, as Android would.
     */
    private void buy(AlertDialog dialog) {
        ShadowActivity shadowActivity = shadowOf(mActivity);
        // Drains the activities started earlier so that the next one read is the purchase screen.
        while (shadowActivity.getNextStartedActivityForResult() != null) {
            // screens the home screen opened before
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work start the purchase screen.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult purchase = shadowActivity.getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class.getName(), purchase.intent.getComponent().getClassName());
        // Only create is run, and the result code and intent that PurchaseActivity set there are
        // read from its shadow.
        Activity store = Robolectric.buildActivity(PurchaseActivity.class, purchase.intent).create().get();
        shadowActivity.receiveResult(purchase.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveSixth() {
        ((EditText) mActivity.findViewById(R.id.editText_title)).setText("Recipe 6");
        mActivity.findViewById(R.id.fab).performClick();
        // Advancing the clock by one second lets delayed work from the save click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void unpaidTheSixthRecipeAsksForTheFullVersionAndIsNotSaved() {
        buy(fullVersionDialog());
        // An unpaid purchase leaves the server's full version flag at 0.
        assertEquals(0, onServer().getUser().getFullVersion());

        saveSixth();

        // The sixth save asks for the full version again instead of saving.
        fullVersionDialog();
        // The save button must be enabled again, so the form can be retried.
        assertTrue(mActivity.findViewById(R.id.fab).isEnabled());
        assertEquals(5, onServer().getRecipes().length);
    }

    @Test
    public void paidThePurchaseReachesTheServerAndTheSixthRecipeIsSaved() throws Exception {
        TestBilling.setPaid(true);

        buy(fullVersionDialog());
        // Waits until the server records the purchase as full version 1.
        TestServer.idleUntil(() -> onServer().getUser().getFullVersion() == 1);

        saveSixth();
        // Once saved, the form moves on to my recipes.
        TestServer.idleUntil(() -> {
            // Each check first advances the main looper by 100 ms, then looks for
            // MyRecipesFragment in content_frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyRecipesFragment;
        });
        // The server now holds six recipes, the five from setup plus this one.
        assertEquals(6, onServer().getRecipes().length);
    }
}
