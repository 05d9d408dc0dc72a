/*
 * Declares the Retrofit 1 contract the app uses to talk to its PHP server. Each method is an HTTP
 * POST to one script path, which Retrofit appends to the endpoint URL of the adapter that
 * implements this interface. Arguments become form-url-encoded body fields named by @Field, except
 * in uploadImage, which sends multipart parts. Methods that end with a Callback return at once and
 * later pass the converted response, or the error, to that callback. Methods with a return type
 * block the calling thread until the body has been converted into the named model class.
 */
package com.dorvovan.myrecipes.network;

import com.dorvovan.myrecipes.models.jsonresponse.BuylistsResponse;
import com.dorvovan.myrecipes.models.jsonresponse.CommentNotifyResponse;
import com.dorvovan.myrecipes.models.jsonresponse.CommentResponse;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteBuyListResponse;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.ExploreRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.FriendsResponse;
import com.dorvovan.myrecipes.models.jsonresponse.LoginResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewBuyListResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewCommentResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.RecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.RecipesResponse;
import com.dorvovan.myrecipes.models.jsonresponse.Response;
import com.dorvovan.myrecipes.models.jsonresponse.SitesResponse;
import com.dorvovan.myrecipes.models.jsonresponse.StorageResponse;
import com.dorvovan.myrecipes.models.jsonresponse.TipFriendResponse;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateLanguageResponse;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * Some operations appear twice on the same script, once blocking and once with a callback
 * (getFriends, getExploreRecipe), so callers can choose per thread. The two getRecipes overloads
 * instead point at different scripts.
 */
public interface API {

    /**
     * Sends a whole recipe in one form. Each array argument becomes a repeated key, so steps
     * {"Boil", "Serve"} is sent as steps[]=Boil&steps[]=Serve, which a PHP script reads as an
     * ordered array. Ints are sent as decimal text. Retrofit 1 leaves out null field values and
     * null array elements rather than sending them empty.
     */
    @FormUrlEncoded
    @POST("/v3/new_recipe.php")
    void newRecipe(
            @Field("userid") String userid,
            @Field("recipeid") String recipeid,
            @Field("categoryid") int categoryid,
            @Field("title") String title,
            @Field("portions") int portions,
            @Field("time") int time,
            @Field("description") String description,
            @Field("public") int public1, //don't name the field public
            @Field("source") String source,
            @Field("videourl") String videourl,
            @Field("timeextra") String timeextra,
            @Field("ingredients[]") String[] ingredients,
            @Field("ingredientsHeader[]") String[] ingredientsHeader,
            @Field("steps[]") String[] steps,
            @Field("imageChoice") int imageChoice,
            @Field("tags[]") String[] tags,
            @Field("calories") int cal,
            @Field("protein") int protein,
            @Field("fat") int fat,
            @Field("carbohydrates") int carbs,
            @Field("nutritionextra") String nutritionextra,
            Callback<NewRecipeResponse> callBack);

    @FormUrlEncoded
    @POST("/v1/get_sites.php")
    void getSites(@Field("") String temp ,Callback<SitesResponse> response);

    /**
     * Retrofit form-encodes commentText, so spaces, quotes and non-ASCII text need no escaping by
     * the caller.
     */
    @FormUrlEncoded
    @POST("/v1/new_comment.php")
    void newComment(@Field("userid") String userid,
                    @Field("recipeid") String recipeid,
                    @Field("commenttext") String commentText,
                    @Field("frienduserid") String frienduserid,
                   Callback<NewCommentResponse> callBack);

    /**
     * Clears one comment notification matched by recipe, user, friend and the int tip.
     * deleteAllCommentNotify below clears them by userid alone.
     */
    @FormUrlEncoded
    @POST("/v1/delete_comment_notify.php")
    void deleteCommentNotify(@Field("recipeid") String recipeid,
                    @Field("userid") String userid,
                    @Field("tip") int tip,
                    @Field("frienduserid") String frienduserid,
                    Callback<Response> callBack);

