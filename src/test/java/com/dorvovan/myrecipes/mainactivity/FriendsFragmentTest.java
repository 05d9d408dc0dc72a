/*
 * Signs people in to TestServer with Facebook access tokens, then opens MainRecipesActivity on the
 * friends screen and checks the list against the names read from its visible rows.
 * TestServer.annaAndBen or TestServer.accounts sets up the accounts and their friend lists.
 * Friends are signed in before the current account, and an account that never signs in is not
 * listed. The tests also cover a friend's recipes in FriendsRecipeActivity and RecipeActivity,
 * recreation of both screens, a user signed in without Facebook, and a server that is offline.
 * After each test the server is switched back on and signed out.
 */
package com.dorvovan.myrecipes.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovan.myrecipes.MyRecipesApplication;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.classes.adapter.RecipesAdapter;
import com.dorvovan.myrecipes.friendrecipe.FriendsRecipeActivity;
import com.dorvovan.myrecipes.models.event.FacebookLoginEvent;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.recipe.RecipeActivity;
import com.facebook.AccessToken;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The friends screen in MainRecipesActivity: the Facebook friends (the sign-in settings' friends)
 * who signed in to the server, and a friend's recipes in FriendsRecipeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void signOut() throws Exception {
        TestServer.offline(false);
        TestServer.signOut();
    }

    /**
     * Signs the account, a friend, in with Facebook, as LoginActivity does, and gives the user.
     */
    private static User signIn(String account) throws Exception {
        // The AccessToken carries the account name and three permissions: public_profile, email
        // and user_friends. It is wrapped in a FacebookLoginEvent for TestServer.signIn.
        return TestServer.signIn(new FacebookLoginEvent(new AccessToken(account, Arrays.asList("public_profile", "email", "user_friends"))));
    }

    /**
     * Signs the sign-in settings' account in with Facebook and gives the main screen that follows.
     */
    private static ActivityController<MainRecipesActivity> signInWithFacebook() throws Exception {
        // Builds the main screen only after the sign-in, so it starts with that user already
        // stored.
        TestServer.signInWithFacebook();
        return Robolectric.buildActivity(MainRecipesActivity.class).setup();
    }

    /**
     * Opens the friends screen from the drawer and gives its list.
     */
    private static RecyclerView openFriends(MainRecipesActivity main) {
        // Drawer position 4 is the friends screen. Running the pending transactions commits the
        // fragment so its RecyclerView can be found right away.
        main.displayView(4, false);
        main.getSupportFragmentManager().executePendingTransactions();
        return (RecyclerView) main.findViewById(R.id.recyclerView);
    }

    /**
     * Waits until the list shows just these friends.
     */
    private static void showsFriends(RecyclerView friends, String... names) throws InterruptedException {
        // Each pass rebuilds the names from the visible rows and compares the whole list in order.
        // An extra, missing or reordered friend keeps it waiting.
        TestServer.idleUntil(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < friends.getChildCount(); i++) {
                shown.add(((TextView) friends.getChildAt(i).findViewById(R.id.textView_friend_list_item_name)).getText().toString());
            }
            return shown.equals(Arrays.asList(names));
        });
    }

    /**
     * performIdentifierAction runs the toolbar menu item as a tap would, with flags 0.
     */
    private static void select(MainRecipesActivity main, int item) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void friendsWhoUseTheAppAreListedAndTheirRecipesOpenAndAreSearched() throws Exception {
        // Ben, Anna's friend, uses the app and shares two recipes.
        TestServer.annaAndBen();
        // Ben is signed in and saves his recipes before the current account signs in and opens the
        // main screen.
        User ben = signIn("ben");
        TestServer.saveRecipe(ben, "Pancakes", 1, null);
        TestServer.saveRecipe(ben, "Tomato soup", 1, null);
        MainRecipesActivity main = signInWithFacebook().get();

        RecyclerView friends = openFriends(main);
        showsFriends(friends, "Ben Holm");

        friends.getChildAt(0).performClick();
        // The row click starts FriendsRecipeActivity for a result. Its intent is used to build
        // that screen directly.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<FriendsRecipeActivity> friendScreen = Robolectric.buildActivity(FriendsRecipeActivity.class, open).setup();
        FriendsRecipeActivity friend = friendScreen.get();
        RecyclerView recipes = (RecyclerView) friend.findViewById(R.id.recyclerView);
        // The friend's recipes come from the server, so this waits for two rows.
        TestServer.idleUntil(() -> recipes.getChildCount() == 2);
        assertEquals("Ben Holm", ((Toolbar) friend.findViewById(R.id.toolbar)).getTitle().toString());
        // The count text is the number, a space, then the recipes string.
        assertEquals("2 " + friend.getString(R.string.recipes), ((TextView) friend.findViewById(R.id.textview_recipes)).getText().toString());

        ((Toolbar) friend.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        ((MaterialSearchView) friend.findViewById(R.id.search_view)).setQuery("soup", false);
        // The query "soup" leaves only "Tomato soup", so one row remains.
        TestServer.idleUntil(() -> recipes.getChildCount() == 1);

        // The recipe opens as a friend's recipe, which RecipeActivity can take into mine.
        recipes.getChildAt(0).performClick();
        ShadowActivity.IntentForResult recipe = shadowOf(friend).getNextStartedActivityForResult();
        // The method extra must be FRIENDRECIPEIDMETHOD for a recipe opened from a friend's list.
        assertEquals(RecipeActivity.FRIENDRECIPEIDMETHOD, recipe.intent.getIntExtra("method", 0));
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class, recipe.intent).setup().get();
        ViewGroup ingredients = (ViewGroup) activity.findViewById(R.id.linearLayout_ingredients);
        // Waits for the recipe's two ingredient views to load from the server.
        TestServer.idleUntil(() -> ingredients.getChildCount() == 2);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Tomato soup", toolbar.getTitle().toString());
        // For this method the add_to_my_recipes item must be visible.
        assertTrue(toolbar.getMenu().findItem(R.id.add_to_my_recipes).isVisible());

        // Turned, the screen keeps the search, and a search typed after it holds when the list is
        // updated.
        FriendsRecipeActivity turned = friendScreen.recreate().get();
        // The adapter belongs to the recreated screen and must still hold only the one recipe
        // found by "soup".
        RecipesAdapter found = (RecipesAdapter) ((RecyclerView) turned.findViewById(R.id.recyclerView)).getAdapter();
        assertEquals(1, found.getItemCount());
        Menu menu = ((Toolbar) turned.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_search, 0);
        ((MaterialSearchView) turned.findViewById(R.id.search_view)).setQuery("pan", false);
        // action_update reloads the list from the server. After the loading flag for Ben's id
        // clears, the new query "pan" must still filter the list down to one recipe.
        menu.performIdentifierAction(R.id.action_update, 0);
        TestServer.idleUntil(() -> !((MyRecipesApplication) turned.getApplication()).getDatabaseManager().isFriendsRecipeLoading(ben.getUserId()));
        assertEquals(1, found.getItemCount());
        assertEquals("Pancakes", found.getRecipe(0).getTitle());
    }

    @Test
    public void onlyFriendsOnTheServerAreListedAndHidingThoseWithoutRecipesLeavesThePlaceholder() throws Exception {
        // Cara's friends: Dan signed in to the server, with no recipes; Eve never did.
        TestServer.accounts("account=cara", "cara.id=" + UUID.randomUUID(), "cara.email=cara@example.com", "cara.first_name=Cara",
                "cara.last_name=Ek", "cara.friends=dan,eve", "dan.id=" + UUID.randomUUID(), "dan.email=dan@example.com",
                "dan.first_name=Dan", "dan.last_name=Ek", "eve.id=" + UUID.randomUUID(), "eve.first_name=Eve", "eve.last_name=Ek");
        // Only Dan is signed in. Eve never is, so the list must show Dan alone.
        signIn("dan");
        ActivityController<MainRecipesActivity> controller = signInWithFacebook();
        MainRecipesActivity main = controller.get();

        RecyclerView friends = openFriends(main);
        showsFriends(friends, "Dan Ek");
        ViewGroup container = (ViewGroup) main.findViewById(R.id.linearLayout_container);
        // While friends are shown, the container holds one child.
        assertEquals(1, container.getChildCount());

        // Dan has no recipes, so hiding friends without recipes empties the list, and the
        // container's first child becomes the no_friends text.
        select(main, R.id.action_dont_show_friends);
        TestServer.idleUntil(() -> friends.getChildCount() == 0);
        assertEquals(main.getString(R.string.no_friends), ((TextView) container.getChildAt(0)).getText().toString());

        // Turned, the screen shows the placeholder still, and then the friends in its place.
        MainRecipesActivity turned = controller.recreate().get();
        ViewGroup turnedContainer = (ViewGroup) turned.findViewById(R.id.linearLayout_container);
        // The recreated screen restores the hidden state and shows the placeholder again.
        assertEquals(main.getString(R.string.no_friends), ((TextView) turnedContainer.getChildAt(0)).getText().toString());
        // Choosing the same item again shows the friends once more.
        select(turned, R.id.action_dont_show_friends);
        showsFriends((RecyclerView) turned.findViewById(R.id.recyclerView), "Dan Ek");
        // The placeholder is gone, and the container is back to one child.
        assertEquals(1, turnedContainer.getChildCount());
    }

    @Test
    public void aGoogleUserIsSentToSettingsToConnectFacebook() throws Exception {
        // This user is signed in without Facebook, so the friends screen offers settings instead
        // of a list.
        TestServer.signIn();
        MainRecipesActivity main = TestServer.openMain(4).get();

        // A Google user's menu choice leaves the screen as it is.
        select(main, R.id.action_dont_show_friends);
        // button_settings must lead to SettingsFragment in content_frame once the pending
        // transactions have run.
        main.findViewById(R.id.button_settings).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
    }

    @Test
    public void friendsStayAsStoredWithAnErrorWhenTheServerIsOut() throws Exception {
        TestServer.annaAndBen();
        signIn("ben");
        MainRecipesActivity main = signInWithFacebook().get();
        RecyclerView first = openFriends(main);
        showsFriends(first, "Ben Holm");

        // The friends were loaded once before the server went offline. On reopening, the stored
        // friend is in the adapter at once, an error snackbar shows, and the list keeps its row.
        TestServer.offline(true);
        RecyclerView friends = openFriends(main);
        assertEquals(1, friends.getAdapter().getItemCount());
        TestServer.snackbarShows(main, R.string.error_geting_friends);
        showsFriends(friends, "Ben Holm");
    }
}
