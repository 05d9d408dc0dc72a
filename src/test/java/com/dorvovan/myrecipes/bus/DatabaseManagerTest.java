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
import com.dorvovan.myrecipes.models.event.NewRecipeEvent;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.LoginResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewRecipeResponse;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;
import com.facebook.AccessToken;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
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
import java.util.UUID;

import retrofit.mime.TypedFile;

/**
 * DatabaseManager as MyRecipesApplication registers it on the bus, talking to the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private LoginResponse mLogin;
    private NewRecipeResponse mNewRecipe;
    private DeleteRecipeResponse mDelete;

    private final Object mListener = new Object() {
        @Subscribe
        public void on(LoginResponse response) {
            mLogin = response;
        }

        @Subscribe
        public void on(NewRecipeResponse response) {
            mNewRecipe = response;
        }

        @Subscribe
        public void on(DeleteRecipeResponse response) {
            mDelete = response;
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void listen() {
        BusProvider.getInstance().register(mListener);
    }

    @After
    public void stopListening() {
        BusProvider.getInstance().unregister(mListener);
        System.clearProperty("signin.settings");
    }

    private static SqliteDatabase db() {
        return SqliteDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    private LoginResponse facebookSignIn(AccessToken token) throws Exception {
        mLogin = null;
        BusProvider.getInstance().post(new FacebookLoginEvent(token));
        TestServer.idleUntil(() -> mLogin != null);
        return mLogin;
    }

    private NewRecipeResponse saveRecipe(User user, String title, TypedFile image) throws Exception {
        NewRecipeEvent event = new NewRecipeEvent();
        event.setUserid(user.getUserId());
        event.setTitle(title);
        event.setIngredient(new String[]{"Dough", "2 eggs"});
        event.setIngredientHeader(new String[]{"1", "0"});
        event.setSteps(new String[]{"Mix.", "Bake."});
        event.setTags(new String[]{"sweet"});
        if (image != null) {
            event.setImageChoice(1);
            event.setTypedFile(image);
        }
        mNewRecipe = null;
        BusProvider.getInstance().post(event);
        TestServer.idleUntil(() -> mNewRecipe != null);
        return mNewRecipe;
    }

    @Test
    public void facebookSignInCreatesTheUserOnceAndFindsItAfterwards() throws Exception {
        File settings = File.createTempFile("signin", ".properties");
        String facebookId = UUID.randomUUID().toString();
        Files.write(settings.toPath(), Arrays.asList("account=ida", "ida.id=" + facebookId,
                "ida.email=ida@example.com", "ida.first_name=Ida", "ida.last_name=Ek"));
        System.setProperty("signin.settings", settings.getPath());
        AccessToken token = new AccessToken("ida", Arrays.asList("email", "public_profile"));

        LoginResponse first = facebookSignIn(token);
        assertTrue(first.isSuccess());
        assertEquals(facebookId, first.getUser().getFacebookId());
        assertEquals("Ida", first.getUser().getFirst_Name());
        assertEquals(first.getUser().getUserId(), db().getUserid());

        LoginResponse second = facebookSignIn(token);
        assertTrue(second.isSuccess());
        assertEquals(first.getUser().getUserId(), second.getUser().getUserId());
        assertEquals(first.getUser().getHashcode(), second.getUser().getHashcode());
    }

    @Test
    public void newRecipeWithImageIsStoredOnTheServerAndInSqlite() throws Exception {
        User user = TestServer.signIn();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        File file = File.createTempFile("recipe", ".png");
        Files.write(file.toPath(), png);

        NewRecipeResponse response = saveRecipe(user, "Pancakes", new TypedFile("application/octet-stream", file));

        assertTrue(response.getMessage(), response.isSuccess());
        Recipe stored = db().getRecipe(response.getRecipe().getRecipeId());
        assertEquals("Pancakes", stored.getTitle());
        assertTrue(stored.getIngredients().get(0).isHeader());
        assertFalse(stored.getIngredients().get(1).isHeader());
        assertArrayEquals(new String[]{"Mix.", "Bake."}, stored.getSteps());
        assertNotNull(stored.getImageUrl());
        try (InputStream in = new URL(stored.getImageUrl()).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        Recipe onServer = MsqlDatabase.getInstance().getRecipe(stored.getRecipeId());
        assertEquals("Pancakes", onServer.getTitle());
        assertEquals(stored.getImageUrl(), onServer.getImageUrl());
    }

    @Test
    public void deleteIsRefusedForAWrongHashcodeAndOtherwiseDeletesTheNamedRecipe() throws Exception {
        User user = TestServer.signIn();
        String first = saveRecipe(user, "Soup", null).getRecipe().getRecipeId();
        String last = saveRecipe(user, "Bread", null).getRecipe().getRecipeId();

        BusProvider.getInstance().post(new DeleteRecipeEvent(user.getUserId(), "wrong", first, last, 0, null));
        TestServer.idleUntil(() -> mDelete != null);
        assertFalse(mDelete.isSuccess());
        assertNotNull(db().getRecipe(first));
        assertNotNull(MsqlDatabase.getInstance().getRecipe(first));

        mDelete = null;
        BusProvider.getInstance().post(new DeleteRecipeEvent(user.getUserId(), user.getHashcode(), first, last, 0, null));
        TestServer.idleUntil(() -> mDelete != null);
        assertTrue(mDelete.isSuccess());
        assertNull(db().getRecipe(first));
        assertNull(MsqlDatabase.getInstance().getRecipe(first));
        assertNotNull(MsqlDatabase.getInstance().getRecipe(last));
        assertEquals(1, mDelete.getUser().getNrOfRecipe());
    }
}