    @FormUrlEncoded
    @POST("/v1/delete_all_comment_notify.php")
    void deleteAllCommentNotify(@Field("userid") String userid,
                                 Callback<Response> callBack);

    /**
     * The key here is spelled friendsuserid, while the comment calls use frienduserid. The server
     * reads the annotation string, so renaming the Java parameter is harmless but editing the
     * string is not.
     */
    @FormUrlEncoded
    @POST("/v1/tip_friend.php")
    void tipFriend(@Field("recipeid") String recipeid,
                   @Field("friendsuserid") String friendsuserid,
                   @Field("userid") String userid,
                   Callback<TipFriendResponse> callBack);

    /**
     * Only the recipe id is sent, with no userid or hashcode.
     */
    @FormUrlEncoded
    @POST("/v1/get_comments.php")
    void getComments(@Field("recipeid") String recipeid, Callback<CommentResponse> callBack);

    /**
     * The delete calls in this interface send a caller-supplied hashcode next to userid as plain
     * form text. This one also passes imagefilepath through unchanged.
     */
    @FormUrlEncoded
    @POST("/v2/delete_recipe.php")
    void deleteRecipe(@Field("userid") String userid,
                      @Field("hashcode") String hashcode,
                      @Field("recipeid") String recipeid,
                    @Field("imagefilepath") String imagefilepath,
                      Callback<DeleteRecipeResponse> callBack);

    @FormUrlEncoded
    @POST("/v1/delete_comment.php")
    void deleteComment(@Field("commentid") String commentid,
                    @Field("userid") String userid,
                    @Field("hashcode") String hashcode,
                    Callback<Response> callBack);

    /**
     * Blocking variant: it returns the converted RecipesResponse directly and reports failures as
     * a thrown RetrofitError instead of through Callback.failure. On Android it must run off the
     * main thread, where network access throws NetworkOnMainThreadException.
     */
    @FormUrlEncoded
    @POST("/v3/get_all_recipes.php")
    RecipesResponse getRecipes(@Field("userid") String userid);

    /**
     * Same script and field as getRecipes(String), but the result arrives through the callback
     * instead of a return value.
     */
    @FormUrlEncoded
    @POST("/v3/get_all_recipes.php")
    void getRecipesCallback(@Field("userid") String userid,Callback<RecipesResponse> response);

    @FormUrlEncoded
    @POST("/v1/get_all_list.php")
    void getBuyLists(@Field("userid") String userid,Callback<BuylistsResponse> response);

    /**
     * itemname[] and bought[] are sent as two separate runs of repeated keys in array order. For
     * example, {"milk","eggs"} with {"1","0"} gives
     * itemname[]=milk&itemname[]=eggs&bought[]=1&bought[]=0. Nothing here checks that the two
     * arrays have equal length.
     */
    @FormUrlEncoded
    @POST("/v1/new_buylist.php")
    void newBuylist(@Field("userid") String userid,
                    @Field("listname") String listname,
                    @Field("itemname[]") String[] itemname,
                    @Field("bought[]") String[] bought,
                    Callback<NewBuyListResponse> response);


    /**
     * Items are encoded as in newBuylist. listid goes out as decimal text, and the timestamp
     * string is passed through exactly as the caller formatted it.
     */
    @FormUrlEncoded
    @POST("/v1/update_buylist.php")
    void updateBuylist(@Field("userid") String userid,
                    @Field("listname") String listname,
                    @Field("listid") int listid,
                       @Field("timestamp") String timestamp,
                    @Field("itemname[]") String[] itemname,
                    @Field("bought[]") String[] bought,
                    Callback<NewBuyListResponse> response);

    /**
     * listid is a String here but an int in deleteBuyList; both reach the server as the same
     * decimal text.
     */
    @FormUrlEncoded
    @POST("/v1/sync_buylist.php")
    void syncBuyList(@Field("listid") String listid,
                     @Field("timestamp") String timestamp,
                     Callback<Response> response);

