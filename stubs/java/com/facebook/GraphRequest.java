/*
 * Answers Graph requests from the local sign-in settings without any network call, unlike the
 * SDK's GraphRequest, which sends them to the Graph API.
 */
package com.facebook;

// Stands in for the Facebook SDK's GraphRequest "me" and user-path requests: it answers the token's
// account profile, or another user's, from the sign-in settings (signin.SignInSettings).

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import signin.SignInSettings;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mUserId;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String userId, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mUserId = userId;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    /**
     * The user with this Facebook id.
     */
    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String userId, GraphJSONObjectCallback callback) {
        // Unlike the SDK, whose path request takes a Graph path, this stub looks the argument up
        // only as a user id in the sign-in settings.
        return new GraphRequest(accessToken, userId, callback);
    }

    /**
     * "fields" lists the fields to answer, as "id,email,friends{cover,name}"; by default id,name.
     */
    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Answers on the main thread.
     */
    public void executeAsync() {
        // Unlike the SDK, which sends the request off the main thread, this stub runs the whole
        // lookup on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeAndWait();
            }
        });
    }

    /**
     * Answers on this thread. Without a token, or for an account the settings no longer hold, the
     * callback gets a null object and a response with an error.
     */
    public GraphResponse executeAndWait() {
        JSONObject object = null;
        String error = null;
        if (mAccessToken == null) {
            error = "An access token is required.";
        }
        else {
            SignInSettings settings = SignInSettings.read();
            String account = mUserId == null ? mAccessToken.getAccount() : settings.withId(mUserId);
            if (settings.get(account, "id") == null) {
                error = "Unknown account " + account + ".";
            }
            else {
                try {
                    object = profile(settings, account, mParameters.getString("fields", "id,name"));
                } catch (JSONException e) {
                    error = e.getMessage();
                }
            }
        }
        GraphResponse response = new GraphResponse(object, error == null ? null : new FacebookRequestError(error));
        if (mCallback != null) {
            mCallback.onCompleted(object, response);
        }
        return response;
    }

    /**
     * The account's fields. Email and friends need the token's permissions; friends answer the
     * fields in braces.
     */
    private JSONObject profile(SignInSettings settings, String account, String fields) throws JSONException {
        JSONObject profile = new JSONObject().put("id", settings.get(account, "id"));
        for (Map.Entry<String, String> field : split(fields).entrySet()) {
            String name = field.getKey();
            if (name.equals("friends")) {
                if (mAccessToken.hasPermission("user_friends")) {
                    JSONArray data = new JSONArray();
                    for (String friend : settings.friends(account)) {
                        if (settings.get(friend, "id") != null) {
                            data.put(profile(settings, friend, field.getValue()));
                        }
                    }
                    profile.put("friends", new JSONObject().put("data", data));
                }
            }
            else if (name.equals("cover")) {
                if (settings.get(account, "cover") != null) {
                    profile.put("cover", new JSONObject().put("source", settings.get(account, "cover")));
                }
            }
            else if (name.equals("name")) {
                profile.put("name", settings.get(account, "first_name") + " " + settings.get(account, "last_name"));
            }
            else if (!name.equals("email") || mAccessToken.hasPermission("email")) {
                profile.putOpt(name, settings.get(account, name));
            }
        }
        return profile;
    }

    /**
     * "a,b{c,d}" gives a to "" and b to "c,d".
     */
    private static Map<String, String> split(String fields) {
        Map<String, String> split = new LinkedHashMap<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            if (c == '{') {
                depth++;
            }
            else if (c == '}') {
                depth--;
            }
            else if (c == ',' && depth == 0) {
                String field = fields.substring(start, i).trim();
                int brace = field.indexOf('{');
                if (brace < 0) {
                    split.put(field, "");
                }
                else {
                    split.put(field.substring(0, brace).trim(), field.substring(brace + 1, field.length() - 1));
                }
                start = i + 1;
            }
        }
        split.remove("");
        return split;
    }
}
