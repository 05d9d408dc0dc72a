package com.dorvovan.myrecipes.classes;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorvovan.myrecipes.models.object.Recipe;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small static helpers shared by the screens.
 */
public class Utils {

    /**
     * Today's date as yyyy-MM-dd, e.g. the name of a buy list created with "use date".
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Now in UTC as yyyy-MM-dd HH:mm:ss, the form of SQLite's CURRENT_TIMESTAMP, so that buy lists
     * stamped here and by the database sort together.
     */
    public static String getDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * The app's version code, or 0 if it cannot be read.
     */
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void hideKeybord(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Holds the screen in its current orientation until unlookOrientation.
     */
    public static void lookOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void lookPortraitOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void unlookOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The whole number in text, or defaultValue when text is not one.
     */
    public static int parseWithDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The whole number in text, or 0 when text is not one.
     */
    public static int tryParse(String text) {
        return parseWithDefault(text, 0);
    }

    /**
     * Returns whether a network is connected, and shows message when none is.
     */
    public static boolean isNetworkAvailableWithMessage(Activity activity, String message) {
        NetworkInfo networkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        boolean available = networkInfo != null && networkInfo.isConnected();
        if (!available) {
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        }
        return available;
    }

    /**
     * The index of the recipe with recipeId in recipes, or -1 when none has it.
     */
    public static int getIndexInRecipeList(List<Recipe> recipes, String recipeId) {
        for (int i = 0; i < recipes.size(); i++) {
            if (recipes.get(i).getRecipeId().equals(recipeId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks Facebook's Graph API, with the signed-in access token (the caller passes its token
     * string), for the cover photo of facebookId and returns its address, or null when the person
     * has none. Blocks, so it runs off the UI thread.
     */
    public static String getFacebookCoverUrl(String facebookId, String accessToken) throws Exception {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "cover");
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), facebookId, null);
        request.setParameters(parameters);
        JSONObject user = request.executeAndWait().getJSONObject();
        JSONObject cover = user != null ? user.optJSONObject("cover") : null;
        return cover != null ? cover.getString("source") : null;
    }
}
