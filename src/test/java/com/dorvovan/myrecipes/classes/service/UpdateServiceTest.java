/*
 * Runs UpdateService under Robolectric after data has been put on the server through RestClient
 * and TestServer, then checks what reached the local SqliteDatabase. The first test listens for
 * the service's NOTIFICATION broadcast and waits for a result other than STATUS_RUNNING. The
 * second starts the service with startService and lets TestServer.runStartedServices run it. Both
 * sign in before the service starts.
 */
package com.dorvovan.myrecipes.classes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.jsonresponse.NewCategoryResponse;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * UpdateService started as the app starts it, syncing SqliteDatabase with the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void syncBringsIntoSqliteWhatAnotherClientStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User user = TestServer.signIn();

        // Another device of the same user adds a category and a recipe in it
        NewCategoryResponse category = TestServer.call(cb -> RestClient.get().newCategory("Soups", user.getUserId(), cb));
        // The returned recipe id is the key for the local lookup after the sync.
        String added = TestServer.recipeOnServer(user, "Tomato soup", category.getmCategoryId(), 0);

        // Only a final status is kept; STATUS_RUNNING broadcasts are skipped, so the wait below
        // ends on a finish or an error, and -1 stands for a missing extra.
        AtomicReference<Integer> status = new AtomicReference<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int result = intent.getIntExtra(UpdateService.RESULT, -1);
                if (result != UpdateService.STATUS_RUNNING) {
                    status.set(result);
                }
            }
        }, new IntentFilter(UpdateService.NOTIFICATION), Context.RECEIVER_NOT_EXPORTED);
        // Started with the SYNC action the app uses; startCommand(0, 1) delivers the intent with
        // start id 1.
        Robolectric.buildService(UpdateService.class, new Intent("android.intent.action.SYNC", null, context, UpdateService.class))
                .create().startCommand(0, 1);
        // Polls until the receiver has stored a final status.
        TestServer.idleUntil(() -> status.get() != null);

        // The status must be finished, and the recipe, its category and the recipe count of 1 must
        // all be in SQLite.
        assertEquals(UpdateService.STATUS_FINISHED, (int) status.get());
        Recipe recipe = SqliteDatabase.getInstance(context).getRecipe(added);
        assertNotNull(recipe);
        assertEquals("Tomato soup", recipe.getTitle());
        assertEquals(category.getmCategoryId(), recipe.getCategoryId());
        assertEquals("Soups", SqliteDatabase.getInstance(context).getCategory(category.getmCategoryId()).getCategoryName());
        assertEquals(1, SqliteDatabase.getInstance(context).getUserNrOfRecipe());

        // The blocking calls for the user's recipes and categories give the same recipe and category
        assertEquals(added, RestClient.get().getRecipes(user.getUserId()).getRecipes()[0].getRecipeId());
        assertEquals("Soups", RestClient.get().getCategories(user.getUserId()).getCategories()[0].getCategoryName());
    }

    @Test
    public void syncFetchesAsManyExploreRecipesAsTheSettingAsks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User author = TestServer.signIn();
        // The author puts two recipes on the server, each with 1 as the last argument, and
        // TestServer then signs in again before the sync.
        TestServer.recipeOnServer(author, "Pea soup", 0, 1);
        TestServer.recipeOnServer(author, "Apple pie", 0, 1);
        TestServer.signIn();
        // The setting is stored as a string; "1" asks for one explore recipe, so only one of the
        // two arrives.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("explore_recipes", "1").commit();

        context.startService(new Intent("android.intent.action.SYNC", null, context, UpdateService.class));
        TestServer.runStartedServices();

        // Asking for up to 10 shows how many the sync stored: exactly one.
        assertEquals(1, SqliteDatabase.getInstance(context).getLatestExploreRecipes(10).size());
    }
}