    /**
     * The int listid is converted with String.valueOf, so 42 is sent as "42".
     */
    @FormUrlEncoded
    @POST("/v1/delete_buylist.php")
    void deleteBuyList(@Field("listid") int listid,
                       @Field("userid") String userid,
                       @Field("hashcode") String hashcode,
                       Callback<DeleteBuyListResponse> response);



    /**
     * Unlike most write calls, this one sends no hashcode, only the name and userid.
     */
    @FormUrlEncoded
    @POST("/v1/new_category.php")
    void newCategory(@Field("categoryname") String categoryname,
                     @Field("userid") String userid,
                     Callback<NewCategoryResponse> response);


    /**
     * Bulk form of deleteBuyList. Each id in list becomes its own listid[]= pair, so an empty
     * array sends only userid and hashcode.
     */
    @FormUrlEncoded
    @POST("/v1/delete_multiple_buylist.php")
    void deleteMultiBuyList(@Field("listid[]") String[] list,
                            @Field("userid") String userid,
                            @Field("hashcode") String hashcode,
                            Callback<Response> response);

    /**
     * Items are encoded as in newBuylist, while list and timestamp are passed through as plain
     * strings.
     */
    @FormUrlEncoded
    @POST("/v1/insert_removed_buylist.php")
    void insertRemovedBuylist(@Field("listname[]") String listname,
                              @Field("userid") String userid,
                              @Field("list") String list,
                              @Field("timestamp") String timestamp,
                              @Field("itemname[]") String[] itemname,
                              @Field("bought[]") String[] bought,
                              Callback<Response> response);


    /**
     * The int categoryid is sent as decimal text, alongside userid and hashcode.
     */
    @FormUrlEncoded
    @POST("/v1/delete_category.php")
    void deleteCategory(@Field("categoryid") int categoryid,
                        @Field("userid") String userid,
                        @Field("hashcode") String hashcode,
                        Callback<DeleteCategoryResponse> response);

    /**
     * Stores the regId string against userid; the generic Response is the only reply.
     */
    @FormUrlEncoded
    @POST("/v1/register_gcm.php")
    void registerGcm(@Field("userid") String userid,
                        @Field("regId") String regId,
                        Callback<Response> response);


    /**
     * profilepic is a string field, not a file part, so this call carries no image bytes the way
     * uploadImage does.
     */
    @FormUrlEncoded
    @POST("/v1/update_profilepic.php")
    void updateProfilePic(@Field("userid") String userid,
                                         @Field("hashcode") String hashcode,
                                         @Field("profilepic") String profilepic,
                     Callback<Response> response);

    /**
     * Blocking call, with the same threading and error rules as getRecipes(String). getCategories
     * returns the same UpdateResponse model from a different script.
     */
    @FormUrlEncoded
    @POST("/v3/update.php")
    UpdateResponse update(@Field("userid") String userid);

    /**
     * The float rating is converted with String.valueOf, so 4.5f is sent as "4.5" and 4f as "4.0".
     */
    @FormUrlEncoded
    @POST("/v1/update_rating.php")
    void updateRating(@Field("userid") String userid,
                              @Field("recipeid") String recipeid,
                              @Field("rating") float rating,
                              Callback<Response> response);

    /**
     * public is a Java keyword and cannot name a parameter. The form key therefore lives only in
     * the annotation, and the int is sent as text.
     */
    @FormUrlEncoded
    @POST("/v1/update_public.php")
    void updatePublic(@Field("userid") String userid,
                      @Field("recipeid") String recipeid,
                      @Field("public") int public1,
                      Callback<UpdateRecipeResponse> response);

    /**
     * Sends the user and recipe ids only; the reply is the generic Response.
     */
    @FormUrlEncoded
    @POST("/v1/update_last_recipe.php")
    void updateLastRecipe(@Field("userid") String userid,
                      @Field("recipeid") String recipeid,
                      Callback<Response> response);

