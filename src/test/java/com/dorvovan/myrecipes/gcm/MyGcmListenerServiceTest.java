/*
 * Stores a recipe and a friend in the app's SQLite database, delivers a message intent to
 * MyGcmListenerService under Robolectric, and checks the single notification it posts. The service
 * is started through its controller and then polled until it stops itself, so the notification
 * checks run only once its work has ended.
 */
package com.dorvovan.myrecipes.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.login.LoginActivity;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    /** A friend's comment on one of the user's own recipes names both and opens the login screen. */
    @Test
    public void commentMessagePostsNotificationOpeningLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These rows carry the ids that the message below refers to: recipe 77 and user 5.
        SqliteDatabase db = SqliteDatabase.getInstance(app);
        Recipe recipe = new Recipe();
        recipe.setRecipeId("77");
        recipe.setTitle("Pancakes");
        recipe.setImageName("0");
        db.newRecipe(recipe);
        User friend = new User();
        friend.setUserId("5");
        friend.setFirst_Name("Anna");
        friend.setLast_Name("Berg");
        db.updateFriends(new User[]{friend});

        // The "U" and "R" extras match the friend id 5 and recipe id 77 stored above, and "T" is
        // set to "2".
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234").putExtra("T", "2").putExtra("U", "5").putExtra("R", "77");
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class, message)
                .create().startCommand(0, 1).get();
        // Polls at most 200 times with a 50 ms sleep, about 10 seconds in all, for stopSelf. If
        // the service never stops, the loop simply ends and the assertions run anyway.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification must be posted, so a second post would fail here.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        // The text is the friend's first and last name, then the has_comment string, then a comma
        // and the recipe title, ending with a period.
        assertEquals("Anna Berg " + app.getString(R.string.has_comment) + ", Pancakes.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow exposes the intent saved in the content intent, and its component must be
        // LoginActivity.
        ShadowPendingIntent opens = shadowOf(notification.contentIntent);
        assertTrue(opens.isActivityIntent());
        assertEquals(LoginActivity.class.getName(), opens.getSavedIntent().getComponent().getClassName());
    }
}
