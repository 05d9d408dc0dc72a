package com.dorvovan.myrecipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.login.LoginActivity;
import com.dorvovan.myrecipes.mainactivity.MainRecipesActivity;
import com.dorvovan.myrecipes.models.event.FacebookLoginEvent;
import com.dorvovan.myrecipes.models.event.GoogleLoginEvent;
import com.dorvovan.myrecipes.models.event.NewRecipeEvent;
import com.dorvovan.myrecipes.models.jsonresponse.LoginResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewRecipeResponse;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.squareup.otto.Subscribe;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import appserver.AppServer;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * The server replacement (stubs/java/appserver) for tests: started once in this JVM on a free
 * port, with the app's server address (system property myrecipes.server) pointed at it. Call
 * start() before the app's first server call, e.g. in @BeforeClass: DatabaseConnect and
 * RestClient read the address once.
 */
public final class TestServer {

    private TestServer() {
    }

    /**
     * Gives the server's address, starting the server unless an earlier test did.
     */
    public static synchronized String start() throws IOException {
        if (System.getProperty("myrecipes.server") == null) {
            System.setProperty("myrecipes.server", "http://127.0.0.1:" + AppServer.start(0) + "/");
        }
        return System.getProperty("myrecipes.server");
    }

    /**
     * Takes the server off the network (the phone is offline) or, with false, starts it again at
     * its address with all it stores. Put it back online in @After.
     */
    public static synchronized void offline(boolean offline) throws IOException {
        if (offline) {
            AppServer.stop();
        } else {
            AppServer.start(java.net.URI.create(start()).getPort());
        }
    }

    /**
     * Runs the main looper (where Retrofit answers and the bus posts) until done, for at most
     * about 10 s.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("No answer in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * idleUntil that also moves the clock on, 100 ms a step, for the app's delayed steps (e.g. a
     * form that closes 500 ms after the server's answer).
     */
    public static void idleMovingClockUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /**
     * Signs a new Google user in through the bus, as LoginActivity does (the application's
     * DatabaseManager stores it in SqliteDatabase), and gives the user.
     */
    public static User signIn() throws InterruptedException {
        return signIn(new GoogleLoginEvent("Eva", "Lind", null, "eva@example.com", UUID.randomUUID().toString()));
    }

    /**
     * Signs in through the bus with a GoogleLoginEvent or, as LoginActivity does once Facebook
     * gave a token, a FacebookLoginEvent, and gives the user. The phone's SqliteDatabase, which
     * outlives a test, is emptied first.
     */
    public static User signIn(Object loginEvent) throws InterruptedException {
        SqliteDatabase.getInstance(RuntimeEnvironment.getApplication()).resetAllTables();
        LoginResponse login = post(loginEvent, LoginResponse.class);
        if (!login.isSuccess()) {
            throw new AssertionError(login.getMessage());
        }
        return login.getUser();
    }

    /**
     * Signs the sign-in settings' account in with Facebook, as LoginActivity's button does, and
     * gives the user.
     */
    public static User signInWithFacebook() throws InterruptedException {
        LoginManager.getInstance().logIn(Arrays.asList("public_profile", "email", "user_friends"));
        return signIn(new FacebookLoginEvent(AccessToken.getCurrentAccessToken()));
    }

    /**
     * Writes sign-in settings (stubs/signin.properties' form) that the sign-in stand-ins read
     * until signOut().
     */
    public static void accounts(String... lines) throws IOException {
        File settings = File.createTempFile("signin", ".properties");
        settings.deleteOnExit();
        Files.write(settings.toPath(), Arrays.asList(lines));
        System.setProperty("signin.settings", settings.getPath());
    }

    /**
     * Sign-in settings in which Ida, new to the server, signs in; gives her (Facebook and Google)
     * id.
     */
    public static String ida() throws IOException {
        String id = UUID.randomUUID().toString();
        accounts("account=ida", "ida.id=" + id, "ida.email=ida@example.com", "ida.first_name=Ida", "ida.last_name=Ek",
                "ida.photo=http://localhost/photos/ida.png");
        return id;
    }

    /**
     * Sign-in settings in which Anna signs in and her Facebook friend Ben uses the app, both new
     * to the server; gives Ben's id.
     */
    public static String annaAndBen() throws IOException {
        String ben = UUID.randomUUID().toString();
        accounts("account=anna", "anna.id=" + UUID.randomUUID(), "anna.email=anna@example.com", "anna.first_name=Anna",
                "anna.last_name=Berg", "anna.friends=ben", "ben.id=" + ben, "ben.email=ben@example.com",
                "ben.first_name=Ben", "ben.last_name=Holm");
        return ben;
    }

