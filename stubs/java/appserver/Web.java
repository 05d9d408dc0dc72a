package appserver;

// Stands in for the app's server scripts that read recipes from web pages, and for its list of
// the sites it reads.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Web {

    private static final Pattern LD_JSON = Pattern.compile(
            "<script[^>]*application/ld\\+json[^>]*>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern PARAGRAPH = Pattern.compile("<p[\\s>].*?</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private Web() {
    }

    /**
     * The hosts that recipes were read from so far.
     */
    static Object sites(AppServer.Request request) {
        return Store.answer(1, Store.SITES.size() + " sites.", "sites", Store.SITES);
    }

    static Object suggestSite(AppServer.Request request) {
        String site = request.get("site");
        if (site == null || site.trim().isEmpty()) {
            return Store.answer(0, "No site given.");
        }
        Store.SUGGESTED_SITES.add(site.trim());
        return Store.answer(1, "Thanks for the suggestion.");
    }

    /**
     * Reads the page at weburl: a schema.org Recipe in its JSON-LD when it has one, else its
     * title, description, image and paragraphs.
     */
    static Object recipeFromUrl(AppServer.Request request) {
        String url = request.get("weburl");
        String html;
        try {
            html = fetch(url);
        } catch (Exception e) {
            return Store.answer(0, "Could not read " + url + ": " + e);
        }
        Store.Recipe recipe = new Store.Recipe();
        recipe.Source = url;
        recipe.ImageName = null;
        Matcher ldJson = LD_JSON.matcher(html);
        while (ldJson.find() && recipe.Title == null) {
            try {
                JsonObject found = findRecipe(new JsonParser().parse(ldJson.group(1).trim()));
                if (found != null) {
                    readRecipe(found, recipe);
                }
            } catch (RuntimeException ignored) {
                // Not JSON: look on
            }
        }
        if (recipe.Title == null) {
            recipe.Title = first(meta(html, "og:title"), element(html, "h1"), element(html, "title"));
            recipe.Description = first(meta(html, "og:description"), meta(html, "description"));
            recipe.ImageName = meta(html, "og:image");
            Matcher paragraph = PARAGRAPH.matcher(html);
            while (paragraph.find()) {
                String text = text(paragraph.group());
                if (!text.isEmpty()) {
                    recipe.Steps.add(text);
                }
            }
        }
        if (recipe.Title == null || recipe.Title.isEmpty()) {
            return Store.answer(0, "No recipe found at " + url + ".");
        }
        Store.SITES.add(URI.create(url).getHost());
        return Store.answer(1, "Recipe read.", "recipe", recipe);
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        if (connection.getResponseCode() >= 400) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        Matcher charset = Pattern.compile("charset=([\\w-]+)").matcher(String.valueOf(connection.getContentType()));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8);
        }
    }

    /**
     * The object of @type Recipe in a JSON-LD tree (an object, an array or an @graph), or null.
     */
    private static JsonObject findRecipe(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                JsonObject found = findRecipe(item);
                if (found != null) {
                    return found;
                }
            }
        }
        else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("@type") && object.get("@type").toString().contains("\"Recipe\"")) {
                return object;
            }
            if (object.has("@graph")) {
                return findRecipe(object.get("@graph"));
            }
        }
        return null;
    }

    private static void readRecipe(JsonObject found, Store.Recipe recipe) {
        recipe.Title = string(found.get("name"));
        recipe.Description = string(found.get("description"));
        recipe.ImageName = string(found.get("image"));
        recipe.Portions = number(string(found.get("recipeYield")));
        recipe.Time = minutes(string(found.get("totalTime")));
        for (String ingredient : strings(found.get("recipeIngredient"))) {
            recipe.Ingredients.add(new Store.Ingredient(ingredient, 0));
        }
        recipe.Steps.addAll(strings(found.get("recipeInstructions")));
        String keywords = string(found.get("keywords"));
        if (keywords != null) {
            for (String tag : keywords.split(",")) {
                if (!tag.trim().isEmpty()) {
                    recipe.Tags.add(tag.trim());
                }
            }
        }
    }

    /**
     * A JSON-LD value as text: a string, the first of an array, or an object's text, url or name.
     */
    private static String string(JsonElement element) {
        List<String> strings = strings(element);
        return strings.isEmpty() ? null : strings.get(0);
    }

    /**
     * Every text in a JSON-LD value, lists and HowToSections flattened.
     */
    private static List<String> strings(JsonElement element) {
        List<String> strings = new ArrayList<>();
        if (element == null || element.isJsonNull()) {
            return strings;
        }
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                strings.addAll(strings(item));
            }
        }
        else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : new String[]{"itemListElement", "text", "url", "name"}) {
                if (object.has(key)) {
                    return strings(object.get(key));
                }
            }
        }
        else {
            String text = text(element.getAsString());
            if (!text.isEmpty()) {
                strings.add(text);
            }
        }
        return strings;
    }

    private static int number(String text) {
        Matcher number = Pattern.compile("\\d+").matcher(String.valueOf(text));
        return number.find() ? Integer.parseInt(number.group()) : 0;
    }

    /**
     * An ISO 8601 duration ("PT1H30M") in minutes.
     */
    private static int minutes(String duration) {
        Matcher part = Pattern.compile("(\\d+)([HM])").matcher(String.valueOf(duration));
        int minutes = 0;
        while (part.find()) {
            minutes += Integer.parseInt(part.group(1)) * (part.group(2).equals("H") ? 60 : 1);
        }
        return minutes;
    }

    private static String meta(String html, String name) {
        Matcher tag = Pattern.compile("<meta[^>]+(?:property|name)=[\"']" + name + "[\"'][^>]*>",
                Pattern.CASE_INSENSITIVE).matcher(html);
        if (tag.find()) {
            Matcher content = Pattern.compile("content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(tag.group());
            if (content.find()) {
                return text(content.group(1));
            }
        }
        return null;
    }

    private static String element(String html, String name) {
        Matcher element = Pattern.compile("<" + name + "[^>]*>(.*?)</" + name + ">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
        return element.find() ? text(element.group(1)) : null;
    }

    private static String first(String... texts) {
        for (String text : texts) {
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        return null;
    }

    /**
     * HTML as plain text: tags dropped, the common entities read, spaces joined.
     */
    private static String text(String html) {
        String text = html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">");
        Matcher entity = Pattern.compile("&#(\\d+);").matcher(text);
        StringBuffer decoded = new StringBuffer();
        while (entity.find()) {
            entity.appendReplacement(decoded, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(entity.group(1))))));
        }
        entity.appendTail(decoded);
        return decoded.toString().replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }
}
