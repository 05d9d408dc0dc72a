/*
 * Background worker that refreshes the local SQLite store from the server and reports its progress
 * by broadcast. onHandleIntent first broadcasts STATUS_RUNNING. It then either finishes at once,
 * or fetches the user's update, optionally the Facebook friends list with their latest recipes,
 * and optionally explore recipes, writing each result through the SqliteDatabase singleton. Every
 * network call here blocks, which the IntentService worker thread allows, so the steps run
 * strictly in order. The run ends with a STATUS_FINISHED or STATUS_ERROR broadcast and, on
 * success, a stored refresh timestamp.
 */
package com.dorvovan.myrecipes.classes.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.classes.Utils;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.login.LoginActivity;
import com.dorvovan.myrecipes.models.jsonresponse.ExploreRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.FriendsResponse;
import com.dorvovan.myrecipes.models.jsonresponse.RecipesResponse;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateResponse;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends IntentService {
	private static final String TAG = "Service";
	/**
	 * Set from the intent on each run; only FACEBOOKLOGIN enables the friends step.
	 */
	public int mLoginType = LoginActivity.FACEBOOKLOGIN;
	public static final int ALL = 4;
	public static final int USER_RECIPE_CATEGORIES = 3;
	public static final int USER_RECIPE = 2;
	public static final int USER = 1;
	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_FINISHED = 1;
	public static final int STATUS_ERROR = 2;
	public static final String RESULT = "result";
	public static final String NOTIFICATION = UpdateService.class.getName();

	/**
	 * IntentService requires a name for its worker thread; the class name is passed.
	 */
	public UpdateService() {
		super(UpdateService.class.getName());
	}

	/**
	 * Scans every running service, since the Integer.MAX_VALUE limit asks for the full list, and
	 * returns true as soon as one matches this class's fully qualified name.
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (UpdateService.class.getName().equals(service.service.getClassName())) return true;
		}
		return false;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "UpdateService Started!");
		// Sent before any work, so listeners see it even when the notifySuccess shortcut below
		// finishes immediately.
		publishResults(STATUS_RUNNING);
		boolean withFriendsLatest = intent.getBooleanExtra("withFriendsLatest", false);
		// Friends' latest recipes need both the intent extra and the show_lastfriends_main
		// preference (default true); a missing extra disables them whatever the preference says.
		if(withFriendsLatest){
			withFriendsLatest = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("show_lastfriends_main",true);
		}
		boolean withExplore = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("show_explore_main",true);
		intent.getBooleanExtra("forceUpdate",false);
		// Without a loginType extra the run counts as a Google login, which skips the Facebook
		// friends step.
		mLoginType = intent.getIntExtra("loginType",LoginActivity.GOOGLELOGIN);

		boolean isRecipeOpen = intent.getBooleanExtra("notifySuccess",false);
		UpdateResponse response;

		// The first count sizes the friends' latest recipes request, the second gates and sizes
		// the explore request below.
		final int numberOfRecipesFriends = Utils.tryParse(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("friends_recipe", "10"));
		final int numberOfRecipesExplore = Utils.tryParse(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("explore_recipes", "10"));

		// With notifySuccess set there is no network work: STATUS_FINISHED follows STATUS_RUNNING
		// directly.
		if(isRecipeOpen){
			publishResults(STATUS_FINISHED);
		}else{
			try{
				// A synchronous call; a null response or any thrown error lands in the catch
				// blocks at the end and yields STATUS_ERROR.
				response = RestClient.get().update(SqliteDatabase.getInstance(getApplicationContext()).getUserid());

				if (response.getSuccess() == 1) {
					Logger.d(response.toString());
					// Each part of the update is written only when the server included it, so a
					// null part is simply not written.
					if (response.getUser() != null) {
						SqliteDatabase.getInstance(getApplicationContext()).updateUser(response.getUser());
					}
					if (response.getRecipes() != null) {
						SqliteDatabase.getInstance(getApplicationContext()).updateRecipes(response.getRecipes());
					}
					if (response.getCategories() != null) {
						SqliteDatabase.getInstance(getApplicationContext()).addCategories(response.getCategories());
					}
					if(withFriendsLatest){
						if(mLoginType == LoginActivity.FACEBOOKLOGIN){
							if(numberOfRecipesFriends > 0){
								// Without a current token the friends step is skipped with an
								// error log, yet the run can still finish with STATUS_FINISHED.
								final AccessToken accessToken = AccessToken.getCurrentAccessToken();
								if(accessToken != null){
									GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
										@Override
										public void onCompleted(JSONObject inobject, GraphResponse response) {
											try {
												// Collects friend ids in order and maps each id that
												// has a cover to the cover's source; e.g. [{id:a,
												// cover:{source:x}}, {id:b}] gives ids [a, b] and
												// the map {a: x}.
												final JSONArray array = inobject.getJSONObject("friends").getJSONArray("data");
												List<String> mFriends = new ArrayList<>();
												Map<String,String> mCoverMap = new HashMap<>();
												for (int i = 0; i < array.length(); i++) {
													mFriends.add(array.getJSONObject(i).getString("id"));
													if(!array.getJSONObject(i).isNull("cover")){
														mCoverMap.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getJSONObject("cover").getString("source"));
													}
												}
												// An empty friends list stores an empty User array
												// instead of querying the server.
												if (mFriends.size() > 0) {
													FriendsResponse friendres = RestClient.get().getFriends(mFriends.toArray(new String[mFriends.size()]));
													if (friendres.getSuccess() == 1) {
														Logger.d(friendres.toString());
														// The overload taking covers is used only when at
														// least one friend had a cover.
														if(!mCoverMap.isEmpty()){
															SqliteDatabase.getInstance(getApplicationContext()).updateFriends(friendres.getUsers(),mCoverMap);
														}else{
															SqliteDatabase.getInstance(getApplicationContext()).updateFriends(friendres.getUsers());
														}
													}else{
														Logger.e(friendres.getMessage());
													}
													// Friend ids are read back from the database after
													// storing, so the latest-recipes request uses the
													// stored ids even when the friends request above
													// failed.
													String[] friendsid =  SqliteDatabase.getInstance(getApplicationContext()).getAllFriendsUserId();
													if(friendsid != null){
														if(friendsid.length > 0){
															switch(numberOfRecipesFriends){
																case 0:
																	break;
																default:
																	RecipesResponse recipesResponse = RestClient.get().getFriendsLatestRecipes(friendsid,numberOfRecipesFriends);
																	if(recipesResponse.getSuccess() == 1){

																		SqliteDatabase.getInstance(getApplicationContext()).updateLatestFriendRecipe(recipesResponse.getRecipes());
																	}else{
																		Logger.e(recipesResponse.getMessage());
																	}
																	break;
															}
														}
													}
												}else{
													SqliteDatabase.getInstance(getApplicationContext()).updateFriends(new User[0]);
												}
											} catch (JSONException je) {
												Logger.e(je,je.getMessage());
											} catch (NullPointerException e) {
												Logger.e(e,e.getMessage());
											}

											// Checked after the parse attempt and only logged, so
											// a Graph error does not change the broadcast status.
											if (response.getError() != null) {
												Logger.d("LoginError Facebook. Message :" + response.getError().getErrorMessage());
											}
										}
									});
									Bundle parameters = new Bundle();
									// Asks for each friend's cover and name nested under the
									// friends field, the shape the callback parses.
									parameters.putString("fields", "friends{cover,name}");
									request.setParameters(parameters);
									// Blocks until the Graph request completes, so the friends
									// step is done before the explore step starts.
									request.executeAndWait();
								}else{
									Logger.e("AccessToken was null for Facebook");
								}
							}
						}

					}

					// Explore runs only when its preference is on and the configured count is
					// positive.
					if(withExplore && numberOfRecipesExplore > 0){
						String explore_method = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("explore_recipe_main_method","1");
						Set<String> mLanguageList = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet("explore_languages",null);
						// With no stored language set, the database's language becomes the default
						// and is saved, so later runs reuse it.
						if(mLanguageList == null){
							mLanguageList = new HashSet<>();
							mLanguageList.add(SqliteDatabase.getInstance(getApplicationContext()).getLanguage());
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
							editor.putStringSet("explore_languages",mLanguageList);
							editor.apply();
						}

						// Requests from offset "0" with the count sent as a string, passing the
						// stored friend ids and the chosen languages.
						ExploreRecipeResponse exploreRecipeResponse = RestClient.get().getExploreRecipe(SqliteDatabase.getInstance(getApplicationContext()).getUserid(), explore_method,"0", numberOfRecipesExplore+"",SqliteDatabase.getInstance(getApplicationContext()).getAllFriendsUserId(), mLanguageList.toArray(new String[mLanguageList.size()]));
						SqliteDatabase.getInstance(getApplicationContext()).updateLastExploreRecipes(exploreRecipeResponse.getRecipesAsArrayList(),true);
					}
					// Stores the refresh time in milliseconds since the epoch in the Settings
					// file, reached only when every step above ran without throwing.
					SharedPreferences settings = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = settings.edit();
					prefsEditor.putLong("RefreshDate", new Date().getTime());
					prefsEditor.apply();
					publishResults(STATUS_FINISHED);
				} else {
					Logger.e(response.getMessage());
					publishResults(STATUS_ERROR);
				}
			}catch (NullPointerException ee){
				publishResults(STATUS_ERROR);
				Logger.e(ee,ee.getMessage());
			} catch (Exception e) {
				publishResults(STATUS_ERROR);
				Logger.e(e, e.getMessage());
			}
		}

	}

	/**
	 * Broadcasts status, one of the STATUS_* values.
	 */
	private void publishResults(int status) {
		// The action is this class's fully qualified name, so receivers filter on NOTIFICATION and
		// read the status from the RESULT extra.
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(RESULT,status);
		sendBroadcast(intent);
	}

}
