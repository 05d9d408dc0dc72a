package signin;

// Stands in for the accounts behind the Facebook and Google sign-in services: who signs in and
// their friends, read from a .properties file (stubs/signin.properties describes the keys).

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The sign-in settings file: stubs/signin.properties, or the file that the system property
 * signin.settings names. It is read at each use, so a run can switch accounts between sign-ins.
 */
public final class SignInSettings {

    public static final String PROPERTY = "signin.settings";
    private static final String DEFAULT_PATH = "stubs/signin.properties";

    private final Properties mProperties = new Properties();

    private SignInSettings() {
    }

    /**
     * A missing file leaves the settings empty, which refuses every sign-in.
     */
    public static SignInSettings read() {
        SignInSettings settings = new SignInSettings();
        String path = System.getProperty(PROPERTY, DEFAULT_PATH);
        try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            settings.mProperties.load(in);
        } catch (IOException e) {
            Log.w("SignInSettings", "No sign-in settings at " + path, e);
        }
        return settings;
    }

    /**
     * The account that a sign-in signs in, or null when "refuse" is true or the account has no id.
     */
    public String signingIn() {
        String account = mProperties.getProperty("account");
        if (Boolean.parseBoolean(mProperties.getProperty("refuse")) || account == null || get(account, "id") == null) {
            return null;
        }
        return account;
    }

    /**
     * The account's value for key (id, email, first_name, last_name, photo, cover), or null.
     */
    public String get(String account, String key) {
        return mProperties.getProperty(account + "." + key);
    }

    /**
     * The account whose id this is, or null.
     */
    public String withId(String id) {
        for (String key : mProperties.stringPropertyNames()) {
            if (key.endsWith(".id") && mProperties.getProperty(key).equals(id)) {
                return key.substring(0, key.length() - 3);
            }
        }
        return null;
    }

    public List<String> friends(String account) {
        List<String> friends = new ArrayList<>();
        for (String friend : mProperties.getProperty(account + ".friends", "").split(",")) {
            if (!friend.trim().isEmpty()) {
                friends.add(friend.trim());
            }
        }
        return friends;
    }
}
