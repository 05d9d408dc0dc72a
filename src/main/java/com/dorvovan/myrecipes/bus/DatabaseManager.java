/*
 * Connects the app's event bus to a REST backend and a local SQLite store. Each @Subscribe handler
 * takes a request event and starts an asynchronous Retrofit call; the two Facebook paths make a
 * Graph request first and then call the backend. When a callback runs, results the server has
 * confirmed are written through SqliteDatabase, and many handlers post a response object back on
 * the bus, building one with success 0 and a message when the body is null or the call fails.
 * Boolean flags and id lists are set before a call and cleared in its callbacks, and the UI polls
 * them through the is... getters to learn whether a request is still in flight.
 */
package com.dorvovan.myrecipes.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.MyRecipesApplication;
import com.dorvovan.myrecipes.classes.service.UpdateService;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.event.CommentNotifyEvent;
import com.dorvovan.myrecipes.models.event.DeleteAllCommentNotify;
import com.dorvovan.myrecipes.models.event.DeleteBuyListEvent;
import com.dorvovan.myrecipes.models.event.DeleteCategoryEvent;
import com.dorvovan.myrecipes.models.event.DeleteCommentNotifyEvent;
import com.dorvovan.myrecipes.models.event.DeleteRecipeEvent;
import com.dorvovan.myrecipes.models.event.ExploreRecipeEvent;
import com.dorvovan.myrecipes.models.event.FacebookLoginEvent;
import com.dorvovan.myrecipes.models.event.FriendEvent;
import com.dorvovan.myrecipes.models.event.FriendsRecipesEvent;
import com.dorvovan.myrecipes.models.event.FullVersionEvent;
import com.dorvovan.myrecipes.models.event.GoogleLoginEvent;
import com.dorvovan.myrecipes.models.event.NewBuyListEvent;
import com.dorvovan.myrecipes.models.event.NewCategoryEvent;
import com.dorvovan.myrecipes.models.event.NewPurchaseEvent;
import com.dorvovan.myrecipes.models.event.NewRecipeEvent;
import com.dorvovan.myrecipes.models.event.RecipeFromUrlEvent;
import com.dorvovan.myrecipes.models.event.TipFriendEvent;
import com.dorvovan.myrecipes.models.event.UpdateCategoryEvent;
import com.dorvovan.myrecipes.models.event.UpdateLanguageEvent;
import com.dorvovan.myrecipes.models.event.UpdateLastRecipeEvent;
import com.dorvovan.myrecipes.models.event.UpdateProfilePicEvent;
import com.dorvovan.myrecipes.models.event.UpdateStorageEvent;
import com.dorvovan.myrecipes.models.jsonresponse.CommentNotifyResponse;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteBuyListResponse;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.ExploreRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.FriendsResponse;
import com.dorvovan.myrecipes.models.jsonresponse.LoginResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewBuyListResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.RecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.RecipesResponse;
import com.dorvovan.myrecipes.models.jsonresponse.StorageResponse;
import com.dorvovan.myrecipes.models.jsonresponse.TipFriendResponse;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateLanguageResponse;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;
import com.dorvovan.myrecipes.view.ocr.language.LanguageCodeHelper;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Interacts with the MyRecipes API.
 */
public class DatabaseManager {
    /**
     * Used to open SqliteDatabase, to start UpdateService and to look up the user's language for
     * logins, so it must stay valid for as long as callbacks can arrive.
     */
    private Context mContext;

    /**
     * Holds one entry per pending new-recipe save, keyed by the event's saving id. The entry is
     * added before the request and removed on each completion path, so isSavingRecipe(long) can
     * answer for one recipe. A duplicate id is stored twice and is reported as saving until both
     * saves finish.
     */
    private List<Long> mRecipesSaving;
    /**
     * A single flag for any new-recipe save. It is cleared by whichever save finishes, so when
     * saves overlap, the list above, not this flag, tells which ones are still pending.
     */
    private boolean mSavingRecipe;
    /**
     * True from the moment the explore request is issued until either of its callbacks runs.
     */
    private boolean mExploreRecipeIsLoading;
    /**
     * True while the Facebook friends lookup and the backend call that follows it are in flight.
     * It is cleared on each exit of that chain, including JSON errors, null objects and Facebook
     * errors.
     */
    private boolean mFriendsIsLoading;
    /**
     * User ids whose recipes are being fetched. A list is used instead of a flag so several
     * friends can load at once, and each finished request removes one entry.
     */
    private List<String> mFriendsRecipesLoading;
    /**
     * Both the Facebook and the Google login handlers set and clear this flag, so it reports
     * whether either login is in flight.
     */
    private boolean mIsLogin;
    /**
     * Also acts as a guard: while it is true, new comment-notify events are ignored rather than
     * queued.
     */
    private boolean mIsCommentNotifyLoading;
    /**
     * True while a recipe-from-URL request is pending; both of its callbacks clear it before
     * posting the reply.
     */
    private boolean mIsReceivingRecipeFromUrl;
    /**
     * Supplies the analytics tracker used to report failed full-version, storage and Facebook
     * login calls.
     */
    private MyRecipesApplication mApplication;


    /**
     * Only the two lists are allocated here. Every boolean flag starts false, so each getter
     * reports idle until its handler has run.
     */
    public DatabaseManager(Context context, MyRecipesApplication application) {
        mContext = context;
        mRecipesSaving = new ArrayList<>();
        mFriendsRecipesLoading = new ArrayList<>();
        mApplication = application;
    }



