/*
 * Shows one friend's recipes in a collapsing-header screen with search. onCreate reads the
 * friend's ids, name and cover URL from saved state or intent extras, binds views and picks a grid
 * or list layout. It then loads the profile picture and cover, and fills the list from the local
 * SQLite data through init. While resumed, the activity is registered on the Otto bus; it posts a
 * FriendsRecipesEvent to request fresh data, and onRecipesResponse re-reads the database when the
 * answer arrives. The search view filters the adapter, and app bar offsets both fade the header
 * views and switch the list's nested scrolling on and off while searching.
 */
package com.dorvovan.myrecipes.friendrecipe;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.MyRecipesApplication;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.classes.Utils;
import com.dorvovan.myrecipes.classes.adapter.RecipesAdapter;
import com.dorvovan.myrecipes.classes.adapter.RecyclerViewClickListener;
import com.dorvovan.myrecipes.classes.service.TaskHelper;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.event.FriendsRecipesEvent;
import com.dorvovan.myrecipes.models.jsonresponse.RecipesResponse;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.recipe.RecipeActivity;
import com.dorvovan.myrecipes.view.imageview.CircularImageViewTarget;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class FriendsRecipeActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Transition names given to the cover and profile image views, so a shared-element transition
     * using the same names can match them.
     */
    public final static String VIEW_COVER_IMAGE = "friendsrecipe:coverimage";
    public final static String VIEW_PROFILE_IMAGE = "friendsrecipe:profileimage";

    private RecyclerView mRecyclerView;
    private TextView mNrOfRecipes;
    private MaterialSearchView searchView;
    /**
     * The first text-change callback only sets this flag; every later callback filters the
     * adapter.
     */
    private boolean mFirstRun;
    private String mUserId;
    private String mFacebookId;
    private String mName;
    /**
     * Filter text restored from saved state; init applies it once and then empties it.
     */
    private String searchStringSavedInstance = "";
    /**
     * True when the activity was rebuilt from saved state; onResume then posts no refresh request.
     */
    private boolean isSavedInstanceState;
    private boolean mSearchVisible = false;
    /**
     * Mirrors whether nested scrolling is currently enabled on the list, so each switch happens
     * once per change.
     */
    private boolean mAppbarNestledScrollEnabled = true;
    /**
     * Expanded fraction of the app bar at which nested scrolling was switched off during a search.
     */
    private float nestedledscrollpos = 0;
    /**
     * Set once the header has been partly collapsed, so full opacity is restored only after a fade
     * has happened.
     */
    private boolean mProcentBeenLessThan1;
    private boolean mRecipeFetched;
    private boolean mGoogleCardAnimation;

    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mImageparallax;
    private CircularImageViewTarget mProfileImage;

    /**
     * Cover image URL; null means none is known yet.
     */
    private String mCoverUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friends_recipe);

        bindActivity();

        ViewCompat.setTransitionName(mImageparallax,VIEW_COVER_IMAGE);
        ViewCompat.setTransitionName(mProfileImage, VIEW_PROFILE_IMAGE);

        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initParallaxValues();
        initSearchView();

        // Missing keys fall back to "0" for the ids, null for the cover URL and "" for the name.
        if(savedInstanceState != null) {
            mUserId = savedInstanceState.getString("userid", "0");
            mFacebookId = savedInstanceState.getString("facebookid", "0");
            mCoverUrl = savedInstanceState.getString("coverurl", null);
            mName = savedInstanceState.getString("name","");
            mRecipeFetched = savedInstanceState.getBoolean("recipesfetched");
            searchStringSavedInstance = savedInstanceState.getString("searchStringSavedInstance","");
            isSavedInstanceState = true;
        }
        else {
            // A fresh start needs intent extras. Only the Facebook id has a default ("0"); userid,
            // coverurl and name can come back null.
            Bundle mBundle = getIntent().getExtras();

            mUserId = mBundle.getString("userid");
            mFacebookId = mBundle.getString("facebookid", "0");
            mCoverUrl = mBundle.getString("coverurl");
            mName = mBundle.getString("name");
            isSavedInstanceState = false;
        }

        // Tablets get a grid with a column count from resources; other devices get a single-column
        // list.
        if(getResources().getBoolean(R.bool.isTablet)) {
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), getResources().getInteger(R.integer.grid_column));
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        else {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
        }

        // The preference reads true when it has never been set.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mGoogleCardAnimation = preferences.getBoolean("googlecardanimation", true);

        // Placeholder count, kept when init finds no stored recipes and no adapter exists yet.
        mNrOfRecipes.setText("0 " + getString(R.string.recipes));

        loadFriendInfo();

        // Shows whatever is already stored for this friend before any refresh answer arrives.
        init(getApplicationContext());
        // The cover is fetched in the background only when no URL came in and a real Facebook id
        // is known ("0" stands for unknown).
        if(mCoverUrl == null && !mFacebookId.equals("0")) {
            TaskHelper.execute(new GetCoverImage());
        }

        // Registered last, after views and flags are set up, because the callback uses them.
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    /**
     * Each id must exist in activity_friends_recipe with the cast type, or the cast throws.
     */
    private void bindActivity() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.main_collapsing);
        mImageparallax = (ImageView) findViewById(R.id.imageview_placeholder);
        mNrOfRecipes = (TextView) findViewById(R.id.textview_recipes);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mProfileImage = (CircularImageViewTarget) findViewById(R.id.profilepic_imageview);
    }

    private void initSearchView() {
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Utils.hideKeybord(FriendsRecipeActivity.this);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is null until init has found at least one recipe, so early typing
                // filters nothing.
                if (mFirstRun) {
                    if(mRecyclerView.getAdapter() != null)
                        ((RecipesAdapter) mRecyclerView.getAdapter()).filter(newText, 0);
                }
                else
                    mFirstRun = true;
                return true;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                mSearchVisible = true;
                // Opening the search expands the app bar with animation, so the header is visible
                // while searching.
                mAppBarLayout.setExpanded(true, true);
            }

            @Override
            public void onSearchViewClosed() {
                mSearchVisible = false;
            }
        });
    }

    private void initParallaxValues() {
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams)
                mImageparallax.getLayoutParams();

        // The changed params only take effect because they are set back on the view on the next
        // line.
        layoutParams.setParallaxMultiplier(0.9f);
        mImageparallax.setLayoutParams(layoutParams);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

        // Turns the offset into the expanded fraction. Example: range 400 and offset -300 give
        // 300/400 = 0.75 collapsed, so percentage = 0.25 expanded; offset 0 gives 1.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / maxScroll;
        percentage = 1 - percentage;

        Log.d("percentage", "" + percentage);

        // While searching, once the bar is at most 28% expanded, list scrolling stops driving the
        // bar and the fraction is remembered; for example 0.25 is stored.
        if (mSearchVisible && mAppbarNestledScrollEnabled && percentage <= 0.28f) {
            mRecyclerView.setNestedScrollingEnabled(false);
            mAppbarNestledScrollEnabled = false;
            nestedledscrollpos = percentage;
        }
        else if (!mSearchVisible && !mAppbarNestledScrollEnabled) {
            mRecyclerView.setNestedScrollingEnabled(true);
            mAppbarNestledScrollEnabled = true;
        }
        else if (mSearchVisible && !mAppbarNestledScrollEnabled && percentage >= nestedledscrollpos) {
            mRecyclerView.setNestedScrollingEnabled(true);
            mAppbarNestledScrollEnabled = true;
        }

        // Below full expansion, alpha is 60% of the expanded fraction: 0.5 gives 0.3. Alpha
        // therefore never exceeds 0.6 while partly collapsed and jumps to 1 only at full
        // expansion.
        if (percentage < 1f) {
            mProcentBeenLessThan1 = true;

            percentage = percentage * 0.6f;

            mProfileImage.setAlpha(percentage);
            mNrOfRecipes.setAlpha(percentage);
        }
        else if (mProcentBeenLessThan1) {
            mProfileImage.setAlpha(1f);
            mNrOfRecipes.setAlpha(1f);
        }
    }

    private void loadFriendInfo() {
        // The profile picture comes from the Facebook Graph picture URL for the id at 200×200; the
        // view is cast to a Picasso Target to receive it.
        Picasso.with(getApplicationContext())
                .load("https://graph.facebook.com/" + mFacebookId + "/picture?width=200&height=200")
                .into((Target) mProfileImage);

        mToolbar.setTitle(mName);

        // On Lollipop and newer, with a shared-element enter transition, the cover loads now and
        // again when the transition ends. Otherwise it loads once. Without a cover URL nothing
        // loads here.
        if(mCoverUrl != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && addTransitionListener())
                loadThumbnail();
            else
                loadFullSizeImage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.friend_recipe_list_menu, menu);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        // Attaches the search view to the menu's search item, so the menu must contain
        // action_search.
        searchView.setMenuItem(searchViewItem);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls the superclass directly, skipping this class's onBackPressed. Up therefore
                // leaves the screen even while the search is open.
                super.onBackPressed();
                break;
            case R.id.action_update:
                // Posts the same request that onResume sends; the answer arrives in
                // onRecipesResponse.
                BusProvider.getInstance().post(new FriendsRecipesEvent(mUserId,1));
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code REQUEST_VOICE carries speech recognizer results from voice search. The
        // first non-empty match becomes the query without submitting it.
        if (requestCode == MaterialSearchView.REQUEST_VOICE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                String searchWrd = matches.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.setQuery(searchWrd, false);
                }
            }
            // Voice results are consumed here; any other result goes on to the superclass.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These keys match those read in onCreate.
        savedInstanceState.putString("userid",mUserId);
        savedInstanceState.putString("facebookid",mFacebookId);
        savedInstanceState.putString("name",mName);
        savedInstanceState.putBoolean("recipesfetched",mRecipeFetched);

        // The search string is saved only when an adapter exists.
        if(mRecyclerView.getAdapter() != null)
            savedInstanceState.putString("searchStringSavedInstance",((RecipesAdapter)mRecyclerView.getAdapter()).getSearchString());
        // The cover URL is saved only when known, so a restored screen without it fetches it again
        // if the Facebook id is known.
        if(mCoverUrl != null)
            savedInstanceState.putString("coverurl",mCoverUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from resume to pause, so responses are delivered only while this
        // screen is in the foreground.
        BusProvider.getInstance().register(this);

        // Skips posting when a load for this user is already running, avoiding a duplicate
        // request.
        boolean isLoading = ((MyRecipesApplication) getApplication()).getDatabaseManager().isFriendsRecipeLoading(mUserId);

        // isSavedInstanceState is never reset, so a restored activity never requests data here. It
        // relies on stored rows and the update menu item instead.
        if(!isSavedInstanceState && !isLoading)
            BusProvider.getInstance().post(new FriendsRecipesEvent(mUserId,1));
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onRecipesResponse(RecipesResponse recipesResponse) {
        // A success value above zero triggers a re-read of the database; the response's own
        // content is not used here.
        if(recipesResponse.getSuccess() > 0) {
            init(getApplicationContext());
        }
        else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_get_recipes),Snackbar.LENGTH_LONG).show();
        }
    }

    private void init(Context context) {
        // Rows come from the SQLite singleton. With rows, the count and adapter are updated or
        // created. With none and an adapter present, the list and count are cleared. With none and
        // no adapter, nothing changes.
        List<Recipe> mRecipes = SqliteDatabase.getInstance(context).getAllRecipesForFriend(mUserId);
        if (mRecipes != null && mRecipes.size() > 0) {
            if(mNrOfRecipes != null)
                mNrOfRecipes.setText(mRecipes.size() + " " +getString(R.string.recipes));

            if(mRecyclerView.getAdapter() != null)
                ((RecipesAdapter)mRecyclerView.getAdapter()).refreshAdapter(mRecipes);
            else {
                RecipesAdapter mAdapter = new RecipesAdapter(context, mRecipes, 1, true, true);
                mAdapter.setClickListener(new RecyclerViewClickListener() {
                    @Override
                    public void onClick(View view, int pos, boolean longClick) {
                        // Long clicks are ignored.
                        if (!longClick) {
                            // The recipe is taken from whichever adapter is on the view at click
                            // time.
                            Recipe recipe = ((RecipesAdapter) mRecyclerView.getAdapter()).getRecipe(pos);
                            Intent intent = new Intent(FriendsRecipeActivity.this, RecipeActivity.class);

                            // These extras carry the list entry's id, title, image URL and palette
                            // colour to RecipeActivity, marked as a friend's recipe with this user
                            // id.
                            intent.putExtra("friendrecipe", true);
                            intent.putExtra("friend_userid", mUserId);
                            intent.putExtra("recipeid", recipe.getRecipeId());
                            intent.putExtra("title", recipe.getTitle());
                            intent.putExtra("imageurl", recipe.getImageUrl());
                            intent.putExtra("paletteRGB", recipe.getPaletteRGBColor());
                            intent.putExtra("method", RecipeActivity.FRIENDRECIPEIDMETHOD);

                            // The recipe opens with request code 1. onActivityResult here handles
                            // only REQUEST_VOICE, so that result goes to the superclass.
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                mRecyclerView.setAdapter(mAdapter);
            }
            // The filter saved before recreation is applied once. After that refreshAdapter filters
            // the full list again with the search the user has typed since.
            if(mRecyclerView.getAdapter() != null && searchStringSavedInstance.length() > 0) { //Set filter
                ((RecipesAdapter)mRecyclerView.getAdapter()).filter(searchStringSavedInstance, 0);
                searchStringSavedInstance = "";
            }
        }
        else if(mRecyclerView.getAdapter() != null){
            List<Recipe> recipes = new ArrayList<>();
            ((RecipesAdapter)mRecyclerView.getAdapter()).refreshAdapter(recipes);
            if(mNrOfRecipes != null)
                mNrOfRecipes.setText("0 " + getString(R.string.recipes));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; a second back leaves the screen.
        if (searchView.isSearchOpen())
            searchView.closeSearch();
        else
            super.onBackPressed();
    }

    private void loadThumbnail() {
        // Same load as loadFullSizeImage: the cover URL or, when null, the bundled background,
        // without Picasso's fade.
        if (mCoverUrl != null)
            Picasso.with(mImageparallax.getContext()).load(mCoverUrl).noFade().into(mImageparallax);
        else
            Picasso.with(mImageparallax.getContext()).load(R.drawable.background).noFade().into(mImageparallax);
    }

    private void loadFullSizeImage() {
        if (mCoverUrl != null)
            Picasso.with(mImageparallax.getContext()).load(mCoverUrl).noFade().into(mImageparallax);
        else
            Picasso.with(mImageparallax.getContext()).load(R.drawable.background).noFade().into(mImageparallax);
    }

    /**
     * Returns true only when the window has a shared-element enter transition and a listener was
     * attached. The caller then loads now and reloads when the transition ends.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        final Transition transition = getWindow().getSharedElementEnterTransition();

        if (transition != null) {
            // There is an entering shared element transition so add a listener to it
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // As the transition has ended, we can now load the full-size image
                    loadFullSizeImage();

                    // Make sure we remove ourselves as a listener
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionStart(Transition transition) {
                    // No-op
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    // Make sure we remove ourselves as a listener
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionPause(Transition transition) {
                    // No-op
                }

                @Override
                public void onTransitionResume(Transition transition) {
                    // No-op
                }
            });

            return true;
        }
        // If we reach here then we have not added a listener
        return false;
    }

    /**
     * Fetches the friend's Facebook cover URL off the UI thread. It is started from onCreate when
     * no cover URL is known, and it delivers a URL string or null.
     */
    private class GetCoverImage extends AsyncTask<Void, String, String> {

        public GetCoverImage() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The field mCoverUrl is written only in onPostExecute on the UI thread.
            String coverUrl = null;
            try {
                // Without a current Facebook access token the result stays null. Any exception is
                // logged and also yields null.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                if (accessToken != null) {
                    coverUrl = Utils.getFacebookCoverUrl(mFacebookId, accessToken.getToken());
                }
            } catch (Exception ex) {
                Logger.e(ex, ex.getMessage());
            }

            return coverUrl;
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // The result is stored even when null; the load methods then fall back to the
                // bundled background.
                mCoverUrl = res;

                // Uses the same choice as loadFriendInfo. A NullPointerException while loading is
                // caught and ignored, leaving the header unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && addTransitionListener())
                    loadThumbnail();
                else
                    loadFullSizeImage();
            } catch (NullPointerException nullex) {

            }
        }
    }
}
