package com.dorvovan.myrecipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would: the server replacement on 127.0.0.1, MyRecipesApplication, then
 * the launcher activity of the manifest; writes the screen it shows to target/start.png. With
 * -Dstart.signin=facebook or google it then presses that sign-in button, opens the screen the app
 * goes on to, runs the sync it starts and writes that screen to target/start-home.png. Run it with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Server at " + TestServer.start());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = open(launch);
        write(activity, "target/start.png");

        String signIn = System.getProperty("start.signin");
        if (signIn != null) {
            activity.findViewById(signIn.equals("google") ? R.id.btn_sign_in : R.id.login_button).performClick();
            Intent googleSignIn = shadowOf(activity).getNextStartedActivity();
            if (googleSignIn != null) {
                // the sign-in stand-in has no screen of its own: its answer comes back at once
                shadowOf(activity).receiveResult(googleSignIn, Activity.RESULT_OK, new Intent());
            }
            TestServer.idleUntil(activity::isFinishing);
            Activity home = open(shadowOf(activity).getNextStartedActivity());
            TestServer.runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            write(home, "target/start-home.png");
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static void write(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " written to " + file.getAbsolutePath());
    }
}