    /**
     * Get recipes from friends, and other public recipes from the global stream.
     * Sort by a optional parameter.
     */
    @Subscribe
    public void onExploreRecipeEvent(final ExploreRecipeEvent exploreRecipeEvent) {
        // Set before the request so that a poll made right after the event is posted already sees
        // loading; both callbacks clear it before posting.
        mExploreRecipeIsLoading = true;

        Callback<ExploreRecipeResponse> exploreRecipeResponseCallback = new Callback<ExploreRecipeResponse>() {
            @Override
            public void success(ExploreRecipeResponse exploreRecipeResponse, Response response) {
                mExploreRecipeIsLoading = false;

                if (exploreRecipeResponse != null) {
                    // The load-more flag is copied from the originating event onto the reply, so
                    // subscribers can tell a first page from a load-more result.
                    exploreRecipeResponse.setmIsLoadMore(exploreRecipeEvent.isLoadMore());
                    BusProvider.getInstance().post(exploreRecipeResponse);
                }else {
                    // A null body still produces a reply with success 0, so subscribers waiting
                    // for an ExploreRecipeResponse always receive one.
                    BusProvider.getInstance().post(new ExploreRecipeResponse(0, "Response was null."));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mExploreRecipeIsLoading = false;

                BusProvider.getInstance().post(new ExploreRecipeResponse(0, "RetrofitError. " + error.getLocalizedMessage()));
            }
        };

        // The sort, the limitDown/limitUp bounds, the friends array and the language are passed
        // through unchanged; this class does no paging arithmetic of its own.
        RestClient.get().getExploreRecipe(exploreRecipeEvent.getUserid(), exploreRecipeEvent.getSort(),
                exploreRecipeEvent.getLimitDown(), exploreRecipeEvent.getLimitUp(), exploreRecipeEvent.getFriendsarray(),
                exploreRecipeEvent.getLang(), exploreRecipeResponseCallback);
    }

    public boolean isExploreRecipeIsLoading() {
        return mExploreRecipeIsLoading;
    }

    /**
     * Saves a new recipe and sends Intent to UpdateService to sync.
     */
    @Subscribe
    public void onNewRecipeEvent(final NewRecipeEvent newRecipeEvent) {
        // Both markers are set before the request. Every callback branch below, including both
        // branches of the nested image upload, undoes them; a branch that skipped this would leave
        // the saving id in the list and isSavingRecipe(long) would stay true.
        mSavingRecipe = true;
        // Stored as a boxed Long so that contains and remove compare by value. Removing with a
        // Long selects List.remove(Object), which drops the matching id rather than the element at
        // an index.
        mRecipesSaving.add(Long.valueOf(newRecipeEvent.getSavingId()));

        Callback<NewRecipeResponse> newRecipeResponseCallback = new Callback<NewRecipeResponse>() {
            @Override
            public void success(final NewRecipeResponse newRecipeResponse, Response response) {
                if (newRecipeResponse != null) {
                    if (newRecipeResponse.getSuccess() == 1) {
                        // Two-stage save. When imageChoice is above 0, the first request creates
                        // the recipe and a second request uploads the image for the recipe id the
                        // server returned. In that path subscribers receive only the upload reply,
                        // not the first one.
                        if (newRecipeEvent.getImageChoice() > 0) {
                            if (newRecipeResponse.getUser() != null) {
                                // The user and the recipe from the first reply are stored before
                                // the upload starts, so the recipe is already in SQLite even if
                                // the image upload later fails.
                                SqliteDatabase.getInstance(mContext).updateUser(newRecipeResponse.getUser());
                            }
                            if (newRecipeResponse.getRecipe() != null) {
                                SqliteDatabase.getInstance(mContext).newRecipe(newRecipeResponse.getRecipe());
                            }

                            /**
                             * Received success message for new recipe, if imageChoice > 0 then
                             * make new post request with image.
                             */
                            Callback<NewRecipeResponse> newReicpeImageResponse = new Callback<NewRecipeResponse>() {
                                @Override
                                public void success(NewRecipeResponse newReicipeImageReponse, Response response) {
                                    // Turning a null body into a failure response lets one path
                                    // handle it: no local write and no sync, but the saving state
                                    // is still cleared and a reply is still posted.
                                    if (newReicipeImageReponse == null) newReicipeImageReponse = new NewRecipeResponse(0, "Response was null!");
                                    // Image was saved, update database recipe with imageuri.
                                    if (newReicipeImageReponse.isSuccess()) {
                                        if (newReicipeImageReponse.getRecipe() != null) {
                                            SqliteDatabase.getInstance(mContext).newRecipe(newReicipeImageReponse.getRecipe());
                                        }

                                        // The sync service is started only after a successful
                                        // upload, with the SYNC action and notifySuccess set to
                                        // true. If the service is already running, no second start
                                        // is made.
                                        if (!UpdateService.isServiceRunning(mContext)) {
                                            /**
                                             * Only run IntentService if it's not already running.
                                             */
                                            Intent intent = new Intent("android.intent.action.SYNC", null, mContext, UpdateService.class);
                                            intent.putExtra("notifySuccess", true);
                                            mContext.startService(intent);
                                        }
                                    }

                                    // Cleared after the local write and the service start, and
                                    // before the post, so a subscriber reacting to the reply finds
                                    // this saving id already gone.
                                    mSavingRecipe = false;
                                    mRecipesSaving.remove(Long.valueOf(newRecipeEvent.getSavingId()));

                                    BusProvider.getInstance().post(newReicipeImageReponse);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Logger.e(error.getMessage());
                                    mSavingRecipe = false;
                                    mRecipesSaving.remove(Long.valueOf(newRecipeEvent.getSavingId()));

                                    // The message differs from the outer failure message, so
                                    // subscribers can tell that the upload stage failed. The
                                    // recipe stored after the first stage stays in SQLite.
                                    BusProvider.getInstance().post(new NewRecipeResponse(0, "RetroFitError occured on upload image. Message: " + error.getMessage()));
                                }
                            };

                            // Uses the recipe id from the first reply, which ties the image to the
                            // recipe the server just returned, together with the event's image
                            // choice, file and copy path.
                            RestClient.get().uploadImage(newRecipeEvent.getUserid(), newRecipeResponse.getRecipeid(),
                                    newRecipeEvent.getImageChoice(), newRecipeEvent.getTypedFile(), newRecipeEvent.getCopyImagePath(), newReicpeImageResponse);

                        }
                        else {
                            /**
                             * No image is needed to be uploaded.
                             */
                            if (newRecipeResponse.getUser() != null) {
                                SqliteDatabase.getInstance(mContext).updateUser(newRecipeResponse.getUser());
                            }
                            if (newRecipeResponse.getRecipe() != null) {
                                // Without an image the save finishes in one request: store
                                // locally, clear the state, post the first reply and then start
                                // the sync. Posting comes before the service start here, the
                                // reverse of the image path.
                                SqliteDatabase.getInstance(mContext).newRecipe(newRecipeResponse.getRecipe());
                            }
                            mSavingRecipe = false;
                            mRecipesSaving.remove(Long.valueOf(newRecipeEvent.getSavingId()));

                            BusProvider.getInstance().post(newRecipeResponse);

                            if (!UpdateService.isServiceRunning(mContext)) {
                            /*
                            Only run IntentService if it's not already running.
                             */
                                Intent intent = new Intent("android.intent.action.SYNC", null, mContext, UpdateService.class);
                                intent.putExtra("notifySuccess", true);
                                mContext.startService(intent);
                            }
                        }
                    }
                    else {
                        // The server rejected the recipe (success is not 1). Nothing is written
                        // locally, and the server's reply, with its message, is passed on
                        // unchanged.
                        mSavingRecipe = false;
                        mRecipesSaving.remove(Long.valueOf(newRecipeEvent.getSavingId()));

                        BusProvider.getInstance().post(newRecipeResponse);
                    }
                }
                else {
                    mSavingRecipe = false;
                    mRecipesSaving.remove(Long.valueOf(newRecipeEvent.getSavingId()));

                    BusProvider.getInstance().post(new NewRecipeResponse(0, "Response was null!"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure of the first request clears the state the same way. No local
                // write has happened at this point, and no upload is attempted.
                mSavingRecipe = false;
                mRecipesSaving.remove(Long.valueOf(newRecipeEvent.getSavingId()));
                Logger.e(error.getMessage());
                BusProvider.getInstance().post(new NewRecipeResponse(0, "RetroFitError occured. Message: " + error.getMessage()));
            }
        };

        // imageChoice is sent with the recipe fields, and in the callback above it also decides
        // whether the second upload request is made.
        RestClient.get().newRecipe(newRecipeEvent.getUserid(), newRecipeEvent.getRecipeid(), newRecipeEvent.getCategoryId(), newRecipeEvent.getTitle(),
                newRecipeEvent.getPortion(), newRecipeEvent.getTime(), newRecipeEvent.getDescription(), newRecipeEvent.getIspublic(),
                newRecipeEvent.getSource(), newRecipeEvent.getVideoUrl(), newRecipeEvent.getTimeExtra(), newRecipeEvent.getIngredient(), newRecipeEvent.getIngredientHeader(),
                newRecipeEvent.getSteps(), newRecipeEvent.getImageChoice(), newRecipeEvent.getTags(), newRecipeEvent.getCalories(), newRecipeEvent.getProtein(), newRecipeEvent.getFat(),
                newRecipeEvent.getCarbohydrates(), newRecipeEvent.getNutritionExtra(), newRecipeResponseCallback);
    }


    /**
     * Reports the shared flag, which any finishing save clears. To ask about one save, use the
     * overload below.
     */
    public boolean isSavingRecipe() { return mSavingRecipe; }

    /**
     * The long argument is autoboxed to Long, so it matches the entries added with Long.valueOf.
     * An id that was never added, or whose save has finished, returns false.
     */
    public boolean isSavingRecipe(long savingid) { return mRecipesSaving.contains(savingid); }


    /**
     * Get data from Facebook. Get all friends of this user and check against my recipes DB.
     */
    @Subscribe
    public void onFriendEvent(FriendEvent friendEvent) {
        // Without a token nothing is requested, mFriendsIsLoading keeps its current value, and no
        // FriendsResponse is posted.
        if (friendEvent.getAccessToken() == null) {
            Logger.e("AccessToken was null for Facebook");
        }
        else {
            mFriendsIsLoading = true;

            GraphRequest request = GraphRequest.newMeRequest(friendEvent.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    try {
                        // Reads friends.data from the Graph reply. A missing key throws
                        // JSONException; when Facebook reports an error the object is null and
                        // NullPointerException is thrown instead. Both are handled below.
                        JSONArray array = object.getJSONObject("friends").getJSONArray("data");
                        List<String> mFriends = new ArrayList<>();
                        final Map<String, String> mCoverMap = new HashMap<>();

                        for (int i = 0; i < array.length(); i++) {
                            // Every friend's id goes into the list sent to the backend, whether or
                            // not that friend has a cover.
                            mFriends.add(array.getJSONObject(i).getString("id"));

                            // Only store cover images for friends who have one.
                            if (!array.getJSONObject(i).isNull("cover")) {
                                // The map is keyed by friend id and holds the cover's source.
                                // Example: three friends where only the second has a cover give
                                // three ids and a one-entry map, so the map-taking updateFriends
                                // overload is used below.
                                mCoverMap.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getJSONObject("cover").getString("source"));
                            }
                        }


                        // Check if this user has friends.
                        if (mFriends.size() > 0) {
                            Callback<FriendsResponse> friendsResponseCallback = new Callback<FriendsResponse>() {
                                @Override
                                public void success(FriendsResponse friendsResponse, Response response) {
                                    if (friendsResponse != null) {
                                        if (friendsResponse.getSuccess() == 1) {
                                            Logger.d(friendsResponse.toString());
                                            // Picks the updateFriends overload: the one with the
                                            // cover map when at least one friend had a cover,
                                            // otherwise the one with users only.
                                            if (!mCoverMap.isEmpty()) {
                                                SqliteDatabase.getInstance(mContext).updateFriends(friendsResponse.getUsers(), mCoverMap);
                                            }
                                            else {
                                                // No friend has a cover image.
                                                SqliteDatabase.getInstance(mContext).updateFriends(friendsResponse.getUsers());
                                            }
                                        }
                                        else {
                                            Logger.e(friendsResponse.getMessage());
                                        }
                                        // Posted after both a server success and a server
                                        // rejection, so subscribers get a reply either way; only
                                        // the success case writes to the database.
                                        BusProvider.getInstance().post(friendsResponse.getSmallResponse());
                                    }
                                    else {
                                        BusProvider.getInstance().post(new FriendsResponse(0, "FriendsResponse was null."));
                                    }

                                    // Cleared after the database write and the post, so a poll
                                    // made from inside this callback still reports loading.
                                    mFriendsIsLoading = false;
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    mFriendsIsLoading = false;

                                    Logger.e(error.getMessage());
                                    BusProvider.getInstance().post(new FriendsResponse(0, "RetrofitError." + error.getLocalizedMessage()));
                                }
                            };

                            // All friend ids are sent in one request, as a String array sized to
                            // the list.
                            RestClient.get().getFriends(mFriends.toArray(new String[mFriends.size()]), friendsResponseCallback);
                        } else {
                            // Having no friends counts as success. An empty user array is written,
                            // success 1 is posted, and no backend call is made.
                            mFriendsIsLoading = false;

                            // Store an empty friends list in the database.
                            SqliteDatabase.getInstance(mContext).updateFriends(new User[0]);

                            // User has no friends.
                            BusProvider.getInstance().post(new FriendsResponse(1, "User has no friends."));
                        }
                    } catch (JSONException je) {
                        // Reached when the Graph reply has no friends.data structure or an entry
                        // has no id. The failure is posted here because the error check below may
                        // not fire.
                        mFriendsIsLoading = false;

                        Logger.e(je, je.getMessage());
                        BusProvider.getInstance().post(new FriendsResponse(0, "JSONException." + je.getLocalizedMessage()));
                    } catch (NullPointerException e) {
                        mFriendsIsLoading = false;

                        Logger.e(e, e.getMessage());
                        // A Facebook error, which leaves object null, is posted below.
                        if (response.getError() == null) {
                            BusProvider.getInstance().post(new FriendsResponse(0, "NullPointerException." + e.getLocalizedMessage()));
                        }
                    }

                    // Checked after the try block so a Facebook error is reported once, however
                    // parsing ended. Example: on an error, object is null, the
                    // NullPointerException branch posts nothing, and this block posts the Facebook
                    // message.
                    if (response.getError() != null) {
                        mFriendsIsLoading = false;

                        Logger.d("LoginError Facebook. Message :" + response.getError().getErrorMessage());
                        BusProvider.getInstance().post(new FriendsResponse(0, "LoginError Facebook. Message :" + response.getError().getErrorMessage()));
                    }
                }
            });

            Bundle parameters = new Bundle();
            // Asks only for the friends edge with cover and name; the parsing above reads each
            // entry's id and cover.source.
            parameters.putString("fields", "friends{cover,name}");
            request.setParameters(parameters);
            // Returns at once. mFriendsIsLoading stays true until the callback above reaches one
            // of its exits.
            request.executeAsync();
        }
    }

    public boolean isFriendsLoading() { return mFriendsIsLoading; }


    @Subscribe
    public void onFriendsRecipesEvent(final FriendsRecipesEvent recipesEvent) {
        // One entry is added per request. Example: two requests for the same user add two entries;
        // when the first finishes, one entry remains, so isFriendsRecipeLoading still returns true
        // until the second finishes.
        mFriendsRecipesLoading.add(recipesEvent.getUserid());

        Callback<RecipesResponse> recipesResponseCallback = new Callback<RecipesResponse>() {
            @Override
            public void success(RecipesResponse recipesResponse, Response response) {
                if (recipesResponse != null) {
                    if (recipesResponse.getSuccess() == 1) {
                        if (recipesResponse.getRecipes() != null) {
                            // The recipes are stored under the user id from the requesting event.
                            SqliteDatabase.getInstance(mContext).updateFriendsRecipes(recipesResponse.getRecipes(), recipesEvent.getUserid());
                        }
                        // After a successful reply only its small form is posted; after a server
                        // rejection the full reply is posted.
                        BusProvider.getInstance().post(recipesResponse.getSmallResponse());
                    }
                    else {
                        BusProvider.getInstance().post(recipesResponse);
                    }
                }
                else {
                    BusProvider.getInstance().post(new RecipesResponse(0, "Response was null."));
                }

                // Removed after posting, on every success path, including a null body.
                mFriendsRecipesLoading.remove(recipesEvent.getUserid());
            }

            @Override
            public void failure(RetrofitError error) {
                mFriendsRecipesLoading.remove(recipesEvent.getUserid());

                Logger.e(error.getMessage());
                BusProvider.getInstance().post(new RecipesResponse(0, "RetrofitError. " + error.getLocalizedMessage()));
            }
        };

        RestClient.get().getRecipes(recipesEvent.getUserid(), recipesEvent.getMpublic(), recipesResponseCallback);
    }

    public boolean isFriendsRecipeLoading(String userid) {
        return mFriendsRecipesLoading.contains(userid);
    }



    @Subscribe
    public void onCommentNotifyEvent(CommentNotifyEvent commentNotifyEvent) {
        // Events that arrive while a request is pending are dropped, not deferred. A caller that
        // wants a fresh result must post again after isCommentNotifyLoading returns false.
        if (!mIsCommentNotifyLoading) {
            mIsCommentNotifyLoading = true;

            Callback<CommentNotifyResponse> responseCallback = new Callback<CommentNotifyResponse>() {
                @Override
                public void success(CommentNotifyResponse commentNotifyResponse, Response response) {
                    if (commentNotifyResponse != null) {
                        BusProvider.getInstance().post(commentNotifyResponse);
                    }
                    else {
                        BusProvider.getInstance().post(new CommentNotifyResponse(0, "CommentNotifyResponse is null."));
                    }
                    mIsCommentNotifyLoading = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    // A network failure posts nothing. It only logs and clears the flag, so
                    // subscribers are never told that this call failed.
                    Logger.e(error.getMessage());
                    mIsCommentNotifyLoading = false;
                }
            };

            RestClient.get().getCommentNotify(commentNotifyEvent.getmUserId(), responseCallback);
        }
    }

    public boolean isCommentNotifyLoading() {
        return mIsCommentNotifyLoading;
    }

    @Subscribe
    public void onUpdateLastRecipeEvent(final UpdateLastRecipeEvent updateLastRecipeEvent) {
        Callback<com.dorvovan.myrecipes.models.jsonresponse.Response> responseCallback = new Callback<com.dorvovan.myrecipes.models.jsonresponse.Response>() {
            @Override
            public void success(com.dorvovan.myrecipes.models.jsonresponse.Response response, Response response2) {
                // The local last-recipe id changes only after the server confirms. A failure or an
                // unsuccessful reply leaves the local value alone and posts nothing.
                if (response != null && response.isSuccess()) {
                    SqliteDatabase.getInstance(mContext).setLastRecipeId(updateLastRecipeEvent.getmLastRecipeId(), updateLastRecipeEvent.getmUserId());
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };

        RestClient.get().updateLastRecipe(updateLastRecipeEvent.getmUserId(), updateLastRecipeEvent.getmLastRecipeId(), responseCallback);
    }



    @Subscribe
    public void onDeleteRecipeEvent(final DeleteRecipeEvent deleteRecipeEvent) {
        Callback<DeleteRecipeResponse> deleteRecipeResponseCallback = new Callback<DeleteRecipeResponse>() {
            @Override
            public void success(DeleteRecipeResponse deleteRecipeResponse, Response response) {
                if (deleteRecipeResponse != null) {
                    if (deleteRecipeResponse.isSuccess()) {
                        // The local row is deleted only after the server confirms, using the
                        // recipe id from the event.
                        SqliteDatabase.getInstance(mContext).deleteRecipe(deleteRecipeEvent.getmRecipeId());
                        if (deleteRecipeResponse.getUser() != null) {
                            // Update the user
                            SqliteDatabase.getInstance(mContext).updateUser(deleteRecipeResponse.getUser());
                        }

                        // The recipe and category ids are copied from the event onto the reply so
                        // subscribers know which item to remove. This happens only on success, so
                        // a failed reply carries no ids.
                        deleteRecipeResponse.setmRecipeId(deleteRecipeEvent.getmRecipeId());
                        deleteRecipeResponse.setmCategoryId(deleteRecipeEvent.getmCategoryId());
                    }

                    BusProvider.getInstance().post(deleteRecipeResponse);
                }
                else {
                    BusProvider.getInstance().post(new DeleteRecipeResponse(0, "DeleteRecipeResponse was null"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new DeleteRecipeResponse(0, "RetrofitError: " + error.getMessage()));
            }
        };

        // Sends the event's hash code and image file path together with the user and recipe ids.
        RestClient.get().deleteRecipe(deleteRecipeEvent.getmUserId(), deleteRecipeEvent.getmHashCode(), deleteRecipeEvent.getmRecipeId(),
                deleteRecipeEvent.getmImageFilePath(), deleteRecipeResponseCallback);
    }

    @Subscribe
    public void onUpdateCategoryEvent(final UpdateCategoryEvent updateCategoryEvent) {
        Callback<UpdateCategoryResponse> callback = new Callback<UpdateCategoryResponse>() {
            @Override
            public void success(UpdateCategoryResponse updateCategoryResponse, Response response) {
                if (updateCategoryResponse != null) {
                    if (updateCategoryResponse.isSuccess()) {
                        // The local category of the recipe changes only after the server confirms,
                        // and the recipe id is attached to the reply only in that case.
                        SqliteDatabase.getInstance(mContext).updateCategoryId(updateCategoryEvent.getRecipeId(), updateCategoryEvent.getCategoryid());

                        // Set the recipe id on the response.
                        updateCategoryResponse.setmRecipeId(updateCategoryEvent.getRecipeId());
                    }

                    BusProvider.getInstance().post(updateCategoryResponse);
                }
                else {
                    BusProvider.getInstance().post(new UpdateCategoryResponse(0, "Response was null."));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e(error.getMessage());
                BusProvider.getInstance().post(new UpdateCategoryResponse(0, "RetrofitError. " +error.getLocalizedMessage()));
            }
        };

        RestClient.get().updateCategoryId(updateCategoryEvent.getUserid(), updateCategoryEvent.getRecipeId(), updateCategoryEvent.getCategoryid(), callback);
    }

    @Subscribe
    public void onNewCategoryEvent(final NewCategoryEvent newCategoryEvent) {
        Callback<NewCategoryResponse> callback = new Callback<NewCategoryResponse>() {
            @Override
            public void success(NewCategoryResponse newCategoryResponse, Response response) {
                if (newCategoryResponse != null) {
                    if (newCategoryResponse.isSuccess()) {
                        // The category id comes from the server's reply, while the name and the
                        // user come from the event. No row is added when the server rejects the
                        // request.
                        SqliteDatabase.getInstance(mContext).addCategorie(newCategoryResponse.getmCategoryId(),
                                newCategoryEvent.getCategoryname(), newCategoryEvent.getUserid());
                    }

                    BusProvider.getInstance().post(newCategoryResponse);
                }
                else {
                    BusProvider.getInstance().post(new NewCategoryResponse(0, "NewCategoryResponse was null."));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new NewCategoryResponse(0, "RetroFitError. "+ error.getLocalizedMessage()));
            }
        };

        RestClient.get().newCategory(newCategoryEvent.getCategoryname(), newCategoryEvent.getUserid(), callback);
    }

    @Subscribe
    public void onDeleteCategoryEvent(final DeleteCategoryEvent deleteCategoryEvent) {
        Callback<DeleteCategoryResponse> callback = new Callback<DeleteCategoryResponse>() {
            @Override
            public void success(final DeleteCategoryResponse deleteCategoryResponse, Response response) {
                if (deleteCategoryResponse != null) {
                    if (deleteCategoryResponse.isSuccess()) {
                        // The local category is deleted and its id is attached to the reply only
                        // after the server confirms.
                        SqliteDatabase.getInstance(mContext).deleteCategory(deleteCategoryEvent.getCategoryid());

                        deleteCategoryResponse.setmCategoryId(deleteCategoryEvent.getCategoryid());
                    }

                    BusProvider.getInstance().post(deleteCategoryResponse);
                }
                else {
                    BusProvider.getInstance().post(new DeleteCategoryResponse(0, "DeleteCategoryResponse was null"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new DeleteCategoryResponse(0, "RetroFitError. " + error.getLocalizedMessage()));
            }
        };

        RestClient.get().deleteCategory(deleteCategoryEvent.getCategoryid(), deleteCategoryEvent.getUserid(), deleteCategoryEvent.getHashcode(), callback);
    }

    @Subscribe
    public void onTipFriendEvent(final TipFriendEvent tipFriendEvent) {
        Callback<TipFriendResponse> callback = new Callback<TipFriendResponse>() {
            @Override
            public void success(TipFriendResponse response, Response response2) {
                if (response != null) {
                    // The reply is posted as it is; sending a tip changes nothing locally.
                    BusProvider.getInstance().post(response);
                }
                else {
                    BusProvider.getInstance().post(new TipFriendResponse(0, "Response was null.."));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new TipFriendResponse(0, "RetroFitError. Message: " + error.getLocalizedMessage()));
            }
        };

        RestClient.get().tipFriend(tipFriendEvent.getRecipeid(), tipFriendEvent.getFriendsuserid(), tipFriendEvent.getUserid(), callback);
    }

    /**
     * Records to the database when a user has fullversion.
     */
    @Subscribe
    public void onFullVersionEvent(final FullVersionEvent fullVersionEvent) {
        Callback<com.dorvovan.myrecipes.models.jsonresponse.Response> callback = new Callback<com.dorvovan.myrecipes.models.jsonresponse.Response>() {
            @Override
            public void success(com.dorvovan.myrecipes.models.jsonresponse.Response response, Response response2) {
                // Success is only logged. Nothing is posted to the bus and nothing is stored
                // locally.
                if (response!=null && response.isSuccess()) {
                    Logger.i("Fullversion for user has been set!");
                }
                else {
                    // A rejected reply and a network failure send the same analytics event,
                    // labelled with the user id, so both show up as one kind of failure.
                    Tracker tracker = mApplication.getDefaultTracker();
                    tracker.setScreenName("Database Manager");
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Fullversion")
                            .setAction("Set Fullversion.")
                            .setLabel("UserId: " + fullVersionEvent.getUserid() + ". Could not update fullversion in database.")
                            .build());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Tracker tracker = mApplication.getDefaultTracker();
                tracker.setScreenName("Database Manager");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Fullversion")
                        .setAction("Set Fullversion.")
                        .setLabel("UserId: " + fullVersionEvent.getUserid() + ". Could not update fullversion in database.")
                        .build());
            }
        };

        RestClient.get().setFullversion(fullVersionEvent.getUserid(), fullVersionEvent.getHashcode(), callback);
    }

    @Subscribe
    public void onUpdateStorageEvent(final UpdateStorageEvent event) {
        Callback<StorageResponse> callback = new Callback<StorageResponse>() {
            @Override
            public void success(StorageResponse response, Response response2) {
                if (response != null && response.isSuccess()) {
                    Logger.i("Storage has been updated for user!");
                    // The user returned with the reply is written locally, and only when the
                    // server reports success.
                    if (response.getUser() != null) {
                        SqliteDatabase.getInstance(mContext).updateUser(response.getUser());
                    }
                }
                else {
                    Logger.e("Could not update storage in database");
                    Tracker tracker = mApplication.getDefaultTracker();
                    tracker.setScreenName("Database Manager");
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Storage")
                            .setAction("Update storage.")
                            .setLabel("UserId: " + event.getUserid() + ". Could not update storage in database.")
                            .build());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e(error.getMessage());
                Tracker tracker = mApplication.getDefaultTracker();
                tracker.setScreenName("Database Manager");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Storage")
                        .setAction("Update storage.")
                        .setLabel("UserId: " + event.getUserid() + ". Could not update storage in database.")
                        .build());
            }
        };

        // Sends the user id, hash code and recipes from the event. The outcome is logged or
        // reported to analytics, never posted to the bus.
        RestClient.get().updateStorage(event.getUserid(), event.getHashcode(), event.getRecipes(), callback);
    }

    @Subscribe
    public void onUpdateProfilePicEvent(final UpdateProfilePicEvent event) {
        Callback<com.dorvovan.myrecipes.models.jsonresponse.Response> responseCallback = new Callback<com.dorvovan.myrecipes.models.jsonresponse.Response>() {
            @Override
            public void success(com.dorvovan.myrecipes.models.jsonresponse.Response response, Response response2) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        };

        // Both callbacks are empty, so the result of the profile picture update is neither stored
        // nor posted.
        RestClient.get().updateProfilePic(event.getUserid(), event.getHashcode(), event.getProfilepic(), responseCallback);
    }

    @Subscribe
    public void onUpdateLangugeEvent(final UpdateLanguageEvent event) {
        Callback<UpdateLanguageResponse> responseCallback = new Callback<UpdateLanguageResponse>() {
            @Override
            public void success(UpdateLanguageResponse response, Response response2) {
                // A null body is replaced so the next lines need no null check; it then counts as
                // a failure.
                if (response == null) response = new UpdateLanguageResponse(0, "Response was null", "");
                if (response.isSuccess()) {
                    SqliteDatabase.getInstance(mContext).updateLanguage(event.getLanguage());
                }
                // The requested language is attached even when the update failed, so subscribers
                // know which language the reply refers to. A network failure sends an empty
                // language instead.
                response.setLanguage(event.getLanguage());
                BusProvider.getInstance().post(response);
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new UpdateLanguageResponse(0, "RetrofitError. Message: " + error.getLocalizedMessage(), ""));
            }
        };

        RestClient.get().updateLanguage(event.getUserid(), event.getHashcode(), event.getLanguage(), responseCallback);
    }

    @Subscribe
    public void onNewPurchaseEvent(final NewPurchaseEvent event) {
        Callback<com.dorvovan.myrecipes.models.jsonresponse.Response> responseCallback = new Callback<com.dorvovan.myrecipes.models.jsonresponse.Response>() {
            @Override
            public void success(com.dorvovan.myrecipes.models.jsonresponse.Response response, Response response2) {
                if (response != null) {
                    Logger.i(response.toString());
                }
                else {
                    Logger.e("onNewPurchaseEvent response was null.");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e(error.getMessage());
            }
        };

        // The purchase details are sent to the server. The reply is only logged, and nothing is
        // posted to the bus.
        RestClient.get().addPurchase(event.getOrderid(), event.getProductId(), event.getPurchaseTime(), event.getPurchaseState(),
                event.getPurchaseToken(), event.getUserid(), responseCallback);
    }




    /**
     * Delete one comment notify.
     */
    @Subscribe
    public void onDeleteCommentNotify(DeleteCommentNotifyEvent event) {
        Callback<com.dorvovan.myrecipes.models.jsonresponse.Response> responseCallback = new Callback<com.dorvovan.myrecipes.models.jsonresponse.Response>() {
            @Override
            public void success(com.dorvovan.myrecipes.models.jsonresponse.Response response, Response response2) {
                // Deleting one notification only logs the outcome. No local state is changed and
                // nothing is posted.
                if (response != null && response.isSuccess()) {
                    Logger.i("CommentNotify was deleted.");
                }
                else {
                    Logger.i("CommentNotify was not deleted.");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.i("CommentNotify was not deleted.");
            }
        };

        RestClient.get().deleteCommentNotify(event.getRecipeid(), event.getUserid(), event.getTip(), event.getFrienduserid(), responseCallback);
    }

    /**
     * Deletes all comment notify for user in database.
     */
    @Subscribe
    public void onDeleteAllCommentNotify(DeleteAllCommentNotify event) {
        Callback<com.dorvovan.myrecipes.models.jsonresponse.Response> responseCallback = new Callback<com.dorvovan.myrecipes.models.jsonresponse.Response>() {
            @Override
            public void success(com.dorvovan.myrecipes.models.jsonresponse.Response response, Response response2) {
                if (response != null && response.isSuccess()) {
                    Logger.i("CommentNotify was deleted.");
                }
                else {
                    Logger.i("CommentNotify was not deleted.");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.i("CommentNotify was not deleted.");
            }
        };

        // Deleting all of the user's notifications, like deleting one, only logs the outcome.
        RestClient.get().deleteAllCommentNotify(event.getUserid(), responseCallback);
    }


    @Subscribe
    public void onRecipeFromUrl(RecipeFromUrlEvent event) {
        mIsReceivingRecipeFromUrl = true;

        Callback<RecipeResponse> callback = new Callback<RecipeResponse>() {
            @Override
            public void success(RecipeResponse recipeResponse, Response response) {
                mIsReceivingRecipeFromUrl = false;
                // Every reply is posted, whether it succeeded or not, and nothing is stored
                // locally; what to do with the recipe is left to the subscriber.
                if (recipeResponse == null) recipeResponse = new RecipeResponse(0, "Response was null.");
                BusProvider.getInstance().post(recipeResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                mIsReceivingRecipeFromUrl = false;
                BusProvider.getInstance().post(new RecipeResponse(0, ("RetroFitError. Message: " + error.getLocalizedMessage())));
            }
        };

        RestClient.get().getRecipeFromUrl(event.getUrl(), callback);
    }

    public boolean isReceivingRecipeFromUrl() {
        return mIsReceivingRecipeFromUrl;
    }


    @Subscribe
    public void onFacebookLoginEvent(FacebookLoginEvent event) {
        // Set before the Graph request and cleared on every exit: in both Retrofit callbacks, in
        // the catch block and in the Facebook error branch.
        mIsLogin = true;

        GraphRequest request = GraphRequest.newMeRequest(event.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // Check the Facebook user against the database.
                try {
                    // When Facebook returned an error, object is null and this line throws. The
                    // catch below handles it, and no backend call is made.
                    Logger.json(object.toString());

                    Callback<LoginResponse> callback = new Callback<LoginResponse>() {
                        @Override
                        public void success(LoginResponse loginResponse, Response response) {
                            mIsLogin = false;
                            if (loginResponse != null) {
                                if (loginResponse.isSuccess() && loginResponse.getUser() != null) {
                                    SqliteDatabase.getInstance(mContext).updateUser(loginResponse.getUser());
                                }

                                BusProvider.getInstance().post(loginResponse);
                            }
                            else {
                                BusProvider.getInstance().post(new LoginResponse(0, "Response was null"));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mIsLogin = false;
                            BusProvider.getInstance().post(new LoginResponse(0, "RetrofitError. Message: " + error.getLocalizedMessage()));
                        }
                    };

                    // getString throws JSONException when id, email, first_name or last_name is
                    // absent, for example for an account with no email. The catch then posts a
                    // failure and no backend call is made.
                    RestClient.get().checkFacebookLogin(object.getString("id"), object.getString("email"),
                            object.getString("first_name"), object.getString("last_name"), LanguageCodeHelper.getUsersLanguage(mContext), callback);
                }
                catch(Exception e) {
                    mIsLogin = false;

                    // Any exception here is reported twice, once to the analytics tracker as a
                    // non-fatal exception and once to Mint.
                    mApplication.getDefaultTracker().send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(mContext, null)
                                    .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                    Mint.logException(e);

                    // A Facebook error, which leaves object null, is posted below.
                    if (response.getError() == null) {
                        BusProvider.getInstance().post(new LoginResponse(0, "Exception. Message: " + e.getLocalizedMessage()));
                    }
                }
                // Checked after the try block so a Facebook error produces one reply. Example: on
                // an error, object is null, the catch posts nothing because getError is set, and
                // this block posts the Facebook message.
                if (response.getError() != null) {
                    mIsLogin = false;

                    mApplication.getDefaultTracker().send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(mContext, null)
                                    .getDescription(Thread.currentThread().getName(), response.getError().getException()))
                            .setFatal(false)
                            .build());
                    Mint.logEvent(response.getError().getErrorMessage(), MintLogLevel.Error);
                    Logger.d("LoginError Facebook. Message : " + response.getError().getErrorMessage());
                    BusProvider.getInstance().post(new LoginResponse(0, "Facebook error. Message: " + response.getError().getErrorMessage()));
                }
            }
        });

        Bundle parameters = new Bundle();
        // name and link are requested as well, but only id, email, first_name and last_name are
        // read above.
        parameters.putString("fields", "id,name,link,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }


    @Subscribe
    public void onGoogleLoginEvent(final GoogleLoginEvent event) {
        mIsLogin = true;

        Callback<LoginResponse> callback = new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse response, Response response2) {
                mIsLogin = false;

                if (response != null) {
                    if (response.isSuccess() && response.getUser() != null) {
                        SqliteDatabase.getInstance(mContext).updateUser(response.getUser());
                    }
                    // The profile picture from the event is attached whenever it is non-null, even
                    // when the login failed.
                    if (event.getProfilepic() != null) {
                        response.setGoogleProfilePic(event.getProfilepic());
                    }
                    BusProvider.getInstance().post(response);
                }
                else {
                    BusProvider.getInstance().post(new LoginResponse(0, "Response was null."));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mIsLogin = false;

                BusProvider.getInstance().post(new LoginResponse(0, "RetrofitError. " + error.getLocalizedMessage()));
            }
        };

        // Both login kinds send the user's language from LanguageCodeHelper along with the account
        // details.
        RestClient.get().checkGoogleLogin(event.getId(), event.getEmail(), event.getFirstname(), event.getLastname(), LanguageCodeHelper.getUsersLanguage(mContext), callback);
    }


    /**
     * Reports the flag shared by both login kinds, so whichever login finishes last decides its
     * value.
     */
    public boolean isLogin() { return mIsLogin; }


    @Subscribe
    public void onNewBuyListEvent(NewBuyListEvent event) {
        Callback<NewBuyListResponse> responseCallback = new Callback<NewBuyListResponse>() {
            @Override
            public void success(NewBuyListResponse newBuyListResponse, Response response) {
                if (newBuyListResponse != null) {
                    // The list is inserted locally only when the server succeeds and returns it; a
                    // success without a list only posts the reply.
                    if (newBuyListResponse.isSuccess() && newBuyListResponse.getmBuyList() != null) {
                        SqliteDatabase.getInstance(mContext).newBuyList(newBuyListResponse.getmBuyList());
                    }
                    BusProvider.getInstance().post(newBuyListResponse);
                }
                else {
                    BusProvider.getInstance().post(new NewBuyListResponse(0, "Response was null"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new NewBuyListResponse(0, "RetrofitError. " + error.getLocalizedMessage()));
            }
        };

        // The last two arguments are always null; only the user id and list name come from the
        // event.
        RestClient.get().newBuylist(event.getUserid(), event.getName(), null, null, responseCallback);
    }


    @Subscribe
    public void onDeleteBuyListEvent(DeleteBuyListEvent event) {
        Callback<DeleteBuyListResponse> callback = new Callback<DeleteBuyListResponse>() {
            @Override
            public void success(DeleteBuyListResponse deleteBuyListResponse, Response response) {
                // Deleting a list changes nothing locally here; the reply is posted as it is.
                if (deleteBuyListResponse != null) {
                    BusProvider.getInstance().post(deleteBuyListResponse);
                }
                else {
                    BusProvider.getInstance().post(new DeleteBuyListResponse(0, "Response was null"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new DeleteBuyListResponse(0, "RetrofitError. " + error.getLocalizedMessage()));
            }
        };

        // The list id, user id and hash code come straight from the event.
        RestClient.get().deleteBuyList(event.getListid(), event.getUserid(), event.getHashcode(), callback);
    }

}
