/*
 * Turns each push message into a system notification. onMessageReceived reads a type, a user id
 * and a recipe id from the message bundle and passes them to the three-argument sendNotification.
 * That method looks up the sender's name and the recipe in SqliteDatabase, builds a message for
 * the type, and may download the recipe image with Picasso. It then posts the notification under a
 * time-based id from getNotificationId, and tapping it opens LoginActivity.
 */
package com.dorvovan.myrecipes.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.login.LoginActivity;
import com.dorvovan.myrecipes.mainactivity.MainRecipesActivity;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Date;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Reassigned from getSystemService before every post, so nothing has to set it up beforehand.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        Log.d(TAG, "From: "+from);
        Log.d(TAG, "Type: "+data.getString("T"));
        Log.d(TAG, "UserId: "+data.getString("U"));
        Log.d(TAG, "RecipeId: "+data.getString("R"));

        // The type is parsed inside the try, so a missing or non-numeric "T" throws
        // NumberFormatException. That, like any other failure while building or posting, is logged
        // below and no notification is shown.
        try {
            sendNotification(Integer.parseInt(data.getString("T")), data.getString("U"), data.getString("R"));
        } catch (Exception e) {
            Logger.e("Could not send notication. " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Posts plain big-text notification without sound, vibration or auto-cancel; tapping it opens
     * MainRecipesActivity directly instead of going through LoginActivity.
     */
    private void sendNotification(String msg) {

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainRecipesActivity.class), 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.myrecipes_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(getNotificationId(), mBuilder.build());
    }

    /**
     * Types 1 and 3 look the recipe up among friends' recipes and type 2 among the user's own.
     * Each type has four message variants, chosen by whether the recipe was found and whether the
     * friend name is non-empty. Any other type leaves msg and imageUrl empty, and a notification
     * with empty text is still posted.
     */
    private void sendNotification(int notifyType, String userid, String recipeId) {

        String msg = "";
        String imageUrl = "";
        Recipe recipe;
        // Looked up once for every type; an empty name selects the variants that leave the name
        // out.
        String name = SqliteDatabase.getInstance(getApplicationContext()).getFriendName(userid);

        switch(notifyType) {
            case 1 ://tip about a friend's recipe
                recipe = SqliteDatabase.getInstance(getApplicationContext()).getFriendRecipe(recipeId);
                if (recipe != null) {
                    // An image name of "0" marks a recipe without a picture, so imageUrl stays
                    // empty and the big-text style is used below.
                    if (!"0".equals(recipe.getImageName())) {
                        imageUrl = recipe.getImageUrl();
                    }
                    if (!name.isEmpty()) {
                        msg = name + " " + getString(R.string.tip_with_recipe_and_name) + ", " + recipe.getTitle();
                    } else {
                        msg = getString(R.string.tip_with_recipe) + ", " + recipe.getTitle();
                    }
                } else {
                    if (!name.isEmpty()) {
                        msg = name + " " + getString(R.string.tip_with_name);
                    } else {
                        msg = getString(R.string.tip_no);
                    }
                }
                break;
            case 2 ://comment on one of my own recipes
                recipe = SqliteDatabase.getInstance(getApplicationContext()).getRecipe(recipeId);
                if (recipe != null) {
                    if (!"0".equals(recipe.getImageName())) {
                        imageUrl = recipe.getImageUrl();
                    }
                    if (!name.isEmpty()) {
                        // With friend name N and recipe title T this yields "N <has_comment text>,
                        // T.".
                        msg = name + " "+getString(R.string.has_comment)+", " + recipe.getTitle()+".";
                    } else {
                        msg = getString(R.string.commented_with_recipe) + ", " + recipe.getTitle()+".";
                    }
                } else {
                    if (!name.isEmpty()) {
                        msg = name+" "+getString(R.string.commented_with_name);
                    } else {
                        msg = getString(R.string.commented_no);
                    }
                }
                break;
            case 3 ://comment on a recipe that were commented on earlier
                recipe = SqliteDatabase.getInstance(getApplicationContext()).getFriendRecipe(recipeId);
                if (recipe != null) {
                    if (!"0".equals(recipe.getImageName())) {
                        imageUrl = recipe.getImageUrl();
                    }
                    if (!name.isEmpty()) {
                        msg = name + " " + getString(R.string.comment_prev1)+ " "+recipe.getTitle()+" "+getString(R.string.comment_prev2);
                    } else {
                        msg = getString(R.string.commented_prev_recipe) + ", " + recipe.getTitle();
                    }
                } else {
                    if (!name.isEmpty()) {
                        msg = name+" "+getString(R.string.commented_prev_name);
                    } else {
                        msg = getString(R.string.commented_prev_no);
                    }
                }
                break;
            default:
                break;
        }

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping opens LoginActivity, which checks the stored login before moving on to the main
        // screen.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class), 0);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.myrecipes_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setSound(alarmSound)
                .setVibrate(new long[] { 100, 200, 100, 500})
                .setLights(getResources().getColor(R.color.my_green), 3000, 3000)
                .setAutoCancel(true)
                .setContentText(msg);

        if (!imageUrl.isEmpty()) {
            Bitmap image;
            try {
                // get() loads the image synchronously and blocks this thread until the bitmap
                // arrives or the load fails. An IOException falls back to the text style, so the
                // notification is still posted without a picture.
                image = Picasso.with(this).load(imageUrl).get();
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(msg));
            } catch (IOException io) {
                Log.d(TAG, "IOException : "+io.getMessage());
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            }
        } else {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        }

        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(getNotificationId(), mBuilder.build());
    }

    /**
     * Takes the last five decimal digits of the current time in milliseconds, giving an id from 0
     * to 99999 that repeats every 100000 ms. For example, 1000000012345 becomes "12345" and id
     * 12345. A new id per post keeps earlier notifications from being replaced.
     */
    private int getNotificationId() {

        long time = new Date().getTime();
        String timeText = String.valueOf(time);
        String lastFiveDigits = timeText.substring(timeText.length() - 5);

        return Integer.valueOf(lastFiveDigits);
    }
}
