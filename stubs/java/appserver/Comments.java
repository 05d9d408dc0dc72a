package appserver;

// Stands in for the app's server scripts on comments, comment notifications and tips.

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Comments {

    /** CommentNotify's kinds. */
    private static final int TIP = 1;
    private static final int COMMENT_OWN_RECIPE = 2;
    private static final int HAS_COMMENTED_RECIPE = 3;

    private Comments() {
    }

    static Object get(AppServer.Request request) {
        List<Store.Comment> comments = new ArrayList<>();
        for (Store.Comment comment : Store.COMMENTS) {
            if (comment.RecipeId.equals(request.get("recipeid"))) {
                comments.add(comment);
            }
        }
        return Store.answer(1, comments.size() + " comments.", "comments", comments);
    }

    /**
     * Adds the comment and tells the recipe's owner and everyone who commented on it before.
     */
    static Object create(AppServer.Request request) {
        Store.User user = Store.user(request, false);
        Store.Recipe recipe = Store.RECIPES.get(String.valueOf(request.get("recipeid")));
        if (user == null || recipe == null) {
            return Store.answer(0, "Unknown user " + request.get("userid") + " or recipe " + request.get("recipeid") + ".");
        }
        Store.Comment comment = new Store.Comment();
        comment.CommentId = Integer.toString(Store.nextId());
        comment.RecipeId = recipe.RecipeId;
        comment.UserId = user.UserId;
        comment.FacebookId = user.FacebookId;
        comment.First_Name = user.First_Name;
        comment.Last_Name = user.Last_Name;
        comment.CommentText = request.get("commenttext");
        comment.CreatedAt = Store.now();
        Set<String> commented = new LinkedHashSet<>();
        for (Store.Comment earlier : Store.COMMENTS) {
            if (earlier.RecipeId.equals(recipe.RecipeId)) {
                commented.add(earlier.UserId);
            }
        }
        Store.COMMENTS.add(comment);
        notify(recipe.UserId, user.UserId, recipe.RecipeId, comment.CommentId, COMMENT_OWN_RECIPE);
        commented.remove(recipe.UserId);
        for (String userid : commented) {
            notify(userid, user.UserId, recipe.RecipeId, comment.CommentId, HAS_COMMENTED_RECIPE);
        }
        return Store.answer(1, "Comment added.");
    }

    private static void notify(String userid, String frienduserid, String recipeid, String commentid, int kind) {
        if (!userid.equals(frienduserid)) {
            Store.CommentNotify notify = new Store.CommentNotify();
            notify.UserId = userid;
            notify.FriendUserId = frienduserid;
            notify.RecipeId = recipeid;
            notify.CommentId = commentid;
            notify.Date = Store.now();
            notify.Tip = kind;
            Store.NOTIFICATIONS.add(notify);
        }
    }

    static Object delete(AppServer.Request request) {
        Store.User user = Store.user(request, true);
        String id = request.get("commentid");
        if (user == null || !Store.COMMENTS.removeIf(comment -> comment.CommentId.equals(id) && comment.UserId.equals(user.UserId))) {
            return Store.answer(0, "User " + request.get("userid") + " has no comment " + id + ".");
        }
        Store.NOTIFICATIONS.removeIf(notify -> id.equals(notify.CommentId));
        return Store.answer(1, "Comment deleted.");
    }

    static Object notifications(AppServer.Request request) {
        Store.User user = Store.user(request, false);
        if (user == null) {
            return Store.refuse(request);
        }
        List<Store.CommentNotify> notifications = new ArrayList<>();
        for (Store.CommentNotify notify : Store.NOTIFICATIONS) {
            if (notify.UserId.equals(user.UserId)) {
                notifications.add(notify);
            }
        }
        return Store.answer(1, notifications.size() + " notifications.", "comments", notifications);
    }

    /**
     * Deletes the user's notifications that match the fields sent: recipeid, tip and frienduserid
     * (delete_comment_notify), or none of them (delete_all_comment_notify).
     */
    static Object deleteNotification(AppServer.Request request) {
        Store.User user = Store.user(request, false);
        if (user == null) {
            return Store.refuse(request);
        }
        String recipeid = request.get("recipeid");
        String tip = request.get("tip");
        String frienduserid = request.get("frienduserid");
        Store.NOTIFICATIONS.removeIf(notify -> notify.UserId.equals(user.UserId)
                && (recipeid == null || recipeid.equals(notify.RecipeId))
                && (tip == null || tip.equals(Integer.toString(notify.Tip)))
                && (frienduserid == null || frienduserid.equals(notify.FriendUserId)));
        return Store.answer(1, "Notifications deleted.");
    }

    /**
     * Tells the friend "friendsuserid" of the recipe that "userid" tips.
     */
    static Object tip(AppServer.Request request) {
        Store.User user = Store.user(request, false);
        Store.User friend = Store.USERS.get(String.valueOf(request.get("friendsuserid")));
        if (friend == null || user == null || !Store.RECIPES.containsKey(String.valueOf(request.get("recipeid")))) {
            return Store.answer(0, "Unknown user or recipe.");
        }
        notify(friend.UserId, user.UserId, request.get("recipeid"), null, TIP);
        return Store.answer(1, "Tip sent.");
    }
}