    /**
     * lang is sent exactly as given, with userid and hashcode.
     */
    @FormUrlEncoded
    @POST("/v1/update_lang.php")
    void updateLanguage(@Field("userid") String userid,
                        @Field("hashcode") String hashcode,
                          @Field("lang") String lang,
                          Callback<UpdateLanguageResponse> response);

    /**
     * Blocking call that shares the UpdateResponse model with update().
     */
    @FormUrlEncoded
    @POST("/v1/get_categories.php")
    UpdateResponse getCategories(@Field("userid") String userid);

    /**
     * categoryid is a String here, while newRecipe and deleteCategory take an int; on the wire
     * both become the same text.
     */
    @FormUrlEncoded
    @POST("/v1/update_categoryid.php")
    void updateCategoryId(@Field("userid") String userid,
                           @Field("recipeid") String recipeid,
                           @Field("categoryid") String categoryid,
                           Callback<UpdateCategoryResponse> response);

    /**
     * Sends the profile fields and lang to the Facebook login script and receives a LoginResponse.
     */
    @FormUrlEncoded
    @POST("/v2/check_login_facebook.php")
    void checkFacebookLogin(@Field("facebookid") String facebookid,
                            @Field("email") String email,
                            @Field("firstname") String firstname,
                            @Field("lastname") String lastname,
                            @Field("lang") String lang,
                            Callback<LoginResponse> response);

        /**
         * Same keys and reply type as checkFacebookLogin, except that googleid replaces facebookid
         * and a different script is used.
         */
        @FormUrlEncoded
        @POST("/v2/check_login_google.php")
        void checkGoogleLogin(@Field("googleid") String googleid,
                          @Field("email") String email,
                          @Field("firstname") String firstname,
                          @Field("lastname") String lastname,
                          @Field("lang") String lang,
                          Callback<LoginResponse> response);


    /**
     * Each id is sent as a repeated facebookid[] key; the result arrives through the callback.
     */
    @FormUrlEncoded
    @POST("/v1/get_friends.php")
    void getFriends(@Field("facebookid[]") String[] facebookid,
                          Callback<FriendsResponse> response);

    /**
     * Blocking twin of the callback getFriends, posting to the same script.
     */
    @FormUrlEncoded
    @POST("/v1/get_friends.php")
    FriendsResponse getFriends(@Field("facebookid[]") String[] facebookid);


    /**
     * Blocking call. Every user id is repeated as userid[], and the int limit is sent as text.
     */
    @FormUrlEncoded
    @POST("/v1/get_friend_latest_recipes.php")
    RecipesResponse getFriendsLatestRecipes(@Field("userid[]") String[] userid,
                                            @Field("limit") int limit);



    /**
     * limitDown and limitUp are strings sent verbatim, so the caller decides their numeric format.
     * friendarray[] and lang[] repeat once per element, and an empty array adds no pairs.
     */
    @FormUrlEncoded
    @POST("/v3/get_explore_recipes.php")
    void getExploreRecipe(@Field("userid") String userid,
                          @Field("sort") String sort,
                          @Field("limitDown") String limitDown,
                          @Field("limitUp") String limitUp,
                          @Field("friendarray[]") String[] friendArray,
                          @Field("lang[]") String[] langs,
                          Callback<ExploreRecipeResponse> response);

    /**
     * Blocking twin of the callback getExploreRecipe, with identical keys and script.
     */
    @FormUrlEncoded
    @POST("/v3/get_explore_recipes.php")
    ExploreRecipeResponse getExploreRecipe(@Field("userid") String userid,
                                  @Field("sort") String sort,
                                  @Field("limitDown") String limitDown,
                                  @Field("limitUp") String limitUp,
                                  @Field("friendarray[]") String[] friendArray,
                                  @Field("lang[]") String[] langs);


