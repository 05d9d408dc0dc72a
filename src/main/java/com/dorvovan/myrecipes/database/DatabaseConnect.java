/*
 * Wraps the app's server endpoints in one method per call. Each method collects its arguments into
 * an ordered list of Apache NameValuePair entries and passes that list, with a fixed endpoint URL,
 * to a single JSONParser, returning whatever JSONObject the parser gives back. Endpoint URLs are
 * static strings, each built once by appending a script path to a base URL read from the
 * myrecipes.server system property or its default. Array arguments become repeated entries sharing
 * a name that ends in [], so one request can carry many ingredients, steps, users, list ids or
 * languages. The class holds no state besides the parser, so its methods have no required call
 * order.
 */
package com.dorvovan.myrecipes.database;

import com.dorvovan.myrecipes.models.object.BuyList;
import com.dorvovan.myrecipes.models.object.BuyListItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Every public method follows the same pattern: a new list of name/value pairs, then one call to
 * the shared parser with a fixed endpoint. Only the pair names, their order and how arrays are
 * expanded differ between methods.
 */
public class DatabaseConnect {

    /**
     * Read from the system property once, when the class initializes; setting the property later
     * has no effect. The field is public and not final, but reassigning it later leaves the
     * endpoint strings below unchanged, because each one was concatenated from the value this
     * field held at initialization. It must stay declared before them, since their initializers
     * read it.
     */
    public static String mUrl = System.getProperty("myrecipes.server", "http://appserver.example/php/android/");
    /**
     * Each endpoint is the base URL followed by a relative script path. The default base already
     * ends with a slash, so these paths must not start with one, or the URL would contain a double
     * slash.
     */
    private static String mGetUserByFacebookId = mUrl + "get_user_by_facebookid_v3.php";
    private static String mNewUser = mUrl + "new_user_v3.php";
    private static String mNewRecipe = mUrl + "new_recipe_v3.php";
    private static String mGetUserByUserId = mUrl + "get_user_userid_v3.php";
    private static String mUpdateRecipeImage = mUrl + "update_recipe_image.php";
    /**
     * Some endpoints are public so code outside this class can read them directly. They are still
     * fixed when the class initializes, like the private ones.
     */
    public static String mGetAllRecipes = mUrl + "get_all_recipes_v3.php";
    private static String mGetRecipe = mUrl + "get_recipe_v3.php";
    private static String mDeleteRecipe = mUrl + "delete_recipe.php";
    private static String mUpdateRecipe = mUrl + "update_recipe_v3.php";
    private static String mUpdateLastNewRecipeId = mUrl + "update_last_new_recipe.php";
    public static String mUpdateLastRecipe = mUrl + "update_last_recipe.php";
    private static String mUploadImage = mUrl + "upload_image.php";
    private static String mDeleteImage = mUrl + "delete_image.php";
    private static String mGetFriends = mUrl + "get_friends_v2.php";
    private static String mGetAllRecipesWithPublic = mUrl + "get_all_recipes_with_public_v3.php";
    public static String mGetComments = mUrl + "get_comments.php";
    /**
     * Two methods share this endpoint: newComments and newCommentNotify. The second sends an extra
     * frienduserid pair.
     */
    private static String mNewComment = mUrl + "new_comment_v3.php";
    private static String mDeleteComment = mUrl + "delete_comment.php";
    private static String mCopyImage = mUrl + "copy_image.php";
    private static String mLastestFriendRecipe = mUrl + "get_all_friend_lastest_recipes_v3.php";
    private static String mGetCatgories = mUrl + "get_categories_v2.php";
    private static String mDeleteCategory = mUrl + "delete_category.php";
    private static String mNewCategory = mUrl + "new_category_v2.php";
    private static String mGetSites = mUrl + "get_sites_v2.php";
    /**
     * Unlike the other scripts, this one sits in a subdirectory below the base URL.
     */
    private static String mRetrieveRecipeFromURL = mUrl + "get_recipe/get_recipe_from_url.php";
    public static String mGetCommentNotify = mUrl + "get_comment_notify_v2.php";
    private static String mDeleteCommentNotify = mUrl + "delete_comment_notify_v2.php";
    private static String mDeleteAllCommentNotify = mUrl + "delete_all_comment_notify.php";
    private static String mTipFriend = mUrl + "tip_friend_v2.php";
    private static String mGetAllBuyList = mUrl + "get_all_list_v2.php";
    private static String mNewList = mUrl + "new_list_v2.php";
    private static String mDeleteList = mUrl + "delete_list.php";
    private static String mUpdateList = mUrl + "update_list_v2.php";
    private static String mDeleteMultiList = mUrl + "delete_multiple_list.php";
    private static String mInsertRemovedBuyList = mUrl + "insert_removed_list_v2.php";
    private static String mGetUserByGoogleId = mUrl + "get_user_googleid_v3.php";
    private static String mNewUserByGoogleId = mUrl + "new_user_googleId_v3.php";
    private static String mConnectToFacebook = mUrl + "connect_to_facebook.php";
    private static String mConnectToFacebookConfirm = mUrl + "connect_to_facebook_confirm.php";
    private static String mSuggestSite = mUrl + "suggest_site.php";
    private static String mSyncList = mUrl + "sync_list.php";
    public static String mUpdateCategoryId = mUrl + "updateCategoryId.php";
    private static String mSetFullVersion = mUrl + "setFullVersion.php";
    public static String mUpdatePublic = mUrl + "update_public.php";
    private static String mRegisterGcm = mUrl + "register_gcm.php";
    /**
     * Shared by getExploreRecipes and getExploreRecipesWithFriends. Only the second adds
     * friendarray[] entries to the request.
     */
    private static String mExploreRecipes = mUrl + "get_all_recipes_random_v2.php";
    private static String mUpdateLang = mUrl + "update_lang.php";
    private static String mProfilePic = mUrl + "update_profilepic_v2.php";
    public static String mUpdateRating = mUrl + "update_rating.php";
    public static String mGetHashTags = mUrl + "get_hashtags.php";
    public static String mGetHashTag = mUrl + "get_hashtag.php";

