package appserver;

// Stands in for the app's server scripts on buy lists (API.java's and DatabaseConnect's).

import java.util.ArrayList;
import java.util.List;

final class BuyLists {

    private BuyLists() {
    }

    /**
     * The user's lists; success 2 when the user has none (MsqlDatabase.getBuyList).
     */
    static Object all(AppServer.Request request) {
        if (Store.user(request, false) == null) {
            return Store.refuse(request);
        }
        List<Store.BuyList> lists = new ArrayList<>();
        for (Store.BuyList list : Store.BUYLISTS.values()) {
            if (list.mUserId.equals(request.get("userid"))) {
                lists.add(list);
            }
        }
        if (lists.isEmpty()) {
            return Store.answer(2, "No lists.");
        }
        return Store.answer(1, lists.size() + " lists.", "list", lists);
    }

    static Object create(AppServer.Request request) {
        Store.User user = Store.user(request, false);
        if (user == null) {
            return Store.refuse(request);
        }
        Store.BuyList list = new Store.BuyList();
        list.ListId = Store.nextId();
        list.mUserId = user.UserId;
        Store.BUYLISTS.put(list.ListId, list);
        return fill(request, list, "List added.");
    }

    /**
     * Writes the form's list over the stored one (update_buylist, update_list) or stores it again
     * under its old id (insert_removed_buylist, insert_removed_list, which name the id "list" and
     * the name "listname[]" in API.java).
     */
    static Object update(AppServer.Request request) {
        Store.User user = Store.user(request, false);
        String id = request.get("listid", "list");
        if (user == null || id == null) {
            return Store.refuse(request);
        }
        Store.BuyList list = Store.BUYLISTS.get(Integer.parseInt(id));
        if (list == null) {
            list = new Store.BuyList();
            list.ListId = Integer.parseInt(id);
            list.mUserId = user.UserId;
            Store.BUYLISTS.put(list.ListId, list);
        }
        else if (!list.mUserId.equals(user.UserId)) {
            return Store.answer(0, "List " + id + " is not the user's.");
        }
        return fill(request, list, "List saved.");
    }

    private static Object fill(AppServer.Request request, Store.BuyList list, String message) {
        list.ListName = request.get("listname", "listname[]");
        list.TimeStamp = request.get("timestamp") != null ? request.get("timestamp") : Store.now();
        list.ListItem.clear();
        List<String> bought = request.all("bought[]");
        for (String text : request.all("itemname[]")) {
            Store.BuyListItem item = new Store.BuyListItem();
            item.ListId = list.ListId;
            item.Position = list.ListItem.size();
            item.ItemText = text;
            item.Bought = item.Position < bought.size() && bought.get(item.Position).equals("1") ? 1 : 0;
            list.ListItem.add(item);
        }
        return Store.answer(1, message, "list", list, "id", list.ListId);
    }

    /**
     * Success when the list is still on the server and was last saved no later than the
     * client's copy (timestamp), so the client's copy is to be sent; otherwise the server's
     * copy wins.
     */
    static Object sync(AppServer.Request request) {
        Store.BuyList list = Store.BUYLISTS.get(request.getInt("listid"));
        String timestamp = request.get("timestamp");
        if (list == null || timestamp == null) {
            return Store.answer(0, "No list " + request.get("listid") + ".");
        }
        if (list.TimeStamp.compareTo(timestamp) > 0) {
            return Store.answer(0, "The server's list is newer.");
        }
        return Store.answer(1, "The client's list is newer.");
    }

    /**
     * Deletes the list "listid" or the lists "listid[]", all the user's, or none.
     */
    static Object delete(AppServer.Request request) {
        if (Store.user(request, true) == null) {
            return Store.refuse(request);
        }
        List<String> ids = new ArrayList<>(request.all("listid[]"));
        if (request.get("listid") != null) {
            ids.add(request.get("listid"));
        }
        for (String id : ids) {
            Store.BuyList list = Store.BUYLISTS.get(Integer.parseInt(id));
            if (list == null || !list.mUserId.equals(request.get("userid"))) {
                return Store.answer(0, "User " + request.get("userid") + " has no list " + id + ".");
            }
        }
        for (String id : ids) {
            Store.BUYLISTS.remove(Integer.parseInt(id));
        }
        return Store.answer(1, ids.size() + " lists deleted.", "listid", ids.isEmpty() ? 0 : Integer.parseInt(ids.get(0)));
    }
}
