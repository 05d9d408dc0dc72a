/*
 * Tests MyRecipesFragment inside MainRecipesActivity against the test server. Categories and
 * recipes are placed on the server as if by another device, and openAndSync opens the activity on
 * my recipes and runs the sync. The tests then read the RecyclerView, the spinner and the dialogs.
 * Helpers act as a user would, through toolbar items, the row long-click bottom sheet,
 * CategoryDialog and the spinner, and they idle the main looper after each step so posted work
 * runs first. signIn creates a fresh user before each test, and closeAndOnline destroys the
 * activity and turns the server back online so offline state cannot carry into the next test.
 */
package com.dorvovan.myrecipes.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.classes.dialogs.CategoryDialog;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.Response;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * MyRecipesFragment in MainRecipesActivity (displayView(2, ...)): the sync that the activity
 * starts fills its list with what the server holds for the user; its menu, spinner, search view,
 * long-click menu and CategoryDialog change what the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRecipesFragmentTest {

    /**
     * Signed in before each test. Helpers use its id and hashcode for their server calls.
     */
    private User mUser;
    /**
     * Null when a test fails before openAndSync, and closeAndOnline checks for that.
     */
    private ActivityController<MainRecipesActivity> mController;
    private MainRecipesActivity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void signIn() throws Exception {
        mUser = TestServer.signIn();
    }

    @After
    public void closeAndOnline() throws Exception {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        // Reset after every test, whether or not the test went offline.
        TestServer.offline(false);
    }

    /**
     * A category that the user's other device adds on the server.
     */
    private int category(String name) throws Exception {
        // Returns the server's numeric id for the new category. recipe() takes that id, and the
        // tests pass 0 where a recipe has no category.
        return TestServer.<NewCategoryResponse>call(cb -> RestClient.get().newCategory(name, mUser.getUserId(), cb)).getmCategoryId();
    }

    /**
     * A recipe that the user's other device saves on the server.
     */
    private String recipe(String title, int categoryId, String... tags) throws Exception {
        // Returns the recipe's server id, which the delete calls need.
        return TestServer.recipeOnServer(mUser, title, categoryId, 0, tags);
    }

    /**
     * Opens my recipes in MainRecipesActivity and runs the sync that the activity started.
     */
    private void openAndSync() throws Exception {
        // openMain(2) selects the same screen that displayView(2, ...) shows.
        mController = TestServer.openMain(2);
        mActivity = mController.get();
        TestServer.runStartedServices();
    }

    /**
     * Pulls the list down, as SwipeRefreshLayout tells the fragment, and runs the sync.
     */
    private void pullToRefresh() throws Exception {
        ((MyRecipesFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // The sync that onRefresh starts only completes once the started services are run.
        TestServer.runStartedServices();
    }

    private RecyclerView list() {
        return (RecyclerView) mActivity.findViewById(R.id.recyclerView);
    }

    /**
     * The titles the list shows, top down.
     */
    private List<String> titles() {
        RecyclerView list = list();
        // The RecyclerView only creates children for rows within its bounds. Measuring at 1080 by
        // 10000 pixels and laying it out gives it room to bind every row, while an unlaid list
        // would have no children at all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child order is display order, so the titles read top down.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_list_item_title)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        // titles() lays the list out, so the index found there also points to the right child of
        // list(). A missing title fails with an AssertionError that names it.
        int index = titles().indexOf(title);
        assertTrue(title + " not shown", index >= 0);
        return list().getChildAt(index);
    }

    /**
     * Picks the item from the fragment's toolbar menu.
     */
    private void menu(int id) {
        Menu menu = ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns false when no item with this id handles the action, and
        // the test then fails.
        assertTrue(menu.performIdentifierAction(id, 0));
        // Idling runs whatever the item posted, such as re-sorting or rebuilding the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Spinner spinner() {
        return (Spinner) mActivity.findViewById(R.id.spin);
    }

    private static void select(Spinner spinner, String name) {
        // Items are matched with equals against name, so this only finds entries that are equal
        // Strings. Setting the selection and idling delivers the selection to the listener.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no item equals name.
        throw new AssertionError(name + " not in the spinner");
    }

    private String shownCategory(String title) {
        TextView category = (TextView) row(title).findViewById(R.id.textView_category);
        // A hidden category label counts as "", so a recipe without a category reads as empty.
        return category.getVisibility() == View.VISIBLE ? category.getText().toString() : "";
    }

    /**
     * Sets the recipe's category through its row's long-click menu (a bottom sheet) and the
     * dialog that it opens.
     */
    private void setCategory(String title, String category) {
        // The long click opens a BottomSheet, and ShadowDialog.getLatestDialog returns it.
        row(title).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        GridView items = (GridView) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // Clicks the grid entry whose menu id is R.id.category, by its position and adapter id,
        // passing null for the view.
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == R.id.category) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The category item opens an AlertDialog with its own spinner. The positive button sends
        // the change, which finishes asynchronously, so callers wait with idleUntil.
        AlertDialog set = (AlertDialog) ShadowDialog.getLatestDialog();
        select((Spinner) set.findViewById(R.id.spinner), category);
        set.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens CategoryDialog from the menu.
     */
    private CategoryDialog categoryDialog() {
        menu(R.id.action_category);
        // The fragment has to show the dialog under the tag "CategoryDialog" for this lookup to
        // find it.
        return (CategoryDialog) mActivity.getSupportFragmentManager().findFragmentByTag("CategoryDialog");
    }

    private static List<String> sorted(List<String> titles) {
        // Sorts in place and returns the same list, for checks where the display order is not
        // under test.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void syncShowsInMyRecipesWhatTheServerHoldsForTheUser() throws Exception {
        int soups = category("Soups");
        recipe("Tomato soup", soups);

        openAndSync();

        assertEquals(Arrays.asList("Tomato soup"), titles());
        assertEquals("Soups", shownCategory("Tomato soup"));
        // Two entries: the all choice at position 0 and Soups at position 1.
        assertEquals(2, spinner().getCount());
        assertEquals("Soups", spinner().getItemAtPosition(1));

        // Pulled down, the list syncs again.
        recipe("Pea soup", soups);
        pullToRefresh();
        assertEquals(Arrays.asList("Pea soup", "Tomato soup"), sorted(titles()));
        // After the refresh, the indicator has stopped and the spinner is enabled again.
        assertFalse(((SwipeRefreshLayout) mActivity.findViewById(R.id.ptr_layout)).isRefreshing());
        assertTrue(spinner().isEnabled());
        // The drawer's second item carries the recipe count in parentheses, here (2).
        assertEquals(mActivity.getString(R.string.Recipes) + " (2)",
                ((NavigationView) mActivity.findViewById(R.id.nav_view)).getMenu().getItem(1).getTitle().toString());
    }

    @Test
    public void syncWhileOfflineKeepsTheListAndEndsTheRefresh() throws Exception {
        recipe("Tomato soup", 0);
        openAndSync();

        // With the server unreachable, the refresh must still end and keep the stored list.
        TestServer.offline(true);
        pullToRefresh();

        assertEquals(Arrays.asList("Tomato soup"), titles());
        assertFalse(((SwipeRefreshLayout) mActivity.findViewById(R.id.ptr_layout)).isRefreshing());
        assertTrue(spinner().isEnabled());
    }

    @Test
    public void categoryAddedInTheDialogIsSetOnARecipeAndFiltersTheList() throws Exception {
        recipe("Pancakes", 0);
        recipe("Tomato soup", 0);
        openAndSync();

        CategoryDialog dialog = categoryDialog();
        ((EditText) dialog.getDialog().findViewById(R.id.editText_categorypopup)).setText(" Soups ");
        // The name is typed with surrounding spaces, and the spinner then shows "Soups", so the
        // name is trimmed.
        dialog.getDialog().findViewById(R.id.button_categorypopup_new).performClick();
        // Waits until the new category has made the spinner grow from one entry to two.
        TestServer.idleUntil(() -> spinner().getCount() == 2);
        assertEquals("Soups", spinner().getItemAtPosition(1));

        setCategory("Tomato soup", "Soups");
        TestServer.idleUntil(() -> shownCategory("Tomato soup").equals("Soups"));
        // Only the recipe that was given the category shows a label.
        assertEquals("", shownCategory("Pancakes"));

        select(spinner(), "Soups");
        assertEquals(Arrays.asList("Tomato soup"), titles());
        // Taken out of the chosen category ("All" sets none), the recipe leaves the list.
        setCategory("Tomato soup", mActivity.getString(R.string.all));
        // Soups is still chosen in the spinner, so the list empties once the recipe's category is
        // cleared.
        TestServer.idleUntil(() -> titles().isEmpty());
        select(spinner(), mActivity.getString(R.string.all));
        // Back on all, both recipes show again.
        assertEquals(2, titles().size());
        assertEquals("", shownCategory("Tomato soup"));
    }

    @Test
    public void sortOrderAndListSizeAreChosenInTheMenuAndKept() throws Exception {
        // Cake, Apple pie and Bread are created in that order, so date order, newest first, is
        // Bread, Apple pie, Cake.
        String cake = recipe("Cake", 0);
        // Recipes of one second share their time.
        Thread.sleep(1100);
        String pie = recipe("Apple pie", 0);
        Thread.sleep(1100);
        String bread = recipe("Bread", 0);
        // Ratings of 4, 2 and 5 give the rating order Bread, Cake, Apple pie, which differs from
        // both the date order and the name order.
        for (String[] rating : new String[][]{{cake, "4"}, {pie, "2"}, {bread, "5"}}) {
            TestServer.<Response>call(cb -> RestClient.get().updateRating(mUser.getUserId(), rating[0], Float.parseFloat(rating[1]), cb));
        }
        openAndSync();
        // Without a menu choice the list is sorted by date, newest first.
        assertEquals(Arrays.asList("Bread", "Apple pie", "Cake"), titles());

        menu(R.id.action_sort_by_name);
        assertEquals(Arrays.asList("Apple pie", "Bread", "Cake"), titles());
        menu(R.id.action_sort_by_rating);
        assertEquals(Arrays.asList("Bread", "Cake", "Apple pie"), titles());
        View image = row("Bread").findViewById(R.id.imageView_list_item);
        // In the default list size the image is square.
        assertEquals(image.getLayoutParams().width, image.getLayoutParams().height);
        menu(R.id.action_list_big);
        image = row("Bread").findViewById(R.id.imageView_list_item);
        // The big list size stretches the image to the full width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);

        // Coming back to my recipes (from about) keeps both, also after leaving it again
        // before its first load.
        mActivity.displayView(7, false);
        mActivity.displayView(2, false);
        mActivity.displayView(7, false);
        mActivity.displayView(2, false);
        // After switching to screen 7 and back twice in a row, one second of idling lets my
        // recipes load again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Bread", "Cake", "Apple pie"), titles());
        image = row("Bread").findViewById(R.id.imageView_list_item);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
        menu(R.id.action_sort_by_date);
        // Sorting by date restores newest first.
        assertEquals(Arrays.asList("Bread", "Apple pie", "Cake"), titles());
    }

    @Test
    public void searchMatchesTitleAllTagsOrCategoryNameWithinTheChosenCategory() throws Exception {
        int soups = category("Soups");
        recipe("Tomato soup", soups, "vegan", "quick");
        recipe("Pea soup", soups, "quick");
        recipe("Pasta", 0, "quick", "vegan");
        recipe("Pancakes", 0);
        // The phone recognises speech.
        ResolveInfo recognizer = new ResolveInfo();
        // Registering an activity for ACTION_RECOGNIZE_SPEECH lets the search view find a speech
        // recognizer.
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech";
        recognizer.activityInfo.name = "speech.Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        openAndSync();
        MaterialSearchView search = (MaterialSearchView) mActivity.findViewById(R.id.search_view);

        // Here the round button opens the search; the same click later closes it.
        mActivity.findViewById(R.id.fab).performClick();
        // The voice button: the search view stand-in's first button.
        for (View view : search.getFocusables(View.FOCUS_FORWARD)) {
            if (view instanceof ImageButton) {
                view.performClick();
                break;
            }
        }
        // The voice button started the recognizer for result. Answering RESULT_OK with "SOUP"
        // hands that text to the search.
        ShadowActivity.IntentForResult speech = shadowOf(mActivity).getNextStartedActivityForResult();
        shadowOf(mActivity).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("SOUP"))));
        // Matching ignores case: "SOUP" finds both soups.
        assertEquals(Arrays.asList("Pea soup", "Tomato soup"), sorted(titles()));
        search.setQuery("vegan quick", false);
        // Every word must match a tag, in any order. Only Pasta and Tomato soup carry both vegan
        // and quick.
        assertEquals(Arrays.asList("Pasta", "Tomato soup"), sorted(titles()));
        search.setQuery("soups", false);
        // "soups" matches the category name, not any title.
        assertEquals(Arrays.asList("Pea soup", "Tomato soup"), sorted(titles()));
        select(spinner(), "Soups");
        search.setQuery("vegan quick", false);
        // The search stays inside the chosen category: Pasta is vegan and quick but lies outside
        // Soups.
        assertEquals(Arrays.asList("Tomato soup"), titles());
        // Closing the search keeps the category.
        mActivity.findViewById(R.id.fab).performClick();
        // After closing the search, the list holds only the Soups recipes, Pea soup and Tomato
        // soup.
        assertEquals(Arrays.asList("Pea soup", "Tomato soup"), sorted(titles()));

        // The start page's search opens my recipes searching.
        mActivity.displayView(2, false, true, "pa");
        // The extra arguments open my recipes already searching for "pa", which matches Pancakes
        // and Pasta by title. Idling lets the fragment load first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Pancakes", "Pasta"), sorted(titles()));
    }

    @Test
    public void categoryDialogRemovesTheChosenCategoryButNotThePromptOrABlankName() throws Exception {
        int soups = category("Soups");
        category("Cakes");
        recipe("Tomato soup", soups);
        openAndSync();
        // Three entries: the all choice plus the two categories.
        assertEquals(3, spinner().getCount());

        CategoryDialog dialog = categoryDialog();
        Spinner categories = (Spinner) dialog.getDialog().findViewById(R.id.spinner_categorypopup);
        // The dialog's spinner puts its prompt first, then the names in alphabetical order.
        assertEquals(Arrays.asList(mActivity.getString(R.string.choice_categori_spinner), "Cakes", "Soups"),
                Arrays.asList(categories.getItemAtPosition(0), categories.getItemAtPosition(1), categories.getItemAtPosition(2)));
        dialog.getDialog().findViewById(R.id.button_categorypopup_remove).performClick();
        ((EditText) dialog.getDialog().findViewById(R.id.editText_categorypopup)).setText("  ");
        dialog.getDialog().findViewById(R.id.button_categorypopup_new).performClick();
        // Remove with the prompt chosen and New with a blank name both leave the dialog open.
        assertTrue(dialog.getDialog().isShowing());

        select(categories, "Soups");
        dialog.getDialog().findViewById(R.id.button_categorypopup_remove).performClick();
        // Removing Soups drops it from the list's spinner and clears the label on Tomato soup.
        TestServer.idleUntil(() -> spinner().getCount() == 2);
        assertEquals("Cakes", spinner().getItemAtPosition(1));
        assertEquals("", shownCategory("Tomato soup"));
    }

    @Test
    public void categoryChangesTheServerRefusesLeaveTheListAsItWas() throws Exception {
        int soups = category("Soups");
        int cakes = category("Cakes");
        String soup = recipe("Tomato soup", soups);
        openAndSync();
        // The user's other device removes the recipe and the category.
        TestServer.<DeleteRecipeResponse>call(cb -> RestClient.get().deleteRecipe(mUser.getUserId(), mUser.getHashcode(), soup, null, cb));
        TestServer.<DeleteCategoryResponse>call(cb -> RestClient.get().deleteCategory(cakes, mUser.getUserId(), mUser.getHashcode(), cb));

        // The recipe no longer exists on the server, so the change is refused and a snackbar
        // reports it.
        setCategory("Tomato soup", "Cakes");
        TestServer.snackbarShows(mActivity, R.string.category_change_not_success);

        CategoryDialog dialog = categoryDialog();
        select((Spinner) dialog.getDialog().findViewById(R.id.spinner_categorypopup), "Cakes");
        // Cakes is already gone from the server, so removing it here fails as well.
        dialog.getDialog().findViewById(R.id.button_categorypopup_remove).performClick();
        TestServer.snackbarShows(mActivity, R.string.error_delete_category);

        // Read again from the phone's database, the list is as it was.
        mActivity.displayView(2, false);
        // displayView reloads from the phone's database, which still holds both categories and the
        // recipe's Soups label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Soups", shownCategory("Tomato soup"));
        assertEquals(3, spinner().getCount());
    }
}
