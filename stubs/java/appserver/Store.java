package appserver;

// Stands in for the app's server database: what the server keeps while it runs, with the JSON
// field names of the app's models (models/object).

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's data. Scripts run one at a time (AppServer locks this class around each), so the
 * collections need no locks of their own; images are read without the lock.
 */
final class Store {

    /** Recipes a new user may keep; the app warns at this many (NewRecipeFragment). */
    static final int STORAGE = 200;

    static final Map<String, User> USERS = new LinkedHashMap<>();
    static final Map<String, Recipe> RECIPES = new LinkedHashMap<>();
    static final Map<Integer, Category> CATEGORIES = new LinkedHashMap<>();
    static final Map<Integer, BuyList> BUYLISTS = new LinkedHashMap<>();
    static final List<Comment> COMMENTS = new ArrayList<>();
    static final List<CommentNotify> NOTIFICATIONS = new ArrayList<>();
    static final List<Map<String, String>> PURCHASES = new ArrayList<>();
    /** Hosts that recipes were read from, and hosts that users suggested. */
    static final TreeSet<String> SITES = new TreeSet<>();
    static final TreeSet<String> SUGGESTED_SITES = new TreeSet<>();
    /** Uploaded images by path ("/images/..."). */
    static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    private static int sLastId;

    private Store() {
    }

    static int nextId() {
        return ++sLastId;
    }

    /**
     * Now in UTC, as the app stamps its buy lists (Utils.getDateTime), which sync_list compares.
     */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * A reply: success code, message, then name and value pairs.
     */
    static Map<String, Object> answer(int success, String message, Object... namesAndValues) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", success);
        answer.put("message", message);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            answer.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return answer;
    }

    /**
     * The user that field ("userid", "facebookid" or "googleid") names, or null.
     */
    static User user(String field, String id) {
        for (User user : USERS.values()) {
            String value = field.equals("facebookid") ? user.FacebookId
                    : field.equals("googleid") ? user.GoogleId : user.UserId;
            if (id != null && id.equals(value)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The request's user ("userid"), or null when unknown or, if withHashcode, when the request's
     * hashcode is not the user's.
     */
    static User user(AppServer.Request request, boolean withHashcode) {
        User user = USERS.get(String.valueOf(request.get("userid")));
        if (user == null || (withHashcode && !user.Hashcode.equals(request.get("hashcode")))) {
            return null;
        }
        return user;
    }

    static Map<String, Object> refuse(AppServer.Request request) {
        return answer(0, "Unknown user " + request.get("userid") + " or wrong hashcode.");
    }

    static User newUser() {
        User user = new User();
        user.UserId = Integer.toString(nextId());
        user.Hashcode = UUID.randomUUID().toString().replace("-", "");
        user.Storage = STORAGE;
        user.LastModified = now();
        USERS.put(user.UserId, user);
        return user;
    }

    static List<Recipe> recipesOf(String userid) {
        List<Recipe> recipes = new ArrayList<>();
        for (Recipe recipe : RECIPES.values()) {
            if (recipe.UserId.equals(userid)) {
                recipes.add(recipe);
            }
        }
        return recipes;
    }

    static List<Category> categoriesOf(String userid) {
        List<Category> categories = new ArrayList<>();
        for (Category category : CATEGORIES.values()) {
            if (Integer.toString(category.UserId).equals(userid)) {
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * Counts the user's recipes again and marks the user changed.
     */
    static void touch(User user) {
        user.NrOfRecipe = recipesOf(user.UserId).size();
        user.LastModified = now();
    }

    static class User {
        String UserId;
        String FacebookId;
        String Email;
        String First_Name;
        String Last_Name;
        int NrOfRecipe;
        String LastRecipeId;
        String LastNewRecipeId;
        String LastModified;
        String Hashcode;
        String GoogleId;
        int FullVersion;
        String ProfilePic;
        int Storage;
        String Language;
        String GcmRegId;
    }

    static class Recipe {
        String RecipeId;
        String Title;
        String UserId;
        int Portions;
        int Time;
        String Description;
        String ImageName = "0";
        String CreatedAt;
        int Public;
        int CategoryId;
        String Source;
        String VideoUrl;
        String TimeExtra;
        float Rating;
        int Calories;
        int Protein;
        int Fat;
        int Carbohydrates;
        String NutritionExtra;
        List<Ingredient> Ingredients = new ArrayList<>();
        List<String> Steps = new ArrayList<>();
        List<String> Tags = new ArrayList<>();
    }

    static class Ingredient {
        String Text;
        int Header;

        Ingredient(String text, int header) {
            Text = text;
            Header = header;
        }
    }

    static class Category {
        int CategoryId;
        String CategoryName;
        int UserId;
    }

    static class BuyList {
        int ListId;
        String ListName;
        List<BuyListItem> ListItem = new ArrayList<>();
        String TimeStamp;
        int Synced = 1;
        transient String mUserId;
    }

    static class BuyListItem {
        int ListId;
        String ItemText;
        int Position;
        int Bought;
    }

    static class Comment {
        String CommentId;
        String RecipeId;
        String UserId;
        String FacebookId;
        String CommentText;
        String First_Name;
        String Last_Name;
        String CreatedAt;
    }

    static class CommentNotify {
        String CommentId;
        String RecipeId;
        String UserId;
        String FriendUserId;
        String Date;
        int Tip;
    }
}
