/*
 * Drives sign-in, recipe saving and recipe deletion through TestServer, then checks the results in
 * two stores: the app's local SqliteDatabase singleton and the MsqlDatabase singleton the server
 * side reads. The server is started once for the class, and every test ends with
 * TestServer.signOut(), so each test signs in on its own. Saving and deleting both take the User
 * returned by sign-in, because the requests carry that user's id and hashcode.
 */
package com.dorvovan.myrecipes.bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.database.MsqlDatabase;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.event.DeleteRecipeEvent;
import com.dorvovan.myrecipes.models.event.FacebookLoginEvent;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteRecipeResponse;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import retrofit.mime.TypedFile;

/**
 * DatabaseManager as MyRecipesApplication registers it on the bus, talking to the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // JUnit runs this once, before any test, so every test can assume the server already
        // answers.
        TestServer.start();
    }

    @After
    public void signOut() {
        // Runs after every test, including failed ones, so no test starts with the previous test's
        // user signed in.
        TestServer.signOut();
    }

    private static SqliteDatabase db() {
        // Reaches the app's SqliteDatabase through the Robolectric application context; every
        // phone-side check in this class goes through it.
        return SqliteDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void facebookSignInCreatesTheUserOnceAndFindsItAfterwards() throws Exception {
        // Expected Facebook id, compared below with what the first sign-in returns for this token.
        String facebookId = TestServer.ida();
        AccessToken token = new AccessToken("ida", Arrays.asList("email", "public_profile"));

        User first = TestServer.signIn(new FacebookLoginEvent(token));
        assertEquals(facebookId, first.getFacebookId());
        assertEquals("Ida", first.getFirst_Name());
        // Sign-in also writes the user locally, so the id read back from SQLite must equal the id
        // the server returned.
        assertEquals(first.getUserId(), db().getUserid());

        // A second sign-in with the same token must find the existing user rather than make a new
        // one, so both the id and the hashcode match the first.
        User second = TestServer.signIn(new FacebookLoginEvent(token));
        assertEquals(first.getUserId(), second.getUserId());
        assertEquals(first.getHashcode(), second.getHashcode());
    }

    @Test
    public void newRecipeWithImageIsStoredOnTheServerAndInSqlite() throws Exception {
        User user = TestServer.signIn();
        // Arbitrary bytes; the test only checks that exactly these bytes come back from the stored
        // image URL.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        File file = File.createTempFile("recipe", ".png");
        Files.write(file.toPath(), png);

        // The returned id is the key for the local lookup below, and the file goes up as a
        // TypedFile with the recipe.
        String id = TestServer.saveRecipe(user, "Pancakes", 0, new TypedFile("application/octet-stream", file));

        Recipe stored = db().getRecipe(id);
        assertEquals("Pancakes", stored.getTitle());
        // The recipe body comes from TestServer.saveRecipe; these checks show that the header
        // flags and the steps survive the trip into SQLite.
        assertTrue(stored.getIngredients().get(0).isHeader());
        assertFalse(stored.getIngredients().get(1).isHeader());
        assertArrayEquals(new String[]{"Mix.", "Bake."}, stored.getSteps());
        assertNotNull(stored.getImageUrl());
        // Reading the URL proves the image file was really stored, not only that some URL was set.
        try (InputStream in = new URL(stored.getImageUrl()).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        // The server copy is found by the id read back from SQLite and must hold the same title
        // and image URL.
        Recipe onServer = MsqlDatabase.getInstance().getRecipe(stored.getRecipeId());
        assertEquals("Pancakes", onServer.getTitle());
        assertEquals(stored.getImageUrl(), onServer.getImageUrl());
    }

    @Test
    public void deleteIsRefusedForAWrongHashcodeAndOtherwiseDeletesTheNamedRecipe() throws Exception {
        User user = TestServer.signIn();
        String first = TestServer.saveRecipe(user, "Soup", 0, null);
        String last = TestServer.saveRecipe(user, "Bread", 0, null);

        // Right user id but wrong hashcode: the server must answer failure and leave the recipe in
        // both stores.
        DeleteRecipeResponse refused = TestServer.post(new DeleteRecipeEvent(user.getUserId(), "wrong", first, last, 0, null),
                DeleteRecipeResponse.class);
        assertFalse(refused.isSuccess());
        assertNotNull(db().getRecipe(first));
        assertNotNull(MsqlDatabase.getInstance().getRecipe(first));

        // The same request with the real hashcode deletes the first recipe from both stores and
        // keeps the second, and the returned user counts one recipe left.
        DeleteRecipeResponse deleted = TestServer.post(new DeleteRecipeEvent(user.getUserId(), user.getHashcode(), first, last, 0, null),
                DeleteRecipeResponse.class);
        assertTrue(deleted.isSuccess());
        assertNull(db().getRecipe(first));
        assertNull(MsqlDatabase.getInstance().getRecipe(first));
        assertNotNull(MsqlDatabase.getInstance().getRecipe(last));
        assertEquals(1, deleted.getUser().getNrOfRecipe());
    }
}
