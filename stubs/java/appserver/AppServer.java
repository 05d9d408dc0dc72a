package appserver;

// Stands in for the app's own server (the PHP scripts that network/API.java and
// database/DatabaseConnect call): a plain HTTP server that keeps what it is sent in memory.

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers at its root what the app calls under its server address (the system property
 * myrecipes.server): DatabaseConnect's scripts there, API.java's under "api/", and the uploaded
 * images under "images/". Start it with
 * {@code mvn -q compile exec:java -Dexec.mainClass=appserver.AppServer [-Dappserver.port=8080]}.
 */
public class AppServer {

    /**
     * One script: the reply to send (made JSON) for the request's fields.
     */
    interface Script {
        Object answer(Request request) throws Exception;
    }

    private static final Map<String, Script> SCRIPTS = new HashMap<>();
    private static final Gson GSON = new Gson();
    private static HttpServer sServer;

    static {
        // Users, sign-in and settings
        SCRIPTS.put("/api/v2/check_login_facebook.php", r -> Users.login(r, "facebookid"));
        SCRIPTS.put("/api/v2/check_login_google.php", r -> Users.login(r, "googleid"));
        SCRIPTS.put("/api/v2/get_user_facebookid.php", r -> Users.get(r, "facebookid"));
        SCRIPTS.put("/api/v2/get_user_googleid.php", r -> Users.get(r, "googleid"));
        SCRIPTS.put("/api/v2/get_user_userid.php", r -> Users.get(r, "userid"));
        SCRIPTS.put("/api/v3/update.php", r -> Users.get(r, "userid"));
        SCRIPTS.put("/api/v1/get_friends.php", Users::friends);
        SCRIPTS.put("/api/v2/update_storage.php", Users::updateStorage);
        SCRIPTS.put("/api/v1/update_profilepic.php", Users::updateProfilePic);
        SCRIPTS.put("/api/v1/update_lang.php", Users::updateLanguage);
        SCRIPTS.put("/api/v2/set_fullversion.php", Users::setFullVersion);
        SCRIPTS.put("/api/v1/add_purchase.php", Users::addPurchase);
        SCRIPTS.put("/api/v1/register_gcm.php", Users::registerGcm);
        SCRIPTS.put("/connect_to_facebook.php", r -> Users.connectToFacebook(r, false));
        SCRIPTS.put("/connect_to_facebook_confirm.php", r -> Users.connectToFacebook(r, true));
        // Recipes and categories
        SCRIPTS.put("/api/v3/new_recipe.php", Recipes::save);
        SCRIPTS.put("/api/v2/upload_image.php", Recipes::image);
        SCRIPTS.put("/api/v1/copy_image.php", Recipes::image);
        SCRIPTS.put("/api/v2/delete_recipe.php", Recipes::delete);
        SCRIPTS.put("/api/v3/get_recipe.php", Recipes::get);
        SCRIPTS.put("/get_recipe_v3.php", Recipes::get);
        SCRIPTS.put("/api/v3/get_all_recipes.php", Recipes::all);
        SCRIPTS.put("/api/v3/get_all_recipes_public.php", Recipes::all);
        SCRIPTS.put("/api/v1/get_friend_latest_recipes.php", Recipes::latest);
        SCRIPTS.put("/api/v3/get_explore_recipes.php", Recipes::explore);
        SCRIPTS.put("/api/v1/update_last_recipe.php", Recipes::updateLastRecipe);
        SCRIPTS.put("/api/v1/update_categoryid.php", Recipes::updateCategory);
        SCRIPTS.put("/api/v1/update_public.php", Recipes::updatePublic);
        SCRIPTS.put("/api/v1/update_rating.php", Recipes::updateRating);
        SCRIPTS.put("/api/v1/new_category.php", Recipes::newCategory);
        SCRIPTS.put("/api/v1/delete_category.php", Recipes::deleteCategory);
        SCRIPTS.put("/api/v1/get_categories.php", Recipes::categories);
        // Buy lists
        SCRIPTS.put("/api/v1/get_all_list.php", BuyLists::all);
        SCRIPTS.put("/get_all_list_v2.php", BuyLists::all);
        SCRIPTS.put("/api/v1/new_buylist.php", BuyLists::create);
        SCRIPTS.put("/new_list_v2.php", BuyLists::create);
        SCRIPTS.put("/api/v1/update_buylist.php", BuyLists::update);
        SCRIPTS.put("/update_list_v2.php", BuyLists::update);
        SCRIPTS.put("/api/v1/insert_removed_buylist.php", BuyLists::update);
        SCRIPTS.put("/insert_removed_list_v2.php", BuyLists::update);
        SCRIPTS.put("/api/v1/sync_buylist.php", BuyLists::sync);
        SCRIPTS.put("/sync_list.php", BuyLists::sync);
        SCRIPTS.put("/api/v1/delete_buylist.php", BuyLists::delete);
        SCRIPTS.put("/delete_list.php", BuyLists::delete);
        SCRIPTS.put("/api/v1/delete_multiple_buylist.php", BuyLists::delete);
        SCRIPTS.put("/delete_multiple_list.php", BuyLists::delete);
        // Comments, their notifications and tips
        SCRIPTS.put("/api/v1/get_comments.php", Comments::get);
        SCRIPTS.put("/api/v1/new_comment.php", Comments::create);
        SCRIPTS.put("/api/v1/delete_comment.php", Comments::delete);
        SCRIPTS.put("/api/v1/get_comment_notify.php", Comments::notifications);
        SCRIPTS.put("/api/v1/delete_comment_notify.php", Comments::deleteNotification);
        SCRIPTS.put("/api/v1/delete_all_comment_notify.php", Comments::deleteNotification);
        SCRIPTS.put("/api/v1/tip_friend.php", Comments::tip);
        // Recipes read from the web
        SCRIPTS.put("/get_recipe/get_recipe_from_url.php", Web::recipeFromUrl);
        SCRIPTS.put("/api/v1/get_sites.php", Web::sites);
        SCRIPTS.put("/api/v1/suggest_site.php", Web::suggestSite);
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.getInteger("appserver.port", 8080));
        System.out.println("MyRecipes server at http://127.0.0.1:" + port + "/");
    }

    /**
     * Starts the server on 127.0.0.1 and gives its port (0 takes a free one).
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sServer.createContext("/", AppServer::handle);
        sServer.setExecutor(Executors.newCachedThreadPool());
        sServer.start();
        return sServer.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().normalize().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Script script = SCRIPTS.get(path);
            byte[] image = Store.IMAGES.get(path);
            if (image != null && exchange.getRequestMethod().equals("GET")) {
                out = image;
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
            }
            else if (script != null && exchange.getRequestMethod().equals("POST")) {
                Request request = new Request("http://" + exchange.getRequestHeaders().getFirst("Host"),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body);
                synchronized (Store.class) {
                    out = GSON.toJson(script.answer(request)).getBytes(StandardCharsets.UTF_8);
                }
            }
            else {
                status = 404;
                out = GSON.toJson(Store.answer(0, "No such script: " + path)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(Store.answer(0, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /**
     * A posted form: url-encoded or multipart, a repeated field ("name[]") keeping its order.
     */
    static final class Request {

        private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

        /** "http://host:port", as the client reached the server. */
        final String mBase;
        private final Map<String, List<String>> mFields = new HashMap<>();
        private final Map<String, byte[]> mFiles = new HashMap<>();

        Request(String base, String contentType, byte[] body) {
            mBase = base;
            if (contentType != null && contentType.startsWith("multipart/")) {
                readMultipart(("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))
                        .getBytes(StandardCharsets.ISO_8859_1), body);
            }
            else {
                for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                    int equals = pair.indexOf('=');
                    if (equals >= 0) {
                        add(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                    }
                }
            }
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }

        private void add(String name, String value) {
            mFields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        /**
         * Each part runs from after its boundary line to the CRLF before the next boundary.
         */
        private void readMultipart(byte[] boundary, byte[] body) {
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersStart = start + boundary.length + 2;
                int next = indexOf(body, boundary, headersStart);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                Matcher name = NAME.matcher(headers);
                if (name.find()) {
                    Matcher filename = FILENAME.matcher(headers);
                    if (filename.find()) {
                        mFiles.put(name.group(1), content);
                        add(name.group(1), filename.group(1));
                    }
                    else {
                        add(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                start = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /**
         * The field's (first) value, or null when it was not sent.
         */
        String get(String name) {
            List<String> values = mFields.get(name);
            return values == null ? null : values.get(0);
        }

        /**
         * The first of the names that was sent.
         */
        String get(String name, String other) {
            return get(name) != null ? get(name) : get(other);
        }

        /**
         * A repeated field's values in the order sent; none when it was not sent.
         */
        List<String> all(String name) {
            return mFields.getOrDefault(name, new ArrayList<>());
        }

        int getInt(String name) {
            try {
                return (int) Double.parseDouble(get(name));
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * An uploaded file part, or null.
         */
        byte[] file(String name) {
            return mFiles.get(name);
        }
    }
}
