package appserver;

// Stands in for the app's server scripts on recipes, their images and categories.

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class Recipes {

    private static final Gson GSON = new Gson();
    /** Newest first: ids are given out in order. */
    private static final Comparator<Store.Recipe> NEWEST =
            Comparator.comparingInt((Store.Recipe recipe) -> Integer.parseInt(recipe.RecipeId)).reversed();

    private Recipes() {
    }

    /**
     * The request's recipe ("recipeid") when the request's user owns it, else null.
     */
    private static Store.Recipe owned(AppServer.Request request, boolean withHashcode) {
        Store.User user = Store.user(request, withHashcode);
        Store.Recipe recipe = Store.RECIPES.get(String.valueOf(request.get("recipeid")));
        return user != null && recipe != null && recipe.UserId.equals(user.UserId) ? recipe : null;
    }

    private static Object notOwned(AppServer.Request request) {
        return Store.answer(0, "User " + request.get("userid") + " has no recipe " + request.get("recipeid") + ".");
    }

    private static Object saved(String message, Store.Recipe recipe) {
        Store.User user = Store.USERS.get(recipe.UserId);
        Store.touch(user);
        return Store.answer(1, message, "recipeid", Integer.parseInt(recipe.RecipeId), "recipe", recipe, "user", user);
    }

    /**
     * A new recipe, or the user's recipe that "recipeid" names, made from the form.
     */
    static Object save(AppServer.Request request) {
        Store.User user = Store.user(request, false);
        if (user == null) {
            return Store.refuse(request);
        }
        Store.Recipe recipe;
        if (request.get("recipeid") != null) {
            recipe = owned(request, false);
            if (recipe == null) {
                return notOwned(request);
            }
        }
        else {
            recipe = new Store.Recipe();
            recipe.RecipeId = Integer.toString(Store.nextId());
            recipe.UserId = user.UserId;
            recipe.CreatedAt = Store.now();
            Store.RECIPES.put(recipe.RecipeId, recipe);
            user.LastNewRecipeId = recipe.RecipeId;
        }
        recipe.CategoryId = request.getInt("categoryid");
        recipe.Title = request.get("title");
        recipe.Portions = request.getInt("portions");
        recipe.Time = request.getInt("time");
        recipe.Description = request.get("description");
        recipe.Public = request.getInt("public");
        recipe.Source = request.get("source");
        recipe.VideoUrl = request.get("videourl");
        recipe.TimeExtra = request.get("timeextra");
        recipe.Ingredients.clear();
        List<String> headers = request.all("ingredientsHeader[]");
        for (String text : request.all("ingredients[]")) {
            int i = recipe.Ingredients.size();
            recipe.Ingredients.add(new Store.Ingredient(text, i < headers.size() && headers.get(i).equals("1") ? 1 : 0));
        }
        recipe.Steps = new ArrayList<>(request.all("steps[]"));
        recipe.Tags = new ArrayList<>(request.all("tags[]"));
        recipe.Calories = request.getInt("calories");
        recipe.Protein = request.getInt("protein");
        recipe.Fat = request.getInt("fat");
        recipe.Carbohydrates = request.getInt("carbohydrates");
        recipe.NutritionExtra = request.get("nutritionextra");
        return saved("Recipe saved.", recipe);
    }

    /**
     * Gives the recipe the uploaded image (upload_image), a copy of the stored image at
     * copyImagePath (upload_image, copy_image), or no image (upload_image with imageChoice 3).
     */
    static Object image(AppServer.Request request) {
        Store.Recipe recipe = owned(request, false);
        if (recipe == null) {
            return notOwned(request);
        }
        byte[] image = request.file("image");
        String copy = request.get("copyImagePath");
        if (image == null && copy != null) {
            image = Store.IMAGES.get(path(copy));
        }
        if (image == null && request.getInt("imageChoice") != 3) {
            return Store.answer(0, "No image given.");
        }
        Store.IMAGES.remove(path(recipe.ImageName));
        if (image == null) {
            recipe.ImageName = "0";
        }
        else {
            String name = String.valueOf(request.get("image"));
            String path = "/images/" + recipe.RecipeId + "_" + Store.nextId()
                    + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg");
            Store.IMAGES.put(path, image);
            recipe.ImageName = request.mBase + path;
        }
        return saved("Image saved.", recipe);
    }

    private static String path(String url) {
        try {
            return URI.create(url).getPath();
        } catch (Exception e) {
            return url;
        }
    }

    static Object delete(AppServer.Request request) {
        Store.Recipe recipe = owned(request, true);
        if (recipe == null) {
            return notOwned(request);
        }
        Store.RECIPES.remove(recipe.RecipeId);
        Store.IMAGES.remove(path(recipe.ImageName));
        Store.COMMENTS.removeIf(comment -> comment.RecipeId.equals(recipe.RecipeId));
        Store.NOTIFICATIONS.removeIf(notify -> notify.RecipeId.equals(recipe.RecipeId));
        Store.User user = Store.USERS.get(recipe.UserId);
        if (recipe.RecipeId.equals(user.LastRecipeId)) {
            user.LastRecipeId = null;
        }
        if (recipe.RecipeId.equals(user.LastNewRecipeId)) {
            List<Store.Recipe> left = Store.recipesOf(user.UserId);
            user.LastNewRecipeId = left.isEmpty() ? null : Collections.min(left, NEWEST).RecipeId;
        }
        Store.touch(user);
        return Store.answer(1, "Recipe deleted.", "user", user);
    }

    static Object get(AppServer.Request request) {
        Store.Recipe recipe = Store.RECIPES.get(String.valueOf(request.get("recipeid")));
        if (recipe == null) {
            return Store.answer(0, "No recipe " + request.get("recipeid") + ".");
        }
        return Store.answer(1, "Recipe found.", "recipe", recipe);
    }

    /**
     * The user's recipes; with public 1 only those the user made public.
     */
    static Object all(AppServer.Request request) {
        if (Store.user(request, false) == null) {
            return Store.refuse(request);
        }
        List<Store.Recipe> recipes = Store.recipesOf(request.get("userid"));
        if ("1".equals(request.get("public"))) {
            recipes.removeIf(recipe -> recipe.Public != 1);
        }
        return Store.answer(1, recipes.size() + " recipes.", "recipes", recipes);
    }

    /**
     * The newest public recipes of the given users, at most limit.
     */
    static Object latest(AppServer.Request request) {
        List<Store.Recipe> recipes = new ArrayList<>();
        for (Store.Recipe recipe : Store.RECIPES.values()) {
            if (recipe.Public == 1 && request.all("userid[]").contains(recipe.UserId)) {
                recipes.add(recipe);
            }
        }
        recipes.sort(NEWEST);
        recipes = recipes.subList(0, Math.min(recipes.size(), Math.max(request.getInt("limit"), 0)));
        return Store.answer(1, recipes.size() + " recipes.", "recipes", recipes);
    }

    /**
     * Other users' public recipes in the given languages (all, when none is given) and the given
     * friends' public recipes in any language, with their authors; sort 2 is random, otherwise
     * newest first; limitDown rows are skipped and limitUp given.
     */
    static Object explore(AppServer.Request request) {
        if (Store.user(request, false) == null) {
            return Store.refuse(request);
        }
        List<String> friends = request.all("friendarray[]");
        List<String> languages = request.all("lang[]");
        List<Store.Recipe> recipes = new ArrayList<>();
        for (Store.Recipe recipe : Store.RECIPES.values()) {
            Store.User author = Store.USERS.get(recipe.UserId);
            if (recipe.Public == 1 && !author.UserId.equals(request.get("userid")) && (friends.contains(author.UserId)
                    || languages.isEmpty() || languages.contains(author.Language))) {
                recipes.add(recipe);
            }
        }
        if ("2".equals(request.get("sort"))) {
            Collections.shuffle(recipes);
        }
        else {
            recipes.sort(NEWEST);
        }
        int from = Math.min(Math.max(request.getInt("limitDown"), 0), recipes.size());
        List<JsonObject> found = new ArrayList<>();
        for (Store.Recipe recipe : recipes.subList(from, Math.min(recipes.size(), from + Math.max(request.getInt("limitUp"), 0)))) {
            Store.User author = Store.USERS.get(recipe.UserId);
            JsonObject explore = GSON.toJsonTree(recipe).getAsJsonObject();
            explore.addProperty("Name", author.First_Name + " " + author.Last_Name);
            explore.addProperty("FacebookId", author.FacebookId);
            explore.addProperty("GoogleId", author.GoogleId);
            explore.addProperty("ProfilePic", author.ProfilePic);
            found.add(explore);
        }
        return Store.answer(1, found.size() + " recipes.", "recipes", found);
    }

    static Object updateLastRecipe(AppServer.Request request) {
        Store.User user = Store.user(request, false);
        if (user == null) {
            return Store.refuse(request);
        }
        user.LastRecipeId = request.get("recipeid");
        return Store.answer(1, "Last recipe updated.");
    }

    static Object updateCategory(AppServer.Request request) {
        Store.Recipe recipe = owned(request, false);
        if (recipe == null) {
            return notOwned(request);
        }
        recipe.CategoryId = request.getInt("categoryid");
        return Store.answer(1, "Category updated.");
    }

    static Object updatePublic(AppServer.Request request) {
        Store.Recipe recipe = owned(request, false);
        if (recipe == null) {
            return notOwned(request);
        }
        recipe.Public = request.getInt("public");
        Store.User user = Store.USERS.get(recipe.UserId);
        Store.touch(user);
        return Store.answer(1, "Public updated.", "lastmodified", user.LastModified);
    }

    static Object updateRating(AppServer.Request request) {
        Store.Recipe recipe = owned(request, false);
        if (recipe == null) {
            return notOwned(request);
        }
        recipe.Rating = Float.parseFloat(request.get("rating"));
        return Store.answer(1, "Rating updated.");
    }

    static Object newCategory(AppServer.Request request) {
        Store.User user = Store.user(request, false);
        if (user == null) {
            return Store.refuse(request);
        }
        Store.Category category = new Store.Category();
        category.CategoryId = Store.nextId();
        category.CategoryName = request.get("categoryname");
        category.UserId = Integer.parseInt(user.UserId);
        Store.CATEGORIES.put(category.CategoryId, category);
        return Store.answer(1, "Category added.", "id", category.CategoryId);
    }

    /**
     * Recipes of the category keep its id, as the app's own database keeps them.
     */
    static Object deleteCategory(AppServer.Request request) {
        Store.User user = Store.user(request, true);
        Store.Category category = Store.CATEGORIES.get(request.getInt("categoryid"));
        if (user == null || category == null || !Integer.toString(category.UserId).equals(user.UserId)) {
            return Store.answer(0, "User " + request.get("userid") + " has no category " + request.get("categoryid") + ".");
        }
        Store.CATEGORIES.remove(category.CategoryId);
        return Store.answer(1, "Category deleted.", "id", category.CategoryId);
    }

    static Object categories(AppServer.Request request) {
        if (Store.user(request, false) == null) {
            return Store.refuse(request);
        }
        return Store.answer(1, "Categories.", "categories", Store.categoriesOf(request.get("userid")));
    }
}