    /**
     * One parser per DatabaseConnect instance, created in the constructor. Every request method on
     * the instance goes through it.
     */
    private JSONParser mJSONParser;

    public DatabaseConnect() {
        // Created here so that every method can use the field without a null check.
        mJSONParser = new JSONParser();
    }

    /**
     * Looks up a user by Facebook id. The id is sent as a single pair named facebookid.
     */
    public JSONObject getUserByFacebookId(String facebookid) {

        // ArrayList keeps insertion order, so pairs reach the parser in the order they are added
        // below.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("facebookid", facebookid));

        return mJSONParser.getJSONFromUrl(mGetUserByFacebookId, params);
    }

    /**
     * Same lookup as the Facebook version, keyed by a googleid pair instead.
     */
    public JSONObject getUserByGoogleId(String googleid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("googleid", googleid));

        return mJSONParser.getJSONFromUrl(mGetUserByGoogleId, params);
    }

    /**
     * Looks up a user by the app's own user id. The id is sent unchanged as a string.
     */
    public JSONObject getUserByUserId(String userid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mGetUserByUserId, params);
    }

    /**
     * Sends five pairs in a fixed order: facebookid, email, firstname, lastname, lang. A null
     * argument is placed in its pair as null; what happens to it afterwards depends on the parser.
     */
    public JSONObject newUser(
            String facebookId,
            String email,
            String firstname,
            String lastName,
            String lang) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("facebookid", facebookId));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("firstname", firstname));
        params.add(new BasicNameValuePair("lastname", lastName));
        params.add(new BasicNameValuePair("lang", lang));

        return mJSONParser.getJSONFromUrl(mNewUser, params);
    }

    /**
     * Identical to newUser except that the first pair is googleid and the request goes to the
     * Google registration endpoint.
     */
    public JSONObject newUserByGoogleId(
            String googleid,
            String email,
            String firstname,
            String lastName,
            String lang) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("googleid", googleid));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("firstname", firstname));
        params.add(new BasicNameValuePair("lastname", lastName));
        params.add(new BasicNameValuePair("lang", lang));

        return mJSONParser.getJSONFromUrl(mNewUserByGoogleId, params);
    }

    /**
     * Builds a recipe creation request. The three arrays must be non-null, because their length is
     * read directly and a null array throws a NullPointerException before any request is made.
     * Scalar fields come first, then the array entries, then the remaining scalars.
     */
    public JSONObject newRecipe (
            String userId,
            String title,
            String portions,
            String time,
            String description,
            String[] ingridense,
            String[] ingredientsHeader,
            String[] steps,
            int ifpublic,
            String categoryid,
            String source,
            String videoUrl,
            String timeExtra) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userId));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("portions", portions));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("description", description));
        // The flag is sent as decimal text: 1 becomes "1" and 0 becomes "0". No range check is
        // made, so any int is passed through.
        params.add(new BasicNameValuePair("public", Integer.toString(ifpublic)));

        // For an empty array this adds no pairs, so the request simply has no ingredients[]
        // entries. The length check gives the same result as running the loop over zero elements.
        if(ingridense.length > 0) {
            for(String ingre : ingridense) {
                // Each element becomes its own pair under the same name. For example, {"2 eggs",
                // "1 cup flour"} gives ingredients[]=2 eggs and ingredients[]=1 cup flour, in
                // array order, so a server that reads name[] fields as arrays gets them back in
                // that order.
                params.add(new BasicNameValuePair("ingredients[]", ingre));
            }
        }

        if(ingredientsHeader.length > 0) {
            for(String ingre : ingredientsHeader) {
                params.add(new BasicNameValuePair("ingredientsHeader[]", ingre));
            }
        }

        // Steps are expanded the same way as ingredients. The position in the array is the only
        // ordering information sent.
        if(steps.length > 0) {
            for(String step : steps) {
                params.add(new BasicNameValuePair("steps[]", step));
            }
        }

        // These four pairs go after the arrays. Because pairs are addressed by name, this position
        // has no meaning for scalar fields.
        params.add(new BasicNameValuePair("categoryid", categoryid));
        params.add(new BasicNameValuePair("source", source));
        params.add(new BasicNameValuePair("videourl", videoUrl));
        params.add(new BasicNameValuePair("timeextra", timeExtra));

        return mJSONParser.getJSONFromUrl(mNewRecipe, params);
    }

    /**
     * Takes the same inputs as newRecipe plus recipeid to pick which recipe to change. The same
     * non-null requirement applies to the three arrays.
     */
    public JSONObject updateRecipe (
            String userId,
            String title,
            String portions,
            String time,
            String description,
            String[] ingridense,
            String[] ingredientsHeader,
            String[] steps,
            String recipeid,
            int ifpublic,
            String categoryid,
            String source,
            String videoUrl,
            String timeExtra) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userId));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("portions", portions));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("description", description));
        params.add(new BasicNameValuePair("recipeid", recipeid));
        // Encoded the same way as in newRecipe, for example 1 becomes "1".
        params.add(new BasicNameValuePair("public", Integer.toString(ifpublic)));

        // Each list is sent in full on every update, so an empty array sends no entries for that
        // list.
        if(ingridense.length > 0) {
            for(String ingre : ingridense) {
                params.add(new BasicNameValuePair("ingredients[]", ingre));
            }
        }

        if(ingredientsHeader.length > 0) {
            for(String ingre : ingredientsHeader) {
                params.add(new BasicNameValuePair("ingredientsHeader[]", ingre));
            }
        }

        if(steps.length > 0) {
            for(String step : steps) {
                params.add(new BasicNameValuePair("steps[]", step));
            }
        }

        params.add(new BasicNameValuePair("categoryid", categoryid));
        params.add(new BasicNameValuePair("source", source));
        // timeextra is added before videourl here, the reverse of newRecipe. Since the pairs are
        // named, this order does not change their meaning.
        params.add(new BasicNameValuePair("timeextra", timeExtra));
        params.add(new BasicNameValuePair("videourl", videoUrl));

        return mJSONParser.getJSONFromUrl(mUpdateRecipe, params);
    }

    /**
     * Sends only the recipe id and the image value. Nothing else about the recipe is included.
     */
    public JSONObject updateRecipeImage(String recipeid, String image) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recipeid", recipeid));
        params.add(new BasicNameValuePair("image", image));

        return mJSONParser.getJSONFromUrl(mUpdateRecipeImage, params);
    }

    /**
     * Fetches one recipe by id with a single recipeid pair.
     */
    public JSONObject getRecipe(String recipeid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recipeid", recipeid));

        return mJSONParser.getJSONFromUrl(mGetRecipe, params);
    }

    /**
     * Requests all recipes for one user. It uses a public endpoint field, but still goes through
     * this instance's parser.
     */
    public JSONObject getAllRecipes(String userid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mGetAllRecipes, params);
    }

    /**
     * Adds the public flag as decimal text next to the user id, for example 0 becomes "0".
     */
    public JSONObject getAllRecipesWithPublic(String userid, int ispublic) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("public", Integer.toString(ispublic)));

        return mJSONParser.getJSONFromUrl(mGetAllRecipesWithPublic, params);
    }

    /**
     * The userid array must be non-null. An empty array sends only the public and limit pairs.
     */
    public  JSONObject getAllLastestFriendRecipe(String[] userid, int ispublic, int limit) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(userid.length > 0) {
            for(String user : userid) {
                // Each user id becomes its own userid[] pair, kept in array order.
                params.add(new BasicNameValuePair("userid[]", user));
            }
        }
        params.add(new BasicNameValuePair("public", Integer.toString(ispublic)));
        // The limit is sent as plain decimal text with no bounds check. Zero or negative values
        // are passed unchanged.
        params.add(new BasicNameValuePair("limit", Integer.toString(limit)));

        return mJSONParser.getJSONFromUrl(mLastestFriendRecipe, params);
    }

    /**
     * Sends recipeid, userid and hashcode together. The hashcode comes from the caller and is
     * passed through untouched.
     */
    public JSONObject deleteRecipe(String recipeid, String userid, String hashcode) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recipeid", recipeid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("hashcode", hashcode));

        return mJSONParser.getJSONFromUrl(mDeleteRecipe, params);
    }

    /**
     * Sends only the user id. No recipe id is given, unlike updateLastRecipeId below.
     */
    public JSONObject updateLastNewRecipeId(String userid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mUpdateLastNewRecipeId, params);
    }

    /**
     * Sends the user id and recipe id to the public last-recipe endpoint.
     */
    public JSONObject updateLastRecipeId(String userid, String recipeid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("recipeid", recipeid));

        return mJSONParser.getJSONFromUrl(mUpdateLastRecipe, params);
    }

    /**
     * The pair names differ from the parameter names: filename goes out as fileName and
     * oldfilename as lastFileName. Callers must match these server-side names, not the Java
     * parameter names.
     */
    public JSONObject uploadImage(String filename, String image, String path, String oldfilename) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fileName", filename));
        params.add(new BasicNameValuePair("image", image));
        params.add(new BasicNameValuePair("path", path));
        params.add(new BasicNameValuePair("lastFileName", oldfilename));

        return mJSONParser.getJSONFromUrl(mUploadImage, params);
    }

    /**
     * The userid argument is sent under the pair name usermap, not userid.
     */
    public JSONObject copyImage(String filename, String userid, String filepath) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("filename", filename));
        params.add(new BasicNameValuePair("usermap", userid));
        params.add(new BasicNameValuePair("filepath", filepath));

        return mJSONParser.getJSONFromUrl(mCopyImage, params);
    }

    /**
     * The filename pair carries the whole value the caller passes, including any path part.
     */
    public JSONObject deleteImage(String filenameAndPath) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("filename", filenameAndPath));

        return mJSONParser.getJSONFromUrl(mDeleteImage, params);
    }

    /**
     * The array must be non-null. An empty array produces a request with no pairs at all.
     */
    public JSONObject getFriends(String[] facebookid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        if(facebookid.length > 0) {
            for(String facebook : facebookid) {
                // One facebookid[] pair per id, in array order.
                params.add(new BasicNameValuePair("facebookid[]", facebook));
            }
        }

        return mJSONParser.getJSONFromUrl(mGetFriends, params);
    }

    /**
     * Fetches the comments for a single recipe.
     */
    public JSONObject getComments(String recipeid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recipeid", recipeid));

        return mJSONParser.getJSONFromUrl(mGetComments, params);
    }

    /**
     * Sends commentid, userid and hashcode. The server receives them in that order.
     */
    public JSONObject deleteComment(String commentid, String userid, String hashcode) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("commentid", commentid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("hashcode", hashcode));

        return mJSONParser.getJSONFromUrl(mDeleteComment, params);
    }

    // NOTIFY
    public JSONObject newComments(String recipeid, String userid, String commenttext) {

        // Sends recipeid, userid and commenttext to the comment endpoint. No friend id is
        // included.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recipeid", recipeid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("commenttext", commenttext));

        return mJSONParser.getJSONFromUrl(mNewComment, params);
    }

    /**
     * Sends the same three pairs as newComments plus frienduserid, to the same endpoint.
     */
    public  JSONObject newCommentNotify(String recipeid, String userid, String commenttext, String frienduserid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recipeid", recipeid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("commenttext", commenttext));
        params.add(new BasicNameValuePair("frienduserid", frienduserid));

        return mJSONParser.getJSONFromUrl(mNewComment, params);
    }

    /**
     * Sends recipeid, userid and frienduserid to the tip endpoint. No comment text is included.
     */
    public  JSONObject tipFriend(String recipeid, String userid, String frienduserid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recipeid", recipeid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("frienduserid", frienduserid));

        return mJSONParser.getJSONFromUrl(mTipFriend, params);
    }

    /**
     * The int tip is sent as decimal text, for example 1 becomes "1". This overload sends no
     * frienduserid pair.
     */
    public  JSONObject deleteCommentNotify(String recipeid, String userid, int tip) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recipeid", recipeid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("tip", Integer.toString(tip)));

        return mJSONParser.getJSONFromUrl(mDeleteCommentNotify, params);
    }

    /**
     * Adds frienduserid to the request of the three-argument overload. Both overloads hit the same
     * endpoint, so which one is called decides whether that pair is present.
     */
    public  JSONObject deleteCommentNotify(String recipeid, String userid, int tip, String frienduserid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recipeid", recipeid));
        params.add(new BasicNameValuePair("frienduserid", frienduserid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("tip", Integer.toString(tip)));

        return mJSONParser.getJSONFromUrl(mDeleteCommentNotify, params);
    }

    /**
     * Sends only the user id. Which notifications it affects is decided by the server.
     */
    public  JSONObject deleteAllCommentNotify(String userid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mDeleteAllCommentNotify, params);
    }

    /**
     * Fetches notifications for a single user through the public notify endpoint.
     */
    public  JSONObject getCommentNotify(String userid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mGetCommentNotify, params);
    }

    /**
     * Fetches the categories for one user id.
     */
    public JSONObject getCategories(String userid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mGetCatgories, params);
    }

    /**
     * Sends the owning user id and the new category's name.
     */
    public JSONObject newCategory(String userid, String categoryname) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("categoryname", categoryname));

        return mJSONParser.getJSONFromUrl(mNewCategory, params);
    }

    /**
     * Sends userid, categoryid and hashcode to the delete-category endpoint.
     */
    public JSONObject deleteCategory(String userid, String categoryid, String hashcode) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("categoryid", categoryid));
        params.add(new BasicNameValuePair("hashcode", hashcode));

        return mJSONParser.getJSONFromUrl(mDeleteCategory, params);
    }

    /**
     * The page address is sent under the pair name weburl. The server fetches and reads the page;
     * this method only forwards the address.
     */
    public JSONObject getRecipeFromURL(String url) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("weburl", url));

        return mJSONParser.getJSONFromUrl(mRetrieveRecipeFromURL, params);
    }

    /**
     * Takes no arguments. It sends an empty parameter list.
     */
    public JSONObject getSites() {

        // Left empty on purpose. getJSONFromUrl always receives a list, never null.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        return mJSONParser.getJSONFromUrl(mGetSites, params);
    }

    /**
     * Fetches every buy list for one user.
     */
    public JSONObject getBuyList(String userid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mGetAllBuyList, params);
    }

    /**
     * Sends the list name first, then the owner's user id.
     */
    public JSONObject newBuyList(String listname, String userid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("listname", listname));
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mNewList, params);
    }

    /**
     * Sends a whole BuyList: its name, id, timestamp and items. The list id is an int converted to
     * decimal text, for example 42 becomes "42".
     */
    public JSONObject insertRemovedBuyList(String userid, BuyList buyList) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("listname", buyList.getListName()));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("listid", Integer.toString(buyList.getListId())));
        params.add(new BasicNameValuePair("timestamp", buyList.getTimeStamp()));

        // A null item list sends only the four list fields. An empty item list has the same
        // effect.
        if(buyList.getBuyListItem() != null) {
            for(BuyListItem item : buyList.getBuyListItem()) {
                // Name and bought flag are added in turn for each item, so the i-th itemname[]
                // pairs with the i-th bought[]. For example, milk bought 1 and eggs bought 0 give
                // itemname[]=milk, bought[]=1, itemname[]=eggs, bought[]=0.
                params.add(new BasicNameValuePair("itemname[]", item.getItemText()));
                params.add(new BasicNameValuePair("bought[]", Integer.toString(item.getBought())));
            }
        }

        return mJSONParser.getJSONFromUrl(mInsertRemovedBuyList, params);
    }

    /**
     * Deletes one list. Unlike the BuyList-based methods, the list id is passed in as a string.
     */
    public JSONObject deleteBuyList(String listid, String userid, String hashcode) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("listid", listid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("hashcode", hashcode));

        return mJSONParser.getJSONFromUrl(mDeleteList, params);
    }

    /**
     * There is no length or null check here. A null array throws before any request is made, and
     * an empty array sends only userid and hashcode.
     */
    public JSONObject deleteMutilpleBuyList(String[] listid, String userid, String hashcode) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for(String list : listid) {
            // One listid[] pair per id, added before the user id and hashcode.
            params.add(new BasicNameValuePair("listid[]", list));
        }
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("hashcode", hashcode));

        return mJSONParser.getJSONFromUrl(mDeleteMultiList, params);
    }

    /**
     * Builds the same pairs as insertRemovedBuyList, with listid first, and sends them to the
     * update endpoint. Items are interleaved by name and bought flag in the same way.
     */
    public JSONObject updatelist(String userid, BuyList buyList) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("listid", Integer.toString(buyList.getListId())));
        params.add(new BasicNameValuePair("listname", buyList.getListName()));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("timestamp", buyList.getTimeStamp()));

        // Null and empty item lists are handled the same way as in insertRemovedBuyList: no item
        // pairs are added.
        if(buyList.getBuyListItem() != null) {
            for(BuyListItem item : buyList.getBuyListItem()) {
                params.add(new BasicNameValuePair("itemname[]", item.getItemText()));
                params.add(new BasicNameValuePair("bought[]", Integer.toString(item.getBought())));
            }
        }

        return mJSONParser.getJSONFromUrl(mUpdateList, params);
    }

    /**
     * The list id is an int sent as decimal text. The timestamp string is passed through
     * unchanged.
     */
    public JSONObject syncList(int listid, String timestamp) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("listid", Integer.toString(listid)));
        params.add(new BasicNameValuePair("timestamp", timestamp));

        return mJSONParser.getJSONFromUrl(mSyncList, params);
    }

    /**
     * Sends facebookid, googleid and userid together in one request.
     */
    public JSONObject connectToFacebook(String facebookid, String googleid, String userid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("facebookid", facebookid));
        params.add(new BasicNameValuePair("googleid", googleid));
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mConnectToFacebook, params);
    }

    /**
     * Sends the same three pairs as connectToFacebook, but to the separate confirm endpoint.
     */
    public JSONObject connectToFacebookConfirm(String facebookid, String googleid, String userid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("facebookid", facebookid));
        params.add(new BasicNameValuePair("googleid", googleid));
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mConnectToFacebookConfirm, params);
    }

    /**
     * Sends a single site pair with the caller's value.
     */
    public JSONObject suggestSite(String site) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("site", site));

        return mJSONParser.getJSONFromUrl(mSuggestSite, params);
    }

    /**
     * Sends recipeid, categoryid and userid to the public category-id endpoint.
     */
    public JSONObject updateCategoryId(String recipeid, String categoryid, String userid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recipeid", recipeid));
        params.add(new BasicNameValuePair("categoryid", categoryid));
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mUpdateCategoryId, params);
    }

    /**
     * The hashcode pair is added before userid. Because the pairs are named, this order does not
     * affect their meaning.
     */
    public JSONObject setFullVersion(String userid, String hashcode) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("hashcode", hashcode));
        params.add(new BasicNameValuePair("userid", userid));

        return mJSONParser.getJSONFromUrl(mSetFullVersion, params);
    }

    /**
     * Unlike the int flags elsewhere, the public value here is a String passed through unchanged.
     * Callers must supply its text form themselves.
     */
    public JSONObject updatePublic(String userid, String recipeid, String ifpublic) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recipeid", recipeid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("public", ifpublic));

        return mJSONParser.getJSONFromUrl(mUpdatePublic, params);
    }

    /**
     * The registration id is sent under the pair name regId.
     */
    public JSONObject registerGcm(String userid, String gcmregid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("regId", gcmregid));

        return mJSONParser.getJSONFromUrl(mRegisterGcm, params);
    }

    /**
     * sort, limitDown and limitUp are sent as decimal text without checks. The lang array must be
     * non-null.
     */
    public JSONObject getExploreRecipes(String userid, int sort, int limitDown, int limitUp, String[] lang) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("sort", Integer.toString(sort)));
        params.add(new BasicNameValuePair("limitDown", Integer.toString(limitDown)));
        params.add(new BasicNameValuePair("limitUp", Integer.toString(limitUp)));

        for(String language : lang) {
            // Each language is wrapped in single quotes before sending, so "en" is sent as 'en'.
            // An empty array adds no lang[] pairs.
            params.add(new BasicNameValuePair("lang[]", "'" + language + "'"));
        }

        return mJSONParser.getJSONFromUrl(mExploreRecipes, params);
    }

    /**
     * Builds the same pairs as getExploreRecipes, plus one friendarray[] entry per friend placed
     * before the languages. Both arrays must be non-null.
     */
    public JSONObject getExploreRecipesWithFriends(String userid, int sort, int limitDown, int limitUp, String[] friendarray, String[] lang) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("sort", Integer.toString(sort)));
        params.add(new BasicNameValuePair("limitDown", Integer.toString(limitDown)));
        params.add(new BasicNameValuePair("limitUp", Integer.toString(limitUp)));

        for(String user : friendarray) {
            // Friend ids are sent unchanged, without the quotes that are added to languages.
            params.add(new BasicNameValuePair("friendarray[]", user));
        }

        for(String language : lang) {
            // Languages are quoted the same way as in getExploreRecipes.
            params.add(new BasicNameValuePair("lang[]", "'" + language + "'"));
        }

        return mJSONParser.getJSONFromUrl(mExploreRecipes, params);
    }

    /**
     * Sends userid, hashcode and the new language value.
     */
    public JSONObject updateLanguage (String userid, String hashcode, String lang) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("hashcode", hashcode));
        params.add(new BasicNameValuePair("lang", lang));

        return mJSONParser.getJSONFromUrl(mUpdateLang, params);
    }

    /**
     * Sends userid, hashcode and the profile picture value.
     */
    public JSONObject updateProfilePic (String userid, String hashcode, String profilepic) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("hashcode", hashcode));
        params.add(new BasicNameValuePair("profilepic", profilepic));

        return mJSONParser.getJSONFromUrl(mProfilePic, params);
    }

    /**
     * Every recipe id is wrapped in single quotes, so 7 is sent as '7'. An empty array sends no
     * pairs, and a null array throws.
     */
    public JSONObject getHashTags (String[] recipeid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        for(String recipeId : recipeid) {
            params.add(new BasicNameValuePair("recipeid[]", "'" + recipeId + "'"));
        }

        return mJSONParser.getJSONFromUrl(mGetHashTags, params);
    }

    public JSONObject getHashTag (String recipeid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // The single id is quoted the same way as in getHashTags, but sent under the name recipeid
        // without brackets.
        params.add(new BasicNameValuePair("recipeid", "'" + recipeid + "'"));

        return mJSONParser.getJSONFromUrl(mGetHashTag, params);
    }
}
