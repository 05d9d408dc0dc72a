/*
 * Opens RecipeActivity on recipes saved through TestServer and checks what it shows and what its
 * actions change. The server's copy is read through MsqlDatabase and the phone's through
 * SqliteDatabase. open() builds the activity from an intent and waits until ingredient rows
 * appear, and text() reads one row of a list layout. Edits run in an EditActivity built from the
 * intent the recipe screen started, and its result is handed back with receiveResult. A deletion's
 * result is handed to a MyRecipesFragment opened with openMain(2).
 */
package com.dorvovan.myrecipes.recipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.database.MsqlDatabase;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.mainactivity.MainRecipesActivity;
import com.dorvovan.myrecipes.mainactivity.MyRecipesFragment;
import com.dorvovan.myrecipes.models.object.Ingredient;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.view.textview.IngredientTextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import retrofit.mime.TypedFile;

/**
 * RecipeActivity showing a recipe that the app stored through DatabaseManager and the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    private static RecipeActivity open(String recipeId) throws Exception {
        // The id goes in the "recipeid" extra. Other ways of opening pass their own intent to the
        // overload below.
        return open(new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class).putExtra("recipeid", recipeId));
    }

    private static RecipeActivity open(Intent intent) throws Exception {
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
        LinearLayout ingredients = (LinearLayout) activity.findViewById(R.id.linearLayout_ingredients);
        // setup() returns before the ingredients are shown, so waiting for the first row keeps
        // callers from reading an empty screen.
        TestServer.idleUntil(() -> ingredients.getChildCount() > 0);
        return activity;
    }

    private static String text(LinearLayout layout, int index) {
        // The cast requires the child at that index to be a TextView.
        return ((TextView) layout.getChildAt(index)).getText().toString();
    }

    @Test
    public void storedRecipeIsShownAndTakesACommentThatTheServerKeeps() throws Exception {
        User user = TestServer.signIn();
        // The saved recipe has a "Dough" header, an egg line and two steps, as read below.
        String recipeId = TestServer.saveRecipe(user, "Pancakes", 0, null);

        RecipeActivity activity = open(recipeId);

        assertEquals("Pancakes", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        LinearLayout ingredients = (LinearLayout) activity.findViewById(R.id.linearLayout_ingredients);
        assertEquals("Dough", text(ingredients, 0));
        // A non-header ingredient gets a bullet and a space before its text, and a header gets
        // neither.
        assertEquals("\u2022 2 eggs", text(ingredients, 1));
        LinearLayout steps = (LinearLayout) activity.findViewById(R.id.linearLayout_steps);
        // Steps are numbered from 1, each followed by a dot.
        assertEquals("1. Mix.", text(steps, 0));
        assertEquals("2. Bake.", text(steps, 1));
        // It becomes the start page's last used recipe.
        SqliteDatabase db = SqliteDatabase.getInstance(activity);
        // Polled, because the last recipe id reaches the phone's user row after the screen opens.
        TestServer.idleUntil(() -> recipeId.equals(db.getUser().getLastRecipeId()));
        // More portions scale the amounts; a header keeps its text.
        activity.findViewById(R.id.button_portion_plus).performClick();
        assertEquals("Dough", text(ingredients, 0));
        // "2 eggs" becomes "3 eggs" after one press.
        assertEquals("\u2022 3 eggs", text(ingredients, 1));
        // Each amount scales once, also one whose digits stand in another; a view made without
        // portions keeps its text.
        IngredientTextView amounts = new IngredientTextView(activity, new Ingredient("1 1/2 dl milk, 2 eggs, 12 g sugar", 0), 2);
        // Made for 2 portions and updated to 4, each amount doubles: 1 1/2 dl becomes 3, 2 eggs
        // become 4 and 12 g becomes 24. The 2 inside 12 is scaled only as part of 12.
        amounts.updateValue(4);
        assertEquals("\u2022 3 dl milk, 4 eggs, 24 g sugar", amounts.getText().toString());
        IngredientTextView noPortions = new IngredientTextView(activity, new Ingredient("2 eggs", 0));
        noPortions.updateValue(4);
        assertEquals("\u2022 2 eggs", noPortions.getText().toString());

        LinearLayout comments = (LinearLayout) activity.findViewById(R.id.linearLayout_comments);
        ((EditText) activity.findViewById(R.id.editText_comment)).setText("Tasty!");
        activity.findViewById(R.id.button_comment).performClick();
        // The comment's row appears once the server's answer comes back.
        TestServer.idleUntil(() -> comments.getChildCount() > 0);
        // The row starts with the commenter's name and a space, and ends with the text after a
        // newline.
        assertTrue(text(comments, 0).startsWith("Eva Lind "));
        assertTrue(text(comments, 0).endsWith("\nTasty!"));

        // A second opening reads the comment back from the server.
        LinearLayout again = (LinearLayout) open(recipeId).findViewById(R.id.linearLayout_comments);
        TestServer.idleUntil(() -> again.getChildCount() > 0);
        assertTrue(text(again, 0).endsWith("\nTasty!"));

        // One's own comment is deleted on the server after a long click.
        again.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion counts as done once the list has no rows.
        TestServer.idleUntil(() -> again.getChildCount() == 0);
    }

    @Test
    public void recipeEditedInEditActivityAndDeletedChangesServerAndPhone() throws Exception {
        User user = TestServer.signIn();
        String recipeId = TestServer.saveRecipe(user, "Pancakes", 0, null);
        RecipeActivity activity = open(recipeId);
        ShadowActivity recipeScreen = shadowOf(activity);

        // The edit item starts EditActivity for a result. Its intent is reused below to build that
        // activity twice.
        recipeScreen.clickMenuItem(R.id.edit);
        ShadowActivity.IntentForResult edit = recipeScreen.getNextStartedActivityForResult();
        // A category change there is reported on back, also after a turn.
        ActivityController<EditActivity> turned = Robolectric.buildActivity(EditActivity.class, edit.intent).setup();
        turned.get().findViewById(R.id.button_category).performClick();
        turned.get().getSupportFragmentManager().executePendingTransactions();
        // The category dialog is a DialogFragment, found by its tag once pending transactions have
        // run.
        Dialog categories = ((DialogFragment) turned.get().getSupportFragmentManager().findFragmentByTag("CategoryDialog")).getDialog();
        ((EditText) categories.findViewById(R.id.editText_categorypopup)).setText("Breakfast");
        categories.findViewById(R.id.button_categorypopup_new).performClick();
        // The snackbar confirms the new category was stored before the turn.
        TestServer.snackbarShows(turned.get(), R.string.new_category_succes);
        // recreate rebuilds the activity, so turned.get() gives the new instance from here on.
        turned.recreate();
        turned.get().onBackPressed();
        // Back after the turn still reports RESULT_OK, so the category change survived the
        // recreate.
        assertEquals(Activity.RESULT_OK, shadowOf(turned.get()).getResultCode());
        turned.pause().stop().destroy();
        // A second EditActivity, built from the same intent, makes the title edit.
        EditActivity editActivity = Robolectric.buildActivity(EditActivity.class, edit.intent).setup().get();
        ((EditText) editActivity.findViewById(R.id.editText_title)).setText("Waffles");
        editActivity.findViewById(R.id.fab).performClick();
        // The form closes 500 ms after the server's answer
        TestServer.idleMovingClockUntil(editActivity::isFinishing);

        // Both the phone and MsqlDatabase hold the new title once the form has finished.
        assertEquals("Waffles", SqliteDatabase.getInstance(activity).getRecipe(recipeId).getTitle());
        assertEquals("Waffles", MsqlDatabase.getInstance().getRecipe(recipeId).getTitle());
        // The edit's result reaches the recipe screen, and its toolbar shows the new title
        // afterwards.
        recipeScreen.receiveResult(edit.intent, shadowOf(editActivity).getResultCode(), shadowOf(editActivity).getResultIntent());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        TestServer.idleUntil(() -> "Waffles".equals(String.valueOf(toolbar.getTitle())));

        // Deleting hands the recipe back to the list that opened it, which deletes it.
        recipeScreen.clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes, leaving its result code and intent for the list.
        TestServer.idleUntil(activity::isFinishing);
        ActivityController<MainRecipesActivity> controller = TestServer.openMain(2);
        MainRecipesActivity main = controller.get();
        MyRecipesFragment list = (MyRecipesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The list's onActivityResult is called directly with request code 1 and the recipe
        // screen's result, as Android would deliver it.
        list.onActivityResult(1, recipeScreen.getResultCode(), recipeScreen.getResultIntent());
        TestServer.idleUntil(() -> SqliteDatabase.getInstance(main).getRecipe(recipeId) == null);
        // The recipe is gone from both the phone and MsqlDatabase.
        assertNull(MsqlDatabase.getInstance().getRecipe(recipeId));
        controller.pause().stop().destroy();
    }

    @Test
    public void friendRecipeIsTakenIntoOwnWithItsImageOnlyWithinTheFreeLimit() throws Exception {
        // Written as the friend's image. The copy's image must later return exactly these bytes.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 4, 5, 6};
        File file = File.createTempFile("recipe", ".png");
        Files.write(file.toPath(), png);
        // The recipe is saved for the user from the first signIn. The second signIn gives the user
        // who takes it over.
        String friendRecipeId = TestServer.saveRecipe(TestServer.signIn(), "Pancakes", 0, new TypedFile("image/png", file));
        User user = TestServer.signIn();
        SqliteDatabase db = SqliteDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Stored as MainFragment stores a friend's recipe before opening it.
        db.addFriendRecipe(MsqlDatabase.getInstance().getRecipe(friendRecipeId));
        // The extras mark it as a friend's recipe opened by RecipeActivity.FRIENDRECIPEIDMETHOD.
        RecipeActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class)
                .putExtra("recipeid", friendRecipeId).putExtra("friendrecipe", true)
                .putExtra("method", RecipeActivity.FRIENDRECIPEIDMETHOD));

        // Five recipes without the full version: refused.
        user.setNrOfRecipe(5);
        // The user row is rewritten, so the activity reads a count of 5 when the menu item is
        // pressed.
        db.updateUser(user);
        shadowOf(activity).clickMenuItem(R.id.add_to_my_recipes);
        AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // Dismissed before the second attempt.
        refused.dismiss();

        user.setNrOfRecipe(0);
        db.updateUser(user);
        shadowOf(activity).clickMenuItem(R.id.add_to_my_recipes);
        TestServer.idleUntil(() -> shadowOf(activity).getResultIntent() != null);
        // The activity's result carries 1 in "result" once the copy is done.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("result", 0));
        // The copy's new id is read from the user row, where it is recorded as the last new
        // recipe.
        String ownId = db.getUser().getLastNewRecipeId();
        // The server's copy belongs to the current user, not to the friend.
        assertEquals(user.getUserId(), MsqlDatabase.getInstance().getRecipe(ownId).getUserId());
        Recipe own = db.getRecipe(ownId);
        assertEquals("Pancakes", own.getTitle());
        assertEquals(2, own.getSteps().length);
        try (InputStream in = new URL(own.getImageUrl()).openStream()) {
            // The copy's image URL serves the very bytes uploaded with the friend's recipe.
            assertArrayEquals(png, in.readAllBytes());
        }
    }
}