    /**
     * Signs out of the Facebook and Google stand-ins and forgets the sign-in settings: sign-in
     * state outlives a test.
     */
    public static void signOut() {
        LoginManager.getInstance().logOut();
        Auth.GoogleSignInApi.signOut(null);
        System.clearProperty("signin.settings");
    }

    /**
     * Saves the user's recipe through the bus, as the new recipe form does: two portions, a
     * header and an ingredient, two steps, and the image if given; gives its id.
     */
    public static String saveRecipe(User user, String title, int isPublic, TypedFile image) throws InterruptedException {
        NewRecipeEvent event = new NewRecipeEvent();
        event.setUserid(user.getUserId());
        event.setTitle(title);
        event.setIspublic(isPublic);
        event.setPortion(2);
        event.setIngredient(new String[]{"Dough", "2 eggs"});
        event.setIngredientHeader(new String[]{"1", "0"});
        event.setSteps(new String[]{"Mix.", "Bake."});
        if (image != null) {
            event.setImageChoice(1);
            event.setTypedFile(image);
        }
        NewRecipeResponse saved = post(event, NewRecipeResponse.class);
        if (!saved.isSuccess()) {
            throw new AssertionError(saved.getMessage());
        }
        return saved.getRecipe().getRecipeId();
    }

    /**
     * A recipe that the user's other device (or a friend) saves on the server alone; gives its
     * id.
     */
    public static String recipeOnServer(User user, String title, int categoryId, int isPublic, String... tags)
            throws InterruptedException {
        return TestServer.<NewRecipeResponse>call(cb -> RestClient.get().newRecipe(user.getUserId(), null, categoryId, title,
                2, 20, null, isPublic, null, null, null, new String[]{"Salt"}, new String[]{"0"}, new String[]{"Cook."}, 0,
                tags, 0, 0, 0, 0, null, cb)).getRecipe().getRecipeId();
    }

    /**
     * Opens MainRecipesActivity as after a Google sign-in, shows its drawer's item position
     * (displayView) and runs the main looper for a second, in which the screens load, and gives
     * its controller.
     */
    public static ActivityController<MainRecipesActivity> openMain(int position) {
        ActivityController<MainRecipesActivity> controller = Robolectric.buildActivity(MainRecipesActivity.class,
                new Intent().putExtra("LoginType", LoginActivity.GOOGLELOGIN)).setup();
        controller.get().displayView(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /**
     * Posts event on the bus, as a screen does, and gives the first answer of type answer that
     * the bus carries back.
     */
    public static <T> T post(Object event, Class<T> answer) throws InterruptedException {
        AtomicReference<T> got = new AtomicReference<>();
        Object listener = new Object() {
            @Subscribe
            public void on(Object posted) {
                if (got.get() == null && answer.isInstance(posted)) {
                    got.set(answer.cast(posted));
                }
            }
        };
        BusProvider.getInstance().register(listener);
        try {
            BusProvider.getInstance().post(event);
            idleUntil(() -> got.get() != null);
        } finally {
            BusProvider.getInstance().unregister(listener);
        }
        return got.get();
    }

    /**
     * Makes a Retrofit call to the server as another client (e.g. the user's other device) would,
     * and gives its answer.
     */
    public static <T> T call(Consumer<Callback<T>> call) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                answer.set(t);
            }

            @Override
            public void failure(RetrofitError error) {
                answer.set(new AssertionError(error));
            }
        });
        idleUntil(() -> answer.get() != null);
        if (answer.get() instanceof AssertionError) {
            throw (AssertionError) answer.get();
        }
        @SuppressWarnings("unchecked")
        T t = (T) answer.get();
        return t;
    }

    /**
     * Waits until the activity's snackbar shows the text.
     */
    public static void snackbarShows(Activity activity, int text) throws InterruptedException {
        String expected = activity.getString(text);
        idleUntil(() -> {
            TextView view = activity.findViewById(android.support.design.R.id.snackbar_text);
            return view != null && expected.equals(view.getText().toString());
        });
    }

    /**
     * Runs the services that the app started (UpdateService's sync) as Android would, each until
     * it stops itself, and then what they posted to the main looper.
     */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1).get();
            idleUntil(() -> shadowOf(service).isStoppedBySelf());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
