/*
 * Exercises SqliteDatabase directly through the app singleton returned by db(): storing the
 * signed-in user with an encrypted id, loading a server sync reply, upgrading an old schema and
 * keeping explore recipes. The sync test parses a JSON string with Gson into the same
 * UpdateResponse type the service receives, feeds its recipes and categories in, then reads them
 * back in each order the recipe list offers. The user test reads the raw column with SQL to check
 * that the id is stored encrypted and that a fresh Crypto can still decrypt it.
 */
package com.dorvovan.myrecipes.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovan.myrecipes.classes.Crypto;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateResponse;
import com.dorvovan.myrecipes.models.object.Categories;
import com.dorvovan.myrecipes.models.object.ExploreRecipe;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * SqliteDatabase as the app opens it, fed the way UpdateService feeds it from the server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteDatabaseTest {

    private static SqliteDatabase db() {
        return SqliteDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The id and first name vary per call, while the hashcode and full version are fixed so
     * getUser() and userHasFullVersion() can be checked.
     */
    private static User user(String id, String firstName) {
        User user = new User();
        user.setUserId(id);
        user.setFirst_Name(firstName);
        user.setHashcode("hash");
        user.setFullVersion(1);
        return user;
    }

    private static String rawUserIdColumn() {
        // Reads the user table raw, bypassing SqliteDatabase's decryption, and asserts there is
        // exactly one row.
        Cursor c = db().getReadableDatabase().rawQuery("SELECT userid FROM user", null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void signedInUserIdIsKeptThroughCryptoAndGivenBack() {
        assertTrue(db().updateUser(user("1234", "Anna")));
        assertEquals("1234", db().getUserid());
        User stored = db().getUser();
        assertEquals("1234", stored.getUserId());
        assertEquals("Anna", stored.getFirst_Name());
        assertEquals("hash", stored.getHashcode());
        assertTrue(db().userHasFullVersion());

        String raw = rawUserIdColumn();
        // The raw column must not hold the id as plain text.
        assertFalse(raw.contains("1234"));
        // A later start of the app makes a new Crypto: it must still read the stored id.
        assertEquals("1234", new Crypto().decrypt(raw));

        // Signing in again replaces the one user row; a reply without an id changes nothing.
        assertTrue(db().updateUser(user("99", "Bo")));
        // A user with a null id is refused with false, and the earlier row with id 99 stays.
        assertFalse(db().updateUser(user(null, "Nobody")));
        assertEquals("99", db().getUserid());
        assertEquals("Bo", db().getUser().getFirst_Name());
        assertEquals("99", new Crypto().decrypt(rawUserIdColumn()));
    }

    /**
     * Three recipes: only recipe 1 carries portions, time, calories, ingredients, steps and tags,
     * while the three differ in title case, creation time, category and rating so that each sort
     * below gives a different order.
     */
    private static final String SYNC_REPLY = "{\"success\":1,\"message\":\"ok\","
            + "\"recipes\":["
            + "{\"RecipeId\":\"1\",\"Title\":\"pancakes\",\"UserId\":\"99\",\"Portions\":4,"
            + "\"Time\":20,\"ImageName\":\"0\",\"CreatedAt\":\"2016-01-05 10:00:00\",\"Public\":1,"
            + "\"CategoryId\":7,\"Rating\":3.5,\"Calories\":500,"
            + "\"Ingredients\":[{\"Text\":\"Batter\",\"Header\":1},{\"Text\":\"2 eggs\",\"Header\":0},"
            + "{\"Text\":\"3 dl milk\",\"Header\":0}],"
            + "\"Steps\":[\"Whisk\",\"Fry\"],\"Tags\":[\"breakfast\",\"quick\"]},"
            + "{\"RecipeId\":\"2\",\"Title\":\"Soup\",\"UserId\":\"99\",\"ImageName\":\"0\","
            + "\"CreatedAt\":\"2016-03-01 08:30:00\",\"CategoryId\":8,\"Rating\":4.5},"
            + "{\"RecipeId\":\"3\",\"Title\":\"apple pie\",\"UserId\":\"99\",\"ImageName\":\"0\","
            + "\"CreatedAt\":\"2015-12-24 18:00:00\",\"CategoryId\":7,\"Rating\":5}],"
            + "\"categories\":[{\"CategoryId\":8,\"CategoryName\":\"soups\",\"UserId\":99},"
            + "{\"CategoryId\":7,\"CategoryName\":\"Baking\",\"UserId\":99}]}";

    private static String[] ids(List<Recipe> recipes) {
        String[] ids = new String[recipes.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = recipes.get(i).getRecipeId();
        }
        return ids;
    }

    @Test
    public void syncedRecipesAndCategoriesAreListedAsTheRecipeListAsks() {
        // Parsed with the same UpdateResponse type the service receives, so field names follow the
        // server's capitalised keys.
        UpdateResponse reply = new Gson().fromJson(SYNC_REPLY, UpdateResponse.class);
        db().updateRecipes(reply.getRecipes());
        db().addCategories(reply.getCategories());

        // Default order: newest first; then the two sort orders of the menu.
        List<Recipe> recipes = db().getAllRecipes();
        // By CreatedAt, recipe 2 is the newest and recipe 3 the oldest, which gives 2, 1, 3.
        assertArrayEquals(new String[]{"2", "1", "3"}, ids(recipes));
        // Title order is case-sensitive: "Soup" sorts before the lowercase "apple pie" and
        // "pancakes", which gives 2, 3, 1.
        assertArrayEquals(new String[]{"2", "3", "1"}, ids(db().getAllRecipesOrderByTitle()));
        // Rating, highest first: 5, 4.5, 3.5 gives 3, 2, 1.
        assertArrayEquals(new String[]{"3", "2", "1"}, ids(db().getAllRecipesOrderByRating()));
        // Category 7 holds recipes 1 and 3, in the same newest-first order.
        assertArrayEquals(new String[]{"1", "3"}, ids(db().getAllRecipesByCategoryId(7)));

        // Index 1 in newest-first order is recipe 1, the only fully filled one.
        Recipe pancakes = recipes.get(1);
        assertEquals("pancakes", pancakes.getTitle());
        assertEquals(4, pancakes.getPortions());
        assertEquals(20, pancakes.getTime());
        assertEquals(7, pancakes.getCategoryId());
        assertEquals(500, pancakes.getCalories());
        // A rating of 3.5 is formatted as "3.5".
        assertEquals("3.5", pancakes.getRatingFormated());
        assertEquals(3, pancakes.getIngredients().size());
        assertTrue(pancakes.getIngredients().get(0).isHeader());
        assertEquals("3 dl milk", pancakes.getIngredients().get(2).getText());
        assertArrayEquals(new String[]{"Whisk", "Fry"}, pancakes.getSteps());
        assertTrue(pancakes.getTagsSet().contains("quick"));
        assertNotNull(pancakes.getCreatedAtDate());

        // The category spinner (by name, case ignored) and the adapter's search map.
        List<Categories> categories = db().getAllCategories();
        // Baking (id 7) comes before soups (id 8).
        assertEquals(2, categories.size());
        assertEquals("Baking", categories.get(0).getCategoryName());
        assertEquals(7, categories.get(0).getCategoryId());
        // The map keys are lower-cased names, so "Baking" is found as "baking" and "soups" as it
        // is.
        Map<String, Integer> byName = db().getAllCategoriesAsMap();
        assertEquals(Integer.valueOf(8), byName.get("soups"));
        assertEquals(Integer.valueOf(7), byName.get("baking"));

        // The next sync replaces all recipes, their ingredients included.
        db().updateRecipes(new Recipe[]{reply.getRecipes()[0]});
        recipes = db().getAllRecipes();
        assertArrayEquals(new String[]{"1"}, ids(recipes));
        assertEquals(3, recipes.get(0).getIngredients().size());
    }

    @Test
    public void anInstallOfVersion25IsUpgradedToToday() {
        // The tables of version 25 that the upgrade alters, with a column each
        SQLiteDatabase old = SQLiteDatabase.create(null);
        // An in-memory database, since create(null) takes no file, and each table gets only an id
        // column.
        for (String table : new String[]{"user", "recipe", "friendsrecipe", "latestfriendsrecipe", "offlinerecipes"}) {
            old.execSQL("CREATE TABLE " + table + "(id INTEGER PRIMARY KEY)");
        }
        // Through the app's own helper: a second one's finalize() would close the shared one
        db().onUpgrade(old, 25, 33);
        // The query compiles only if explorerecipe exists with these three columns, so not
        // throwing is the check, and the cursor is closed at once.
        old.rawQuery("SELECT profilepic, rating, nutritionextra FROM explorerecipe", null).close();
        old.close();
    }

    @Test
    public void exploreRecipesKeepTheirAuthorsPicture() {
        ExploreRecipe recipe = new ExploreRecipe();
        recipe.setRecipeId("5");
        recipe.setTitle("Waffles");
        recipe.setName("Ida Ek");
        recipe.setProfilePic("http://localhost/photos/ida.png");
        // The same recipe is written to both the explore table and the latest-explore table, and
        // its name and picture must survive in each.
        db().updateExploreRecipes(Collections.singletonList(recipe), true);
        db().updateLastExploreRecipes(Collections.singletonList(recipe), true);

        assertEquals("Ida Ek", db().getExploreRecipe("5").getName());
        assertEquals("http://localhost/photos/ida.png", db().getExploreRecipe("5").getProfilePic());
        assertEquals("http://localhost/photos/ida.png", db().getLatestExploreRecipes(1).get(0).getProfilePic());
    }
}
