package com.dorvovan.myrecipes.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dorvovan.myrecipes.MyRecipesApplication;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.classes.adapter.ExploreAdapter;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.event.UpdateLanguageEvent;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.recipe.RecipeActivity;
import com.dorvovan.myrecipes.view.ocr.language.LanguageCodeHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * ExploreFragment in MainRecipesActivity, showing other users' public recipes that they stored on
 * the server replacement through the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    private ActivityController<MainRecipesActivity> mController;
    private MainRecipesActivity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void close() throws Exception {
        TestServer.offline(false);
        mController.pause().stop().destroy();
    }

    /**
     * Signs a new user in and opens explore, whose first card asks for the sort order.
     */
    private void openExplore() throws Exception {
        TestServer.saveRecipe(TestServer.signIn(), "My own", 1, null);
        mController = TestServer.openMain(5);
        mActivity = mController.get();
    }

    private RecyclerView list() {
        return (RecyclerView) mActivity.findViewById(R.id.recyclerView);
    }

    private String title(int position) {
        return ((ExploreAdapter) list().getAdapter()).getRecipe(position).getTitle();
    }

    private void idleUntilListHas(int count) throws Exception {
        TestServer.idleUntil(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == count);
    }

    /**
     * Waits until the recipes asked for have come or failed.
     */
    private void loaded() throws Exception {
        TestServer.idleUntil(() -> !((MyRecipesApplication) mActivity.getApplication()).getDatabaseManager().isExploreRecipeIsLoading());
    }

    /**
     * On a Danish phone, whose users write in Danish, as no other test's users on the shared
     * server do.
     */
    @Test
    @Config(qualifiers = "da")
    public void publicRecipesOfOthersNewestFirstLoadMoreAndOpen() throws Exception {
        User other = TestServer.signIn();
        for (int i = 1; i <= 25; i++) {
            TestServer.saveRecipe(other, "Soup " + i, 1, null);
        }
        TestServer.saveRecipe(other, "Secret", 0, null);
        openExplore();

        mActivity.findViewById(R.id.radioButton_date).performClick();
        mActivity.findViewById(R.id.button_save).performClick();
        idleUntilListHas(20);
        assertEquals("Soup 25", title(0));
        assertEquals("Soup 6", title(19));

        // Scrolled to its end, the list asks for the next page.
        list().scrollBy(0, 100000);
        idleUntilListHas(25);
        assertEquals("Soup 1", title(24));
        // A new card size keeps the pages loaded.
        shadowOf(mActivity).clickMenuItem(R.id.action_list_big);
        idleUntilListHas(25);

        // Sorted by chance and newest first again, the list pages again, also after a page failed.
        shadowOf(mActivity).clickMenuItem(R.id.action_sort_by_random);
        loaded();
        shadowOf(mActivity).clickMenuItem(R.id.action_sort_by_date);
        loaded();
        assertEquals("Soup 6", title(19));
        TestServer.offline(true);
        list().scrollBy(0, 100000);
        loaded();
        TestServer.offline(false);
        list().scrollBy(0, -100);
        list().scrollBy(0, 100000);
        idleUntilListHas(25);

        ShadowActivity shadowActivity = shadowOf(mActivity);
        while (shadowActivity.getNextStartedActivityForResult() != null) {
            // screens the home screen opened before
        }
        list().scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list().getChildAt(0).performClick();
        Intent open = shadowActivity.getNextStartedActivityForResult().intent;
        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, open).setup().get();
        assertEquals("Soup 25", ((Toolbar) recipe.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * The dialog that chooses the languages, laid out so that it shows which are ticked.
     */
    private static AlertDialog languages() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Scrolls the dialog's list to the language: only a shown item is marked as ticked.
     */
    private static void scrollTo(AlertDialog languages, int item) {
        languages.getListView().setSelection(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean ticked(AlertDialog languages, int item) {
        scrollTo(languages, item);
        return languages.getListView().isItemChecked(item);
    }

    /**
     * Ticks or unticks languages in the dialog and saves.
     */
    private static void tick(AlertDialog languages, int... which) {
        for (int item : which) {
            scrollTo(languages, item);
            shadowOf(languages).clickOnItem(item);
        }
        languages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * On a Russian phone: Russian was not among the app's first twelve languages.
     */
    @Test
    @Config(qualifiers = "ru")
    public void chosenLanguagesDecideWhoseRecipesAreShown() throws Exception {
        TestServer.saveRecipe(TestServer.signIn(), "Bliny", 1, null);
        User swede = TestServer.signIn();
        BusProvider.getInstance().post(new UpdateLanguageEvent(swede.getUserId(), swede.getHashcode(), "sv"));
        SqliteDatabase db = SqliteDatabase.getInstance(RuntimeEnvironment.getApplication());
        TestServer.idleUntil(() -> "sv".equals(db.getLanguage()));
        TestServer.saveRecipe(swede, "K\u00f6ttbullar", 1, null);
        openExplore();

        // The phone's Russian shows ticked, and saved unchanged it stays.
        TextView language = (TextView) mActivity.findViewById(R.id.textView_language);
        assertEquals("\u0440\u0443\u0441\u0441\u043a\u0438\u0439", language.getText().toString());
        language.performClick();
        AlertDialog phoneLanguage = languages();
        int russian = LanguageCodeHelper.getIndexInListForIso6391(mActivity, "ru");
        assertTrue(ticked(phoneLanguage, russian));
        tick(phoneLanguage);
        assertEquals("\u0440\u0443\u0441\u0441\u043a\u0438\u0439", language.getText().toString());

        // On the first card: Swedish (item 1) instead of the phone's Russian.
        language.performClick();
        tick(languages(), 1, russian);
        assertEquals("\u0448\u0432\u0435\u0434\u0441\u043a\u0438\u0439", language.getText().toString());
        mActivity.findViewById(R.id.button_save).performClick();
        // Left before the recipes come, the screen asks again on return.
        mController.pause();
        loaded();
        mController.resume();
        idleUntilListHas(1);
        assertEquals("K\u00f6ttbullar", title(0));

        // No language at all is refused.
        shadowOf(mActivity).clickMenuItem(R.id.action_lang);
        tick(languages(), 1);
        shadowOf(mActivity).clickMenuItem(R.id.action_lang);
        AlertDialog chosen = languages();
        assertTrue(ticked(chosen, 1));
        // From the menu the list follows the choice at once.
        tick(chosen, russian);
        idleUntilListHas(2);
    }
}
