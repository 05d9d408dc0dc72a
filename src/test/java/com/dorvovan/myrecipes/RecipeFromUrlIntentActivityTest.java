/*
 * Serves a fixed HTML page from a local HTTP server created for the test. It then shares a text
 * containing the page's address to RecipeFromUrlIntentActivity as ACTION_SEND and checks that the
 * title field ends up holding the page's title. The app's server replacement is started once for
 * the class, and a user is signed in before the activity is built.
 */
package com.dorvovan.myrecipes;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A web address shared to the app, read by the server replacement into the new recipe form.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeFromUrlIntentActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void sharedAddressFillsTheFormWithThePageTitle() throws Exception {
        byte[] page = "<html><head><title>Grandma's Bread</title></head><body></body></html>"
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which the shared text reads back through
        // getAddress().getPort(); a backlog of 0 uses the system default.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/bread.html", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // The declared length equals the bytes written, so the client reads the whole page and
            // stops.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        web.start();
        try {
            TestServer.signIn();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeFromUrlIntentActivity.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The address sits inside other words, so the activity must find the URL within the
            // shared text.
            intent.putExtra(Intent.EXTRA_TEXT, "Look: http://127.0.0.1:" + web.getAddress().getPort() + "/bread.html");

            RecipeFromUrlIntentActivity activity = Robolectric.buildActivity(RecipeFromUrlIntentActivity.class, intent).setup().get();

            EditText title = (EditText) activity.findViewById(R.id.editText_title);
            // The title is filled asynchronously after the page loads, so the main looper is run
            // until the field is non-empty, for at most about 10 s.
            TestServer.idleUntil(() -> title.getText().length() > 0);
            assertEquals("Grandma's Bread", title.getText().toString());
        } finally {
            // Stopping with no delay in finally frees the port even when the assertion fails.
            web.stop(0);
        }
    }
}