    /**
     * The int recipes count is sent as decimal text with userid and hashcode.
     */
    @FormUrlEncoded
    @POST("/v2/update_storage.php")
    void updateStorage(@Field("userid") String userid,
                       @Field("hashcode") String hashcode,
                       @Field("recipes") int recipes,
                       Callback<StorageResponse> response);

    /**
     * The three user lookups below differ only in key and script (facebookid, googleid, userid),
     * and all return UpdateResponse.
     */
    @FormUrlEncoded
    @POST("/v2/get_user_facebookid.php")
    void getUserFacebookId(@Field("facebookid") String id,
                       Callback<UpdateResponse> response);

    @FormUrlEncoded
    @POST("/v2/get_user_googleid.php")
    void getUserGoogleId(@Field("googleid") String id,
                           Callback<UpdateResponse> response);

    @FormUrlEncoded
    @POST("/v2/get_user_userid.php")
    void getUser(@Field("userid") String userid,
                          Callback<UpdateResponse> response);

    /**
     * Sends only the site string, with no user id.
     */
    @FormUrlEncoded
    @POST("/v1/suggest_site.php")
    void suggestSite(@Field("site") String site,
                        Callback<Response> response);

    /**
     * Fetches notifications for userid; deleteCommentNotify and deleteAllCommentNotify clear them.
     */
    @FormUrlEncoded
    @POST("/v1/get_comment_notify.php")
    void getCommentNotify(@Field("userid") String userid,
                          Callback<CommentNotifyResponse> response);

    @Multipart
    @POST("/v2/upload_image.php")
    void uploadImage(@Part("userid") String userid,
                     @Part("recipeid") int recipeid,
                     @Part("imageChoice") int imageChoice,
                     @Part("image") TypedFile typedFile,
                     @Part("copyImagePath") String copyImagePath,
                     Callback<NewRecipeResponse> response);

    /**
     * Form-encoded counterpart of uploadImage with no file. It sends copyImagePath and returns the
     * same NewRecipeResponse type.
     */
    @FormUrlEncoded
    @POST("/v1/copy_image.php")
    void copyImage(@Field("userid") String userid,
                   @Field("recipeid") int recipeid,
                   @Field("copyImagePath") String copyImagePath,
                   Callback<NewRecipeResponse> response);

    /**
     * Only recipeid is sent, to the v3 script.
     */
    @FormUrlEncoded
    @POST("/v3/get_recipe.php")
    void getRecipe(@Field("recipeid") String recipeid,
                   Callback<RecipeResponse> response);

    /**
     * The path starts with a parent-directory segment, so unlike the other calls this script does
     * not sit under a version folder below the endpoint.
     */
    @FormUrlEncoded
    @POST("/../get_recipe/get_recipe_from_url.php")
    void getRecipeFromUrl(@Field("weburl") String url,
                          Callback<RecipeResponse> response);

    /**
     * The user id travels under the key userid even though the parameter is named id.
     */
    @FormUrlEncoded
    @POST("/v2/set_fullversion.php")
    void setFullversion(@Field("userid") String id,
                          @Field("hashcode") String hashcode,
                          Callback<Response> response);

    /**
     * This overload posts to a different script than getRecipes(String) and adds the int public
     * flag.
     */
    @FormUrlEncoded
    @POST("/v3/get_all_recipes_public.php")
    void getRecipes(@Field("userid") String userid,
                    @Field("public") int public1,
                                      Callback<RecipesResponse> response);

    /**
     * purchaseTime is a long and is sent as its full decimal text, with no narrowing to int. The
     * purchaseToken1 value goes under the key purchaseToken.
     */
    @FormUrlEncoded
    @POST("/v1/add_purchase.php")
    void addPurchase(@Field("orderId") String orderId,
                               @Field("productId") String productId,
                               @Field("purchaseTime") long purchaseTime,
                               @Field("purchaseState") int purchaseState,
                               @Field("purchaseToken") String purchaseToken1,
                               @Field("userid") String userid,
                               Callback<Response> response);
}
