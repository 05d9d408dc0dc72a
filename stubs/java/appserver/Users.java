package appserver;

// Stands in for the app's server scripts on users: sign-in, the user's data, friends, settings
// and purchases.

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Users {

    private Users() {
    }

    /**
     * Signs in by the Facebook or Google id (idField), making the user at its first sign-in.
     */
    static Object login(AppServer.Request request, String idField) {
        String id = request.get(idField);
        if (id == null || id.isEmpty()) {
            return Store.answer(0, "No " + idField + " given.");
        }
        Store.User user = Store.user(idField, id);
        String message = "User found.";
        if (user == null) {
            user = Store.newUser();
            if (idField.equals("facebookid")) {
                user.FacebookId = id;
            }
            else {
                user.GoogleId = id;
            }
            user.Email = request.get("email");
            user.First_Name = request.get("firstname");
            user.Last_Name = request.get("lastname");
            user.Language = request.get("lang");
            message = "User created.";
        }
        // LoginActivity.FACEBOOKLOGIN is 1, GOOGLELOGIN 2
        return Store.answer(1, message, "user", user, "logintype", idField.equals("facebookid") ? 1 : 2);
    }

    /**
     * The user that idField names, with its recipes and categories.
     */
    static Object get(AppServer.Request request, String idField) {
        Store.User user = Store.user(idField, request.get(idField));
        if (user == null) {
            return Store.answer(0, "No user with " + idField + " " + request.get(idField) + ".");
        }
        return Store.answer(1, "User found.", "user", user, "recipes", Store.recipesOf(user.UserId),
                "categories", Store.categoriesOf(user.UserId));
    }

    /**
     * The users among the given Facebook ids.
     */
    static Object friends(AppServer.Request request) {
        List<Store.User> friends = new ArrayList<>();
        for (String facebookId : request.all("facebookid[]")) {
            Store.User friend = Store.user("facebookid", facebookId);
            if (friend != null) {
                friends.add(friend);
            }
        }
        return Store.answer(1, friends.size() + " friends use the app.", "users", friends);
    }

    static Object updateStorage(AppServer.Request request) {
        Store.User user = Store.user(request, true);
        if (user == null) {
            return Store.refuse(request);
        }
        user.Storage = request.getInt("recipes");
        return Store.answer(1, "Storage updated.", "user", user);
    }

    static Object updateProfilePic(AppServer.Request request) {
        Store.User user = Store.user(request, true);
        if (user == null) {
            return Store.refuse(request);
        }
        user.ProfilePic = request.get("profilepic");
        return Store.answer(1, "Profile picture updated.");
    }

    static Object updateLanguage(AppServer.Request request) {
        Store.User user = Store.user(request, true);
        if (user == null) {
            return Store.refuse(request);
        }
        user.Language = request.get("lang");
        return Store.answer(1, "Language updated.", "lang", user.Language);
    }

    /**
     * Records the full version that the app's billing reported bought.
     */
    static Object setFullVersion(AppServer.Request request) {
        Store.User user = Store.user(request, true);
        if (user == null) {
            return Store.refuse(request);
        }
        user.FullVersion = 1;
        return Store.answer(1, "Full version set.");
    }

    static Object addPurchase(AppServer.Request request) {
        if (Store.user(request, false) == null) {
            return Store.refuse(request);
        }
        Map<String, String> purchase = new LinkedHashMap<>();
        for (String field : new String[]{"orderId", "productId", "purchaseTime", "purchaseState", "purchaseToken", "userid"}) {
            purchase.put(field, request.get(field));
        }
        Store.PURCHASES.add(purchase);
        return Store.answer(1, "Purchase added.");
    }

    /**
     * Links the Facebook id to the Google user (userid, googleid). One that another user holds is
     * answered with 2, or with confirm taken from that user.
     */
    static Object connectToFacebook(AppServer.Request request, boolean confirm) {
        Store.User user = Store.user(request, false);
        String facebookId = request.get("facebookid");
        if (user == null || user.GoogleId == null || !user.GoogleId.equals(request.get("googleid"))
                || facebookId == null || facebookId.isEmpty()) {
            return Store.answer(0, "Unknown Google user " + request.get("userid") + " or no facebookid.");
        }
        Store.User other = Store.user("facebookid", facebookId);
        if (other != null && other != user) {
            if (!confirm) {
                return Store.answer(2, "The Facebook id belongs to another user.");
            }
            other.FacebookId = null;
        }
        user.FacebookId = facebookId;
        return Store.answer(1, "Facebook connected.");
    }

    static Object registerGcm(AppServer.Request request) {
        Store.User user = Store.user(request, false);
        if (user == null) {
            return Store.refuse(request);
        }
        user.GcmRegId = request.get("regId");
        return Store.answer(1, "Registered.");
    }
}
