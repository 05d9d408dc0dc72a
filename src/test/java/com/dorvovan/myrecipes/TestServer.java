package com.dorvovan.myrecipes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.models.event.GoogleLoginEvent;
import com.dorvovan.myrecipes.models.jsonresponse.LoginResponse;
import com.dorvovan.myrecipes.models.object.User;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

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
     * Signs a new Google user in through the bus, as LoginActivity does (the application's
     * DatabaseManager stores it in SqliteDatabase), and gives the user.
     */
    public static User signIn() throws InterruptedException {
        AtomicReference<LoginResponse> login = new AtomicReference<>();
        Object listener = new Object() {
            @Subscribe
            public void on(LoginResponse response) {
                login.set(response);
            }
        };
        BusProvider.getInstance().register(listener);
        try {
            BusProvider.getInstance().post(new GoogleLoginEvent("Eva", "Lind", null, "eva@example.com", UUID.randomUUID().toString()));
            idleUntil(() -> login.get() != null);
        } finally {
            BusProvider.getInstance().unregister(listener);
        }
        if (!login.get().isSuccess()) {
            throw new AssertionError(login.get().getMessage());
        }
        return login.get().getUser();
    }
}
