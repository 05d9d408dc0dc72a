/*
 * Builds the app's start screen and keeps it current. The screen holds panels for the last used
 * and last created recipe, horizontal strips of recent friend and explore recipes, a welcome or
 * version card, a configurable floating action button and an expandable list of comment
 * notifications. onCreateView reads the default shared preferences, fills each panel from the
 * local SQLite store and restores saved scroll positions. Later refreshes arrive through the host
 * activity's database-update callbacks, onResume and the results of activities started here.
 * Between onResume and onPause the fragment is registered on the Otto bus, where it posts
 * comment-notify and delete events and receives their responses through @Subscribe methods. The
 * fields mLastRecipe and mNewRecipe remember what the two panels show, so checkLatestRecipe
 * redraws a panel only when the stored recipe has changed.
 */
package com.dorvovan.myrecipes.mainactivity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mrengineer13.snackbar.SnackBar;
import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.classes.SwipeDismissTouchListener;
import com.dorvovan.myrecipes.classes.Utils;
import com.dorvovan.myrecipes.classes.service.UpdateService;
import com.dorvovan.myrecipes.database.MsqlDatabase;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.friendrecipe.PaletteTransformation;
import com.dorvovan.myrecipes.login.LoginActivity;
import com.dorvovan.myrecipes.models.event.CommentNotifyEvent;
import com.dorvovan.myrecipes.models.event.DeleteAllCommentNotify;
import com.dorvovan.myrecipes.models.event.DeleteCommentNotifyEvent;
import com.dorvovan.myrecipes.models.event.DeleteRecipeEvent;
import com.dorvovan.myrecipes.models.jsonresponse.CommentNotifyResponse;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteRecipeResponse;
import com.dorvovan.myrecipes.models.object.CommentNotify;
import com.dorvovan.myrecipes.models.object.ExploreRecipe;
import com.dorvovan.myrecipes.models.object.Friend;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.recipe.RecipeActivity;
import com.dorvovan.myrecipes.view.imageview.CircularImageView;
import com.dorvovan.myrecipes.view.imageview.CircularImageViewTarget;
import com.dorvovan.myrecipes.view.layout.ExpandablePanel;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.Locale;

/**
 * Implements the host activity's two callback interfaces, so MainRecipesActivity can report when a
 * database update starts, finishes or fails. It also implements SwipeRefreshLayout's listener, so
 * a pull gesture asks the activity to start that update.
 */
public class MainFragment extends Fragment implements MainRecipesActivity.OnDatabaseUpdated,
        MainRecipesActivity.OnDatabaseStartedUpdate,SwipeRefreshLayout.OnRefreshListener{

    /**
     * Recipe currently shown in the last-used panel, or null when the panel is hidden;
     * checkLatestRecipe compares its recipe id with the stored one to decide whether to redraw.
     */
    private Recipe mLastRecipe;
    /**
     * Recipe currently shown in the latest-new panel, or null; handled by checkLatestRecipe
     * exactly like mLastRecipe.
     */
    private Recipe mNewRecipe;
    /**
     * Row inside mHorizontialScroll that receives one friend_recipe_item view per friend recipe;
     * it is emptied before each refill.
     */
    private LinearLayout mHorizontalLinearLayout;
    /**
     * Row inside mExploreHorizontialScroll that receives one item per explore recipe; it is
     * emptied before each refill, like the friend row.
     */
    private LinearLayout mExploreHorizontalLinearLayout;
    /**
     * Vertical container of the start screen; the welcome card and the version card are both
     * inserted at index 0, above the other content.
     */
    private LinearLayout mLinearLayoutContainer;
    /**
     * Friend recipes from the last load, or null if the database returned none; replaced each time
     * setLatestFriendRecipe runs.
     */
    private List<Recipe> mFriendsRecipe;
    /**
     * Friend-recipe strip; its scroll offset is saved in onSaveInstanceState, and its touch
     * listener switches pull-to-refresh off while it is dragged sideways.
     */
    private HorizontalScrollView mHorizontialScroll;
    private HorizontalScrollView mExploreHorizontialScroll;
    private FloatingActionButton mFab;
    /**
     * Inflated layout returned from onCreateView; several methods check it for null before looking
     * up views, because it is only set once onCreateView has run.
     */
    private View mRootView;
    /**
     * Pull-to-refresh wrapper whose spinner is turned on and off by the update callbacks, onResume
     * and the delete response.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Main vertical scroller; its scroll position decides whether pull-to-refresh is enabled, and
     * the position is saved and restored across recreation.
     */
    private NestedScrollView mScrollView;
    /**
     * Number of friend recipes to load, parsed from the friends_recipe preference with default 10;
     * 0 or less turns the strip off. It is only assigned for Facebook logins, so for any other
     * login it keeps its default of 0.
     */
    private int nrOfFriendRecipe;
    /**
     * Number of explore recipes to load, parsed from the explore_recipes preference with default
     * 10; 0 or less leaves the explore strip unfilled.
     */
    private int nrOfExploreRecipe;
    /**
     * True while the welcome card sits in the container, so onDatabaseUpdated knows to remove it
     * once a recipe exists.
     */
    private boolean welcomeCard;
    /**
     * Copy of the colorize preference; when true, each loaded recipe image feeds a Palette whose
     * vibrant colour is stored on the recipe and later passed to RecipeActivity as paletteRGB.
     */
    private boolean mColorize;
    /**
     * Copy of the show_images_start preference; when false, no recipe image is loaded and each
     * recipe image view is set to GONE.
     */
    private boolean mShowImages;
    /**
     * Current user loaded from SQLite in onCreateView; its id goes into comment-notify events, and
     * its id, hashcode and last new recipe id go into delete events.
     */
    private User mUser;

    /**
     * Inflates the start layout and wires the whole screen in order: preferences, toolbar, FAB,
     * pull-to-refresh and scroll listeners, the friend and explore strips, the two recipe panels,
     * the welcome card, restored scroll positions, the version card check and a one-time showcase.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        mRootView = inflater.inflate(R.layout.fragment_start, container, false);
        // Preferences are read once per view creation, so a changed setting takes effect the next
        // time this view is built.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mColorize = preferences.getBoolean("colorize", true);
        mShowImages = preferences.getBoolean("show_images_start", true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.ptr_layout);
        mScrollView = (NestedScrollView) mRootView.findViewById(R.id.scroll);
        mHorizontialScroll = (HorizontalScrollView) mRootView.findViewById(R.id.horizontalScrollView);
        mLinearLayoutContainer = (LinearLayout) mRootView.findViewById(R.id.linearlayout_start_container);
        mHorizontalLinearLayout = (LinearLayout) mRootView.findViewById(R.id.horizontalLinearInScrollView);
        mExploreHorizontalLinearLayout = (LinearLayout) mRootView.findViewById(R.id.exploreHorizontalLinearInScrollView);
        mExploreHorizontialScroll = (HorizontalScrollView) mRootView.findViewById(R.id.exploreHorizontalScrollView);
        Toolbar mToolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);

        //Sets the title
        mToolbar.setTitle(getString(R.string.main));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((MainRecipesActivity) getActivity()).setUpNav();
        ((MainRecipesActivity) getActivity()).setActionBarTitleAndPosition("", 1);

        mFab = (FloatingActionButton) mRootView.findViewById(R.id.fab);
        // fab_option is stored as a string and parsed here; the default "1" selects the search
        // button, and a value that is not a number would throw NumberFormatException.
        int fabOption = Integer.parseInt(preferences.getString("fab_option","1"));
        initFab(fabOption);

        //Set properties to the PullToRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.ptr_layout);
        // This fragment's onRefresh reacts to the pull gesture by asking the host activity to
        // update the database.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_colors));
        // Pull-to-refresh is enabled only while the vertical scroll sits at the very top;
        // otherwise a downward drag in the middle of the content would start a refresh instead of
        // scrolling up. Example: scrollY 0 enables it, scrollY 120 disables it.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = mScrollView.getScrollY();
                if (scrollY == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });
        // While the friend strip is dragged sideways, pull-to-refresh is disabled so a diagonal
        // swipe does not start a refresh; it is re-enabled on finger up or cancel. Returning false
        // leaves the event for the scroll view to consume, so the strip still scrolls.
        mHorizontialScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mSwipeRefreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Allow refresh
                        mSwipeRefreshLayout.setEnabled(true);
                        break;
                }
                return false;
            }
        });

        //If login with Facebook set the latest from friends
        if(((MainRecipesActivity) getActivity()).getLoginType() == LoginActivity.FACEBOOKLOGIN){

            // Friend recipes apply only to Facebook logins; friends_recipe defaults to 10, and a
            // value of 0 skips the load so the strip keeps its layout visibility.
            nrOfFriendRecipe = Integer.parseInt(preferences.getString("friends_recipe","10"));
            if(nrOfFriendRecipe > 0){
                setLatestFriendRecipe();
            }

        }

        // Explore recipes are loaded for every login type; explore_recipes defaults to 10, and 0
        // skips the load.
        nrOfExploreRecipe = Integer.parseInt(preferences.getString("explore_recipes","10"));
        if(nrOfExploreRecipe > 0){
            setLatestExploreRecipe();
        }

        //Get the user
        mUser = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getUser();

       //Get last recipes
        mLastRecipe = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getLastUsedRecipe();
        // Both lookups seed the fields that checkLatestRecipe later compares against, so later
        // calls only redraw on a change.
        mNewRecipe = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getLastNewRecipe();
        // Each setter shows its panel for a non-null recipe and hides it for null, so both calls
        // are needed even when the store is empty.
        setLastestUsedRecipe(mLastRecipe, mRootView);
        setLastestNewRecipe(mNewRecipe, mRootView);


        // The welcome card appears only when both panels are empty, meaning no recipe has been
        // opened or created yet.
        if (mLastRecipe == null && mNewRecipe == null) {
            showWelcomeCard(mRootView);
        }

        // Positions saved in onSaveInstanceState are applied with post, so the scroll runs after
        // the views are laid out; before measurement the content has no height and the offset
        // would be clamped to zero.
        if (savedInstanceState != null) {
            final int[] position = savedInstanceState.getIntArray("SCROLL_POSITION");
            if (position != null) {
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.scrollTo(position[0], position[1]);
                    }
                });
            }
            final int[] positionHor = savedInstanceState.getIntArray("SCROLL_POSITION_HOR");
            // The horizontal position is restored the same way, under its own key, and only if the
            // strip view exists in this layout.
            if (positionHor != null && mHorizontialScroll != null) {
                mHorizontialScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        mHorizontialScroll.scrollTo(positionHor[0], positionHor[1]);
                    }
                });
            }

        }

        // Decides whether a version card is shown; it needs mRootView and mLinearLayoutContainer,
        // which are set above.
        checkShowVersionCard(preferences);

        // Run showcase of features
        if(preferences.getBoolean("Showcase",true)){
            // The Showcase flag is cleared before the activity starts, so the showcase runs at
            // most once while this preference is kept, even if the screen is left mid-showcase.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("Showcase",false);
            editor.apply();

            Intent intent = new Intent(getActivity(),com.dorvovan.myrecipes.showcase.ShowcaseActivity.class);
            // Request code 2 marks the showcase, and onActivityResult finishes the update
            // bookkeeping for it when it returns.
            startActivityForResult(intent,2);

        }


        return mRootView;
    }


    //interface to recive event of accual update of DB
    //stop refresh state
    @Override
    public void onDatabaseUpdated() {
        // Reloads the friend and explore strips with the same preference gates as onCreateView,
        // re-checks the two recipe panels, drops the welcome card once a recipe exists, then stops
        // the spinner. A NullPointerException, for instance from getActivity() returning null
        // while the fragment is detached, is logged instead of propagating.
        try {
            // mRootView is null until onCreateView has run, so nothing is touched before the view
            // exists.
            if (mRootView != null) {

                if (((MainRecipesActivity) getActivity()).getLoginType() == LoginActivity.FACEBOOKLOGIN) {
                    if (nrOfFriendRecipe > 0) {

                        setLatestFriendRecipe();

                    }
                }
                if (nrOfExploreRecipe > 0) {
                    setLatestExploreRecipe();
                }
                checkLatestRecipe();

                // Removes the child at index 0 of the container, where showWelcomeCard placed the
                // card, as soon as either panel has a recipe; clearing welcomeCard makes this
                // happen once.
                if (welcomeCard && (mLastRecipe != null || mNewRecipe != null)) {
                    LinearLayout linearLayout = (LinearLayout) mRootView.findViewById(R.id.linearlayout_start_container);
                    linearLayout.removeViewAt(0);
                    welcomeCard = false;
                }

                // The spinner is stopped last, after the panels show the updated data.
                if(mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
        catch(NullPointerException e){
            Logger.e(e, e.getMessage());
        }

    }

    //called when update fails and updateDB proces is done
    @Override
    public void onDatabaseUpdateFailed() {

        // Only stops the spinner; the strips and panels keep whatever they showed before the
        // failed update.
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    //interface to recive event when update is started in mainActivity
    //set refreshstate to true
    @Override
    public void onDatabaseStartedUpdate() {
        // Called when the host activity starts an update, so a refresh begun elsewhere also shows
        // the spinner here.
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Configures the FAB from the fab_option preference: 1 opens search, 2 opens the fill-out view
     * and keeps the layout's icon, 3 creates a recipe, 4 hides it. Any other value matches no
     * case, so the button gets no click listener but still goes through the delayed show below.
     */
    private void initFab(int fabOption){

        switch(fabOption){

            case 1: {
                //Search
                mFab.setImageResource(R.drawable.ic_action_action_search);
                mFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainRecipesActivity) getActivity()).displayView(2, false, true, "");
                    }
                });
                break;
            }
            case 2: {
                //Fill out recipes
                mFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainRecipesActivity) getActivity()).displayView(2, false);
                    }
                });
                break;
            }
            case 3: {
                //create recipe
                mFab.setImageResource(R.drawable.ic_action_new_white);
                mFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainRecipesActivity) getActivity()).displayView(3, false);
                    }
                });
                break;
            }
            case 4: {
                // Hidden: the FAB is not shown again after layout.
                mFab.hide();
                // Returning here skips the layout listener, so the hidden button is never shown
                // again for this view.
                return;
            }
        }

        //Hide the FAB and show it again shortly after layout
        mFab.hide();
        // The button is hidden first and shown after layout, so it animates in once the screen has
        // been drawn.
        ViewTreeObserver observer = mFab.getViewTreeObserver();
        // The listener removes itself on the first layout pass, so the delayed show is scheduled
        // only once; API levels before Jelly Bean only offer the older
        // removeGlobalOnLayoutListener name.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mFab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                mFab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
                // new Handler() binds to the looper of the current thread, which is the main
                // thread because layout callbacks run there; the show runs 300 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFab.show();
                    }
                }, 300);


            }
        });

    }
    /**
     * Compares the app version from Utils.getVersion with the last_version_card preference. On
     * first run the stored value is 0, so the current version is saved and no card appears. After
     * an upgrade the card is shown only when the new version is 54, and it is recorded when the
     * user taps OK; any other newer version is recorded at once without a card. Example: stored 53
     * and current 54 shows the card; stored 54 and current 55 just stores 55.
     */
    private void checkShowVersionCard(SharedPreferences preferences){

        int mVersion = Utils.getVersion(getActivity().getApplicationContext());
        int mLastVersion = preferences.getInt("last_version_card", 0);

        if (mLastVersion == 0) {
            preferences.edit().putInt("last_version_card", mVersion).apply();
            mLastVersion = mVersion;
        }

        if (mLastVersion < mVersion) {
            if (mVersion == 54) {
                showVersionCard(mRootView,mVersion,preferences);
            }else {
                preferences.edit().putInt("last_version_card", mVersion).apply();
            }
        }
    }
    /**
     * Starts NewFeatureActivity for a result under request code 1, passing the version as the
     * last_version_card extra.
     */
    private void startFeatureActivity(int version){

        Intent intent = new Intent(getActivity(),NewFeatureActivity.class);
        intent.putExtra("last_version_card",version);
        startActivityForResult(intent,1);

    }

    /**
     * Registers on the bus before posting the comment request, so the matching response has a
     * subscriber here, then syncs the spinner with the update service and re-checks the two recipe
     * panels.
     */
    @Override
    public void onResume() {
        super.onResume();
        //set this fragment as eventlistener, register
        BusProvider.getInstance().register(this);

        //Set correct refresh animation
        try {
            // Shows the spinner when UpdateService is running, and clears a spinner that is still
            // on when the service is not running.
            if (UpdateService.isServiceRunning(getActivity().getApplicationContext())) {
                setRefreshing();
            }else if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } catch (NullPointerException e) {
            Logger.e(e, e.getMessage());
        }

        //Get comment notifications
        BusProvider.getInstance().post(new CommentNotifyEvent(mUser.getUserId()));

        //Get latest used and new recipe (check for deleted an update latest)
        checkLatestRecipe();

    }
    @Override
    public void onPause() {
        // Unregistering pairs with the register call in onResume, so bus events are only handled
        // while the fragment is resumed.
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    // comment notifiation event
    // get new comment notifications set up panel
    @Subscribe
    public void onCommentNotifyResponse(CommentNotifyResponse commentNotifyResponse) {

        // A failed response is ignored, and the notification panel keeps what it showed before.
        if(commentNotifyResponse.isSuccess()){
            setCommentNotify(commentNotifyResponse.getmCommentsNotify());
        }

    }

    //set the standard refresh (loading sign)
    private void setRefreshing() {
        // The spinner is only turned on when it is not already on; the call is posted to the
        // view's queue so it runs after pending layout work.
        if(!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the x and y offsets of both scroll views; onCreateView reads them back under the
        // same keys when the view is recreated.
        if(mScrollView != null){
            outState.putIntArray("SCROLL_POSITION",new int[]{ mScrollView.getScrollX(), mScrollView.getScrollY()});
        }
        if(mHorizontialScroll != null){
            outState.putIntArray("SCROLL_POSITION_HOR",new int[]{ mHorizontialScroll.getScrollX(), mHorizontialScroll.getScrollY()});
        }
    }

    /**
     * Inflates the welcome card, greets the user by first name when a user row exists, sizes it at
     * a fixed width centred on tablets or full width on phones, and inserts it at index 0 of the
     * start container before setting welcomeCard.
     */
    private void showWelcomeCard(View rootView){
        LayoutInflater mInflater = (LayoutInflater)
                rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the LinearLayout parameters are built and set explicitly
        // below before the view is added.
        View view  = mInflater.inflate(R.layout.welcome_card,null);

        User user = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getUser();
        // Without a stored user the card keeps the text from its layout.
        if( user != null){
            TextView textView = (TextView) view.findViewById(R.id.textview_welcomme);
            textView.setText(String.format("%s %s!", getString(R.string.welcome), user.getFirst_Name()));}

            // R.bool.isTablet comes from resources, so its value follows the resource qualifiers
            // of the current configuration.
            if(getResources().getBoolean(R.bool.isTablet)) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.welcome_card_width), LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER_HORIZONTAL;
                // setMargins takes pixels, so these margins do not scale with screen density.
                param.setMargins(20, 25, 20, 25);
                view.setLayoutParams(param);
            }
        else{
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER_HORIZONTAL;
                param.setMargins(20, 25, 20, 25);
                view.setLayoutParams(param);
            }

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_start_container);
            linearLayout.addView(view,0);

        // Tells onDatabaseUpdated that the card is present and must be removed once a recipe
        // exists.
        welcomeCard = true;
    }

    /**
     * Builds the card for a version; only version 54 has a layout here. Tapping the OK text stores
     * the version in last_version_card, so checkShowVersionCard will not show the card again, then
     * slides the card left while fading it and removes it from the container when the animation
     * ends.
     */
    private void showVersionCard(View rootView, final int version,final SharedPreferences preferences){
        LayoutInflater mInflater = (LayoutInflater)
                rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        switch(version){

            case 54: {
                view = mInflater.inflate(R.layout.version_card_nutrition, null);
                break;
            }
        }

        if(getResources().getBoolean(R.bool.isTablet)) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.welcome_card_width), LinearLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER_HORIZONTAL;
            param.setMargins(20, 25, 20, 25);
            view.setLayoutParams(param);
        }
        else{
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER_HORIZONTAL;
            param.setMargins(20, 25, 20, 25);
            view.setLayoutParams(param);
        }

        TextView textView = (TextView) view.findViewById(R.id.textView_okey_version);
        final View cardView = view;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version is saved before the animation starts, so the card stays dismissed
                // even if the animation never finishes.
                preferences.edit().putInt("last_version_card", version).apply();
                // Moves the card 1000 px to the left and fades it to transparent over 400 ms;
                // removal waits for onAnimationEnd so the card stays in the layout while it moves.
                cardView.animate().translationX(-1000).alpha(0)
                        .setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLinearLayoutContainer.removeView(cardView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });

        // The card goes to index 0 of the container, above the recipe panels.
        mLinearLayoutContainer.addView(view,0);
    }

    //SwipeToRefresh, update DB
    @Override
    public void onRefresh() {
        //Update the comment notifications
        BusProvider.getInstance().post(new CommentNotifyEvent(mUser.getUserId()));
        ((MainRecipesActivity) getActivity()).UpdateDB(true,false);
    }

    //Get latest friend recipes, if any and set up in panel
    private void setLatestFriendRecipe(){

            // Rebuilds the friend strip: loads up to nrOfFriendRecipe friend recipes, clears the
            // row and adds one item per recipe with its title, portions, time, image and the
            // friend's profile picture. With a null list or no root view nothing changes, and the
            // strip keeps its layout visibility.
            try {

                mFriendsRecipe = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getLatestFriendRecipes(nrOfFriendRecipe);

                if(mFriendsRecipe != null && mRootView != null){

                    mHorizontialScroll.setVisibility(View.VISIBLE);
                    // The row is cleared first because this method runs again on each database
                    // update; without it items would pile up.
                    mHorizontalLinearLayout.removeAllViews();

                    TextView textView = (TextView) mRootView.findViewById(R.id.friends_textview);
                    textView.setVisibility(View.VISIBLE);

                    for(final Recipe recipe : mFriendsRecipe){
                        LayoutInflater mInflater = (LayoutInflater)
                                mRootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated without a parent; margins are applied through LayoutParams just
                        // before the item is added to the row.
                        View mLview = mInflater.inflate(R.layout.friend_recipe_item, null);

                        final ImageView imageView = (ImageView) mLview.findViewById(R.id.imageView_recipe_image);
                        TextView tTitle = (TextView) mLview.findViewById(R.id.textView_title);
                        TextView tTime = (TextView) mLview.findViewById(R.id.textView_time);
                        TextView tPortion = (TextView) mLview.findViewById(R.id.textView_portion);
                        final String mImageUrl = recipe.getImageUrl();
                        // Image loads are posted to the main looper because Picasso's into() must
                        // be called on the main thread.
                        Handler uiHandler = new Handler(Looper.getMainLooper());

                        if(mShowImages) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // fit() waits until the ImageView has been measured and then
                                    // scales to its size, while centerCrop fills the box; the
                                    // palette is read in onSuccess from the bitmap that was set.
                                    Picasso.with(imageView.getContext()).load(mImageUrl).fit().centerCrop()

                                            .error(R.drawable.selector_white)
                                            .placeholder(android.R.color.white)
                                            .transform(PaletteTransformation.instance())
                                            .into(imageView, new com.squareup.picasso.Callback.EmptyCallback() {
                                                @Override
                                                public void onSuccess() {

                                                    // With colorize on, the vibrant swatch's RGB is
                                                    // stored on the recipe and later sent as paletteRGB
                                                    // to RecipeActivity; an image without a vibrant
                                                    // swatch leaves the recipe's colour unchanged. The
                                                    // colour is only known after the image loads, so a
                                                    // tap before that sends the value the recipe already
                                                    // had.
                                                    if (mColorize) {
                                                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                                        Palette palette = PaletteTransformation.getPalette(bitmap);
                                                        Palette.Swatch textSwatch = palette.getVibrantSwatch();
                                                        if(textSwatch != null) {
                                                            recipe.setPaletteRGBColor(textSwatch.getRgb());
                                                        }
                                                    }
                                                }

                                            });

                                }
                            });
                        }else{
                            // With images off the view is removed from the layout, so the item
                            // shrinks to its text.
                            imageView.setVisibility(View.GONE);
                        }
                        tTitle.setText(recipe.getTitle());
                        // Concatenating with an empty string turns the number into text; passing
                        // an int straight to setText would be read as a string resource id.
                        tPortion.setText(recipe.getPortions()+"");
                        tTime.setText(recipe.getTime()+"");

                        //get the friend from database
                        final Friend friend = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getFriend(recipe.getUserId());

                        // Without a friend row the name and profile picture keep their layout
                        // defaults.
                        if(friend != null){
                            TextView textViewName = (TextView) mLview.findViewById(R.id.textView_friend_name);
                            final CircularImageViewTarget circularImageView = (CircularImageViewTarget) mLview.findViewById(R.id.imageView_profile_pic);
                            textViewName.setText(friend.getName());
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Loads a 100 by 100 profile picture for the friend's Facebook
                                    // id from the Facebook Graph picture endpoint, with the
                                    // default Facebook icon as placeholder and error image.
                                    Picasso.with(getActivity().getApplicationContext()).load("https://graph.facebook.com/"+friend.getFacebookId()+"/picture?width=100&height=100")
                                            .placeholder(R.drawable.com_facebook_profile_default_icon)
                                            .error(R.drawable.com_facebook_profile_default_icon)
                                            .into((Target) circularImageView);
                                }
                            });
                        }

                        // Opens the recipe in RecipeActivity with LASTRECIPEFRIENDMETHOD and the
                        // friend-recipe flags; request code 1 routes the result through
                        // onActivityResult.
                        mLview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(getActivity(),RecipeActivity.class);
                                intent.putExtra("lastRecipesFriends",true);
                                intent.putExtra("showFriendInformation",true);
                                intent.putExtra("friendrecipe",true);
                                intent.putExtra("recipeid",recipe.getRecipeId());
                                intent.putExtra("title",recipe.getTitle());
                                intent.putExtra("imageurl", recipe.getImageUrl());
                                intent.putExtra("method",RecipeActivity.LASTRECIPEFRIENDMETHOD);
                                intent.putExtra("paletteRGB", recipe.getPaletteRGBColor());
                                startActivityForResult(intent,1);
                            }
                        });



                        // A 15 px right margin separates neighbouring items in the row.
                        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mParams.setMargins(0,0,15,0);
                        mLview.setLayoutParams(mParams);
                        mHorizontalLinearLayout.addView(mLview);
                    }

                }

            }
            catch(NullPointerException e){
                Logger.e(e, e.getMessage());
            }

    }

    /**
     * Same rebuild as setLatestFriendRecipe for the explore strip, with two differences: the
     * author's name and picture come from the ExploreRecipe itself rather than the friend table,
     * and the picture uses the Facebook Graph endpoint when a Facebook id exists, or the stored
     * profile picture otherwise.
     */
    private void setLatestExploreRecipe(){

        try {
            List<ExploreRecipe> mExploreRecipes = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getLatestExploreRecipes(nrOfExploreRecipe);

            if (mExploreRecipes != null && mRootView != null) {

                mExploreHorizontialScroll.setVisibility(View.VISIBLE);
                // Cleared before refilling because the method runs on each database update.
                mExploreHorizontalLinearLayout.removeAllViews();
                TextView textView = (TextView) mRootView.findViewById(R.id.explore_textview);
                textView.setVisibility(View.VISIBLE);

                for (final ExploreRecipe recipe : mExploreRecipes) {
                    LayoutInflater mInflater = (LayoutInflater)
                            mRootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mLview = mInflater.inflate(R.layout.friend_recipe_item, null);

                    final ImageView imageView = (ImageView) mLview.findViewById(R.id.imageView_recipe_image);
                    TextView tTitle = (TextView) mLview.findViewById(R.id.textView_title);
                    TextView tTime = (TextView) mLview.findViewById(R.id.textView_time);
                    TextView tPortion = (TextView) mLview.findViewById(R.id.textView_portion);
                    // Captured as a final local so the posted runnable can use it.
                    final String mImageUrl = recipe.getImageUrl();
                    Handler uiHandler = new Handler(Looper.getMainLooper());

                    if(mShowImages) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.with(imageView.getContext()).load(mImageUrl).fit().centerCrop()

                                        .error(R.drawable.selector_white)
                                        .placeholder(android.R.color.white)
                                        .transform(PaletteTransformation.instance())
                                        .into(imageView, new com.squareup.picasso.Callback.EmptyCallback() {
                                            @Override
                                            public void onSuccess() {

                                                if (mColorize) {
                                                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                                    Palette palette = PaletteTransformation.getPalette(bitmap);
                                                    Palette.Swatch textSwatch = palette.getVibrantSwatch();
                                                    if(textSwatch != null) {
                                                        recipe.setPaletteRGBColor(textSwatch.getRgb());
                                                    }
                                                }
                                            }

                                        });

                            }
                        });
                    }else{
                        imageView.setVisibility(View.GONE);
                    }
                    tTitle.setText(recipe.getTitle());
                    // Formatting with the default locale renders the numbers with that locale's
                    // digits, while the friend strip uses plain string concatenation.
                    tPortion.setText(String.format(Locale.getDefault(),"%d",recipe.getPortions()));
                    tTime.setText(String.format(Locale.getDefault(),"%d",recipe.getTime()));

                    TextView textViewName = (TextView) mLview.findViewById(R.id.textView_friend_name);
                    final CircularImageViewTarget circularImageView = (CircularImageViewTarget) mLview.findViewById(R.id.imageView_profile_pic);
                    textViewName.setText(recipe.getName());
                    // ExploreRecipe carries its own author data, so no friend lookup is needed; a
                    // null Facebook id selects the profile-picture path in the else branch.
                    if (recipe.getFacebookId() != null) {

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(getActivity().getApplicationContext()).load("https://graph.facebook.com/" + recipe.getFacebookId() + "/picture?width=100&height=100")
                                    .placeholder(R.drawable.com_facebook_profile_default_icon)
                                    .error(R.drawable.com_facebook_profile_default_icon)
                                    .into((Target) circularImageView);
                        }
                    });}else{
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.with(getActivity().getApplicationContext()).load(recipe.getProfilePic())
                                        .placeholder(R.drawable.com_facebook_profile_default_icon)
                                        .error(R.drawable.com_facebook_profile_default_icon)
                                        .into((Target) circularImageView);
                            }
                        });
                    }


                    // lastRecipesFriends false marks this as an explore recipe rather than a
                    // friend recipe; it opens with LASTEXPLOREMETOD and showWholeImage false.
                    mLview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(getActivity(), RecipeActivity.class);
                            intent.putExtra("lastRecipesFriends", false);
                            intent.putExtra("showFriendInformation", true);
                            intent.putExtra("friendrecipe",true);
                            intent.putExtra("recipeid", recipe.getRecipeId());
                            intent.putExtra("title", recipe.getTitle());
                            intent.putExtra("imageurl", recipe.getImageUrl());
                            intent.putExtra("method", RecipeActivity.LASTEXPLOREMETOD);
                            intent.putExtra("paletteRGB", recipe.getPaletteRGBColor());
                            intent.putExtra("showWholeImage", false);
                            startActivityForResult(intent, 1);
                        }
                    });


                    // Same wrap-content size and 15 px right margin as the friend items.
                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mParams.setMargins(0, 0, 15, 0);
                    mLview.setLayoutParams(mParams);
                    mExploreHorizontalLinearLayout.addView(mLview);
                }

            }

        }
        catch(NullPointerException e){
            Logger.e(e, e.getMessage());
        }

    }


    /**
     * Shows the latest used recipe in panel
     * @param recipe set the last used recipe
     * @param view the root view holding the panel
     */
    private void setLastestUsedRecipe(final Recipe recipe, View view) {


        // On tablets the panel sits inside layout_latest_container; phone layouts lack that view,
        // so findViewById returns null there and the header and panel are toggled directly
        // instead.
        if(view != null) {
            final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_latest_used1);
            TextView textView = (TextView)view.findViewById(R.id.textView_header_lastest_used_title);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout_latest_container);

            if (recipe != null) {

                if(linearLayout != null) {
                    // Shows the tablet wrapper; the panel and header below are shown on both
                    // layouts.
                    linearLayout.setVisibility(View.VISIBLE); //tablet panel
                }
                layout.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                TextView title = (TextView) view.findViewById(R.id.textView_lastest_used_title);
                TextView portion = (TextView) view.findViewById(R.id.textView_lastest_used_portion);
                TextView time = (TextView) view.findViewById(R.id.textView_lastest_used_time);
                final ImageView imageView = (ImageView) view.findViewById(R.id.imageView_lastest_used);
                ImageView imagePublic = (ImageView) view.findViewById(R.id.imageView_lastest_used_public);
                TextView textViewCategory = (TextView) view.findViewById(R.id.textView_latest_used_category);


                title.setText(recipe.getTitle());
                portion.setText(recipe.getPortions() + "");
                time.setText(recipe.getTime() + "");
                // getPublic() == 1 shows the public marker; INVISIBLE rather than GONE keeps its
                // space, so the row does not shift between public and private recipes.
                if(recipe.getPublic() == 1){
                    imagePublic.setVisibility(View.VISIBLE);
                }
                else{
                    imagePublic.setVisibility(View.INVISIBLE);
                }

                // Category id 0 gives an empty label; a NullPointerException anywhere in the
                // lookup, for example when no category row exists for the id, also leaves the
                // label empty.
                try {

                    if (recipe.getCategoryId() != 0) {
                        textViewCategory.setText(SqliteDatabase.getInstance(getActivity().getApplicationContext()).getCategory(recipe.getCategoryId()).getCategoryName());
                    }
                    else{
                        textViewCategory.setText("");
                    }

                }
                catch(NullPointerException e){
                    textViewCategory.setText("");
                }

                // Uses the inverted placeholder for both loading and error; the palette colour is
                // captured as in the strips, here without posting through a Handler.
                if(mShowImages) {
                    Picasso.with(imageView.getContext()).load(recipe.getImageUrl()).fit().centerCrop()
                            .error(R.drawable.placeholder_rekt_invert)
                            .placeholder(R.drawable.placeholder_rekt_invert)
                            .transform(PaletteTransformation.instance())
                            .into(imageView, new com.squareup.picasso.Callback.EmptyCallback() {

                                @Override
                                public void onSuccess() {

                                    if (mColorize) {
                                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                        Palette palette = PaletteTransformation.getPalette(bitmap);
                                        Palette.Swatch textSwatch = palette.getVibrantSwatch();
                                        if (textSwatch != null) {
                                            recipe.setPaletteRGBColor(textSwatch.getRgb());
                                        }
                                    }
                                }
                            });
                }else{
                    imageView.setVisibility(View.GONE);
                }


                // Opens the recipe by id; request code 1 lets a result of 1 refresh the panels and
                // a result of 2 delete the recipe.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getActivity().getApplicationContext(), RecipeActivity.class);
                        intent.putExtra("recipeid", recipe.getRecipeId());
                        intent.putExtra("title", recipe.getTitle());
                        intent.putExtra("imageurl", recipe.getImageUrl());
                        intent.putExtra("method", RecipeActivity.IDMETHOD);
                        intent.putExtra("paletteRGB",recipe.getPaletteRGBColor());
                        startActivityForResult(intent, 1);

                    }
                });


            } else {

                // For a null recipe, tablets hide the whole container, while phones hide the panel
                // and its header separately.
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.GONE); //tablet panel
                }
                else{
                    layout.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                }

            }
        }

    }

    /**
     * Sets the latest new recipe in panel
     * @param recipe The last newest recipe
     * @param view the root view holding the panel
     */
    public void setLastestNewRecipe(final Recipe recipe,View view){

        // Mirror of setLastestUsedRecipe for the most recently created recipe, using the
        // layout_latest_new views, with the same tablet-container handling, public marker,
        // category label, image and click behaviour.
        if(view != null) {
            final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_latest_new);
            TextView textView = (TextView) view.findViewById(R.id.textView_header_new_title);
            LinearLayout layoutContainer = (LinearLayout) view.findViewById(R.id.layout_new_container);

            if (recipe != null) {

                // Tablet wrapper, null in phone layouts.
                if(layoutContainer != null) { //tablet panel
                    layoutContainer.setVisibility(View.VISIBLE);
                }
                layout.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                TextView title = (TextView) view.findViewById(R.id.textView_lastest_new_title);
                TextView portion = (TextView) view.findViewById(R.id.textView_lastest_new_portion);
                TextView time = (TextView) view.findViewById(R.id.textView_lastest_new_time);
                final ImageView imageView = (ImageView) view.findViewById(R.id.imageView_lastest_new);
                ImageView imagePublic = (ImageView) view.findViewById(R.id.imageView_lastest_new_public);
                TextView textViewCategory = (TextView) view.findViewById(R.id.textView_latest_new_category);


                title.setText(recipe.getTitle());
                portion.setText(recipe.getPortions() + "");
                time.setText(recipe.getTime() + "");
                // Public marker: visible for 1, INVISIBLE otherwise so the row keeps its shape.
                if(recipe.getPublic() == 1){
                    imagePublic.setVisibility(View.VISIBLE);
                }
                else{
                    imagePublic.setVisibility(View.INVISIBLE);
                }

                // Category id 0 or a failed category lookup both leave the label empty.
                try{
                    if (recipe.getCategoryId() != 0) {
                        textViewCategory.setText(SqliteDatabase.getInstance(getActivity().getApplicationContext()).getCategory(recipe.getCategoryId()).getCategoryName());
                    }
                    else{
                        textViewCategory.setText("");
                    }

                }
                catch(NullPointerException e){
                    textViewCategory.setText("");
                }

                // Same Picasso load and palette capture as the last-used panel.
                if(mShowImages) {
                    Picasso.with(imageView.getContext()).load(recipe.getImageUrl()).fit().centerCrop()

                            .error(R.drawable.placeholder_rekt_invert)
                            .placeholder(R.drawable.placeholder_rekt_invert)
                            .transform(PaletteTransformation.instance())
                            .into(imageView, new com.squareup.picasso.Callback.EmptyCallback() {

                                @Override
                                public void onSuccess() {

                                    if (mColorize) {
                                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                        Palette palette = PaletteTransformation.getPalette(bitmap);
                                        Palette.Swatch textSwatch = palette.getVibrantSwatch();
                                        if (textSwatch != null) {
                                            recipe.setPaletteRGBColor(textSwatch.getRgb());
                                        }
                                    }
                                }
                            });
                }
                else{
                    imageView.setVisibility(View.GONE);
                }
                // Opens the recipe by id under request code 1, like the last-used panel.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getActivity().getApplicationContext(), RecipeActivity.class);
                        intent.putExtra("recipeid", recipe.getRecipeId());
                        intent.putExtra("title", recipe.getTitle());
                        intent.putExtra("imageurl", recipe.getImageUrl());
                        intent.putExtra("method", RecipeActivity.IDMETHOD);
                        intent.putExtra("paletteRGB", recipe.getPaletteRGBColor());
                        startActivityForResult(intent, 1);

                    }
                });


            } else {

                // Null recipe: tablets hide the container, phones hide the panel and its header.
                if (layoutContainer != null) { //tablet panel
                    layoutContainer.setVisibility(View.GONE);

                } else {
                    layout.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onDestroyView(){
        // Only defers to the superclass; bus registration is released in onPause, not here.
        super.onDestroyView();
    }


    /**
     * Recives result from other acrivity, create recipe or view to a given recipe fragment
     * Can return with result delet recipe
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 comes from recipe screens opened here. Result 1 means recipes changed, so
        // the panels are re-checked and the drawer's recipe count refreshed. Result 2 carries a
        // recipeid to delete: the delete goes out over the bus, and the panels update when
        // onDeleteRecipeResponse reports success.
        if(requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK is expected to come with an Intent; a missing result extra reads as 0
                // and matches neither branch.
                int result = data.getIntExtra("result", 0);
                if (result == 1) {
                    try {
                        checkLatestRecipe();
                    } catch (NullPointerException e) {
                        //Do nothing
                    }
                    ((MainRecipesActivity) getActivity()).updateNavigationDrawerNrOfRecipe();
                }
                else if(result == 2){
                    //Update DrawerList nbr of recipe and delete it

                    String recipeid = data.getStringExtra("recipeid");
                    // mUser supplies the user id, hashcode and last new recipe id that the delete
                    // event carries along with the recipe id.
                    deleteRecipe(mUser.getUserId(),mUser.getHashcode(),recipeid,mUser.getLastNewRecipeId());
                    ((MainRecipesActivity) getActivity()).updateNavigationDrawerNrOfRecipe();

                }
            }
        }
        //Returned from the showcase
        else if(requestCode == 2){
            // After the showcase, if no UpdateService is running, the host activity is told the
            // update is done and its refresh date is set.
            if(!UpdateService.isServiceRunning(getActivity().getApplicationContext())){
                ((MainRecipesActivity) getActivity()).updateDone();
                ((MainRecipesActivity) getActivity()).updateRefreshDate();
            }
        }

    }

    /**
     * Delete a given recipe post an delet event on the bus to send a request to deelete it on server side
     * @param userid the user id
     * @param hashcode the user hashcode
     * @param recipeId the recipe to delete
     * @param lastRecipeId the id of the user's last new recipe
     */
    private void deleteRecipe(String userid,String hashcode,String recipeId, String lastRecipeId){

        // The local recipe is read before posting so the event can carry its category id and short
        // image path; the recipe must still exist in SQLite at this point.
        Recipe recipe = SqliteDatabase.getInstance(getActivity()).getRecipe(recipeId);

        //Post delete recipe event
        BusProvider.getInstance().post(new DeleteRecipeEvent(userid,hashcode,recipeId,lastRecipeId,recipe.getCategoryId(),recipe.getShortImagePath()));

    }


    //Get a response from the server if the delete was successful, call check last recipe.
    @Subscribe
    public void onDeleteRecipeResponse(DeleteRecipeResponse deleteRecipeResponse) {
        // On success a snackbar is shown, any spinner is stopped and the panels are re-checked, so
        // a panel that showed the deleted recipe switches to the next stored one or hides; on
        // failure only an error snackbar appears.
        if (deleteRecipeResponse.isSuccess()) {

            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.recipe_deleted), Snackbar.LENGTH_SHORT).show();

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            checkLatestRecipe();

        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_delete_recipe), Snackbar.LENGTH_SHORT).show();

        }
    }

    /**
     * Check if there is any change in the last opaned recipe or the last created recipe.
     * For example after a deletion.
     */
    private void checkLatestRecipe(){

        // Reads the current last-used and last-new recipes from SQLite and updates each panel only
        // when it changed: a different recipe id replaces the shown recipe, a stored null hides
        // the panel, and a recipe appearing where none was shown fills it. Example: the panel
        // shows id "a" and the store now returns "b", so it redraws with "b"; if the store returns
        // "a" again nothing happens.
        try{
            Recipe lastUsedRecipe = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getLastUsedRecipe();
            Recipe newRecipe = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getLastNewRecipe();

            if (mLastRecipe != null) {
                if (lastUsedRecipe != null) {
                    // Recipes are compared by id only, so edits to the same recipe do not trigger
                    // a redraw here.
                    if (!lastUsedRecipe.getRecipeId().equals(mLastRecipe.getRecipeId())) {
                        mLastRecipe = lastUsedRecipe;
                        setLastestUsedRecipe(mLastRecipe, mRootView);
                    }
                } else {
                    // The stored recipe is gone, so the field is cleared and the setter hides the
                    // panel.
                    mLastRecipe = null;
                    setLastestUsedRecipe(mLastRecipe, mRootView);
                }
            } else if (lastUsedRecipe != null) {

                mLastRecipe = lastUsedRecipe;
                setLastestUsedRecipe(mLastRecipe, mRootView);

            }

            if (mNewRecipe != null) {
                if (newRecipe != null) {
                    if (!newRecipe.getRecipeId().equals(mNewRecipe.getRecipeId())) {
                        mNewRecipe = newRecipe;
                        setLastestNewRecipe(mNewRecipe, mRootView);
                    }
                } else {
                    mNewRecipe = null;
                    setLastestNewRecipe(mNewRecipe, mRootView);
                }
            } else if (newRecipe != null) {

                mNewRecipe = newRecipe;
                setLastestNewRecipe(mNewRecipe, mRootView);

            }
        }catch(NullPointerException e){
            // Failures are logged and the panels keep their previous content.
            Logger.e(e, e.getMessage());
        }
        catch(Exception e){
            Logger.e(e, e.getMessage());
        }

    }

    /**
     * Gets comment notifications and displays them in a panel. Set up the logic and eventlisteners.
     * @param commentNotify the comment notifications to show
     */
    private void setCommentNotify(CommentNotify[] commentNotify) {

        // Fills the expandable notification panel from the response array, looking views up in the
        // activity rather than mRootView; a null or empty array leaves the panel as it is. Each
        // notification from a known friend gets a row whose tap depends on its type: TIP fetches
        // the recipe remotely and opens it, COMMENTOWNREICPE opens the user's own recipe, and any
        // other type fetches the friend recipe if missing and opens it. Removing a row updates the
        // count, hides the panel when empty and posts a DeleteCommentNotifyEvent.
        try {

            if (commentNotify != null && commentNotify.length > 0) {
                final RelativeLayout relativeLayoutNotify = (RelativeLayout) getActivity().findViewById(R.id.relativelayout_notify);
                final ExpandablePanel panel = (ExpandablePanel) getActivity().findViewById(R.id.expandpanel_comment_notify);
                // Swaps the handle icon between expand and collapse as the panel opens and closes.
                panel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
                    @Override
                    public void onCollapse(View handle, View content) {
                        ((ImageButton) handle).setImageResource(R.drawable.ic_action_expand);
                    }

                    @Override
                    public void onExpand(View handle, View content) {
                        ((ImageButton) handle).setImageResource(R.drawable.ic_action_collapse);
                    }
                });
                final LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearlayout_comment_notify);
                final TextView textView = (TextView) getActivity().findViewById(R.id.textView_nr_of_notification);

                // Remove-all posts one DeleteAllCommentNotify for the stored user id, slides each
                // row out, and hides the header and panel after 1000 ms.
                ImageButton imageButton = (ImageButton) relativeLayoutNotify.findViewById(R.id.imageButton_remove_all_notify);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        BusProvider.getInstance().post(new DeleteAllCommentNotify(SqliteDatabase.getInstance(getActivity().getApplicationContext()).getUserid()));

                        // With no rows nothing is animated and the panel is not hidden by this
                        // button.
                        if (linearLayout.getChildCount() > 0) {
                            // The same Animation object is set on each row and started on each
                            // one.
                            Animation animationSlideOutRight = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                                    R.anim.slide_out_and_fade);
                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                 final View view = linearLayout.getChildAt(i);
                                view.setAnimation(animationSlideOutRight);
                                animationSlideOutRight.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The removal is posted so it happens after the animation
                                        // callback returns, rather than while the view is still
                                        // being animated.
                                        linearLayout.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        linearLayout.removeView(view);
                                                    }
                                                });

                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                view.startAnimation(animationSlideOutRight);

                            }
                            // The 1000 ms delay gives the slide-out time to play before the header
                            // and panel disappear.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    relativeLayoutNotify.setVisibility(View.GONE);
                                    panel.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                    }
                });
                // Rows are rebuilt from scratch on each response, so earlier rows are cleared
                // before the loop adds new ones.
                linearLayout.removeAllViews();
                // Get a panel ready to show new notifications
                panel.setVisibility(View.VISIBLE);
                relativeLayoutNotify.setVisibility(View.VISIBLE);
                // Starts as the array length; each later removal resets it to the number of rows
                // left.
                textView.setText(commentNotify.length + "");

                for (final CommentNotify commentItem : commentNotify) {

                    // Per-item catch: a failing notification is logged and skipped, and the loop
                    // goes on with the next one.
                    try {



                        // Get friend information from local DB
                        final Friend friend = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getFriend(commentItem.getFriendUserId());

                        // A notification from a friend who is not in the local table gets no row.
                        if (friend != null) {

                            // Inflate an item in the list
                            LayoutInflater mInflater = (LayoutInflater)
                                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View mLview = mInflater.inflate(R.layout.comment_notify_item, null);
                            TextView textViewText = (TextView) mLview.findViewById(R.id.textView_comment_notify_text);
                            TextView textViewDate = (TextView) mLview.findViewById(R.id.textView_comment_notify_date);
                            final CircularImageView circularImageView = (CircularImageView) mLview.findViewById(R.id.profilepic_friend);
                            // A 1-unit border in the app's green colour rings the small profile
                            // picture.
                            circularImageView.setBorderWidth(1);
                            circularImageView.setBorderColor(getResources().getColor(R.color.my_green));

                            Handler uiHandler = new Handler(Looper.getMainLooper());
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 50 by 50 profile picture from the Facebook Graph picture
                                    // endpoint, posted to the main looper because Picasso must be
                                    // called there.
                                    Picasso.with(getActivity().getApplicationContext()).load("https://graph.facebook.com/" + friend.getFacebookId() + "/picture?width=50&height=50")
                                            .placeholder(R.drawable.com_facebook_profile_default_icon)
                                            .error(R.drawable.com_facebook_profile_default_icon)
                                            .into((Target) circularImageView);
                                }
                            });


                            textViewDate.setText(commentItem.getDate());

                            // Captured as a final local so the click and swipe handlers can
                            // include it in the delete event.
                            final String friendUserId = commentItem.getFriendUserId();

                            if (commentItem.getNotifyTyp() == CommentNotify.TIP) {
                                textViewText.setText(friend.getName() + " " + getString(R.string.has_tip));

                                mLview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The remote fetch and local insert run in doInBackground
                                        // off the main thread; onPostExecute then runs on the main
                                        // thread to start the activity and edit the list.
                                        new AsyncTask<Void, Void, Boolean>() {

                                            /**
                                             * Fetches the missing recipe from the remote database and saved it as a friend recipe
                                             * @param params unused
                                             * @return true if the recipe was saved
                                             */
                                            @Override
                                            protected Boolean doInBackground(Void... params) {

                                                // Add the new tip recipe to local DB
                                                return SqliteDatabase.getInstance(getActivity().getApplicationContext()).addFriendRecipe(MsqlDatabase.getInstance().getRecipe(commentItem.getRecipeId()));
                                            }

                                            /**
                                             * Start activity to show freshly fetched recipe and remove the notification from list
                                             * @param res the result from doInBackground
                                             */
                                            @Override
                                            protected void onPostExecute(Boolean res) {

                                                // On success the recipe opens with method TIP, the
                                                // tapped row is removed and the count updated; the
                                                // server-side delete is posted only after the recipe
                                                // was stored, so a failed fetch keeps the
                                                // notification for another try.
                                                if (res) {
                                                    Intent intent = new Intent(getActivity(), RecipeActivity.class);
                                                    intent.putExtra("recipeid", commentItem.getRecipeId());
                                                    intent.putExtra("showWholeImage", true);
                                                    intent.putExtra("friendrecipe", true);
                                                    intent.putExtra("friend_userid", friendUserId);
                                                    intent.putExtra("method", RecipeActivity.TIP);
                                                    startActivityForResult(intent, 1);
                                                    linearLayout.removeView(v);
                                                    if (linearLayout.getChildCount() <= 0) {
                                                        relativeLayoutNotify.setVisibility(View.GONE);
                                                        panel.setVisibility(View.GONE);
                                                    } else {
                                                        textView.setText(linearLayout.getChildCount() + "");
                                                    }

                                                    linearLayout.requestLayout();
                                                    //if ok then remove from server side
                                                    BusProvider.getInstance().post(new DeleteCommentNotifyEvent(commentItem.getRecipeId(), commentItem.getUserId(), commentItem.getNotifyTyp(), friendUserId));
                                                } else {

                                                    // Failure leaves the row in place and shows a 3500
                                                    // ms snackbar.
                                                    new SnackBar.Builder(getActivity())
                                                            .withMessage(getString(R.string.error_get_recipe_check))
                                                            .withStyle(SnackBar.Style.DEFAULT)
                                                            .withDuration((short) 3500)
                                                            .show();
                                                }


                                            }
                                        }.execute();
                                    }
                                });
                                // This comment notification is about somebody commented an own recipe
                            } else if (commentItem.getNotifyTyp() == CommentNotify.COMMENTOWNREICPE) {
                                // The title comes from the user's own recipe in SQLite; if that
                                // recipe is missing, the NullPointerException reaches the per-item
                                // catch and this notification gets no row.
                                textViewText.setText(friend.getName() + " " + getString(R.string.has_comment) + ", " + SqliteDatabase.getInstance(getActivity().getApplicationContext()).getRecipe(commentItem.getRecipeId()).getTitle() + ".");


                                mLview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The recipe is local, so there is no fetch to wait for
                                        // and the server-side delete is posted before the recipe
                                        // opens.
                                        BusProvider.getInstance().post(new DeleteCommentNotifyEvent(commentItem.getRecipeId(), commentItem.getUserId(), commentItem.getNotifyTyp(), friendUserId));
                                        Intent intent = new Intent(getActivity(), RecipeActivity.class);
                                        intent.putExtra("recipeid", commentItem.getRecipeId());
                                        intent.putExtra("method", RecipeActivity.IDMETHOD);
                                        intent.putExtra("showWholeImage", true);
                                        startActivityForResult(intent, 1);

                                        // The row is removed and the panel hidden when it was the
                                        // last one; otherwise the count shows the rows left.
                                        linearLayout.removeView(v);
                                        if (linearLayout.getChildCount() <= 0) {
                                            relativeLayoutNotify.setVisibility(View.GONE);
                                            panel.setVisibility(View.GONE);
                                        } else {
                                            textView.setText(linearLayout.getChildCount() + "");
                                        }
                                        linearLayout.requestLayout();
                                    }

                                });


                                // This comment notification is about somebody shared or commented a recipe
                            } else {

                                // Sets the text based on if recipe is stored locally
                                if (SqliteDatabase.getInstance(getActivity().getApplicationContext()).checkForFriendRecipe(commentItem.getRecipeId())) {

                                    // The text names the recipe only when it is already stored as
                                    // a friend recipe; otherwise a generic message is used.
                                    textViewText.setText(friend.getName() + " " + getString(R.string.comment_prev1) + " " + SqliteDatabase.getInstance(getActivity().getApplicationContext()).getFriendRecipe(commentItem.getRecipeId()).getTitle() + " " + getString(R.string.comment_prev2));
                                } else{

                                    textViewText.setText(friend.getName() + " " + getString(R.string.comment_prev3));
                                }

                                mLview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        new AsyncTask<Void, Void, Boolean>() {

                                            /**
                                             * Fetches the missing recipe from the remote database and saved it as a friend recipe
                                             * @param params unused
                                             * @return true if the recipe is stored locally
                                             */
                                            @Override
                                            protected Boolean doInBackground(Void... params) {


                                                // Check if recipe is already in local DB, if so then do not add it
                                                boolean res = SqliteDatabase.getInstance(getActivity().getApplicationContext()).checkForFriendRecipe(commentItem.getRecipeId());
                                                // Fetches and stores the recipe only when it is not
                                                // yet local; if it is, true is returned straight
                                                // away and it opens without a network call.
                                                return !res ? SqliteDatabase.getInstance(getActivity().getApplicationContext()).addFriendRecipe(MsqlDatabase.getInstance().getRecipe(commentItem.getRecipeId())) : res;
                                            }

                                            /**
                                             * Start activity to show freshly fetched recipe and remove the notification from list
                                             * @param res the result from doInBackground
                                             */
                                            @Override
                                            protected void onPostExecute(Boolean res) {

                                                // Same success handling as the TIP branch, but the
                                                // recipe opens with FRIENDRECIPEIDMETHOD.
                                                if (res) {
                                                    Intent intent = new Intent(getActivity(), RecipeActivity.class);
                                                    intent.putExtra("recipeid", commentItem.getRecipeId());
                                                    intent.putExtra("showWholeImage", true);
                                                    intent.putExtra("friendrecipe", true);
                                                    intent.putExtra("friend_userid", friendUserId);
                                                    intent.putExtra("method", RecipeActivity.FRIENDRECIPEIDMETHOD);
                                                    startActivityForResult(intent, 1);
                                                    linearLayout.removeView(v);
                                                    if (linearLayout.getChildCount() <= 0) {
                                                        relativeLayoutNotify.setVisibility(View.GONE);
                                                        panel.setVisibility(View.GONE);
                                                    } else {
                                                        textView.setText(linearLayout.getChildCount() + "");
                                                    }

                                                    linearLayout.requestLayout();

                                                    //if ok then remove from server side
                                                    BusProvider.getInstance().post(new DeleteCommentNotifyEvent(commentItem.getRecipeId(), commentItem.getUserId(), commentItem.getNotifyTyp(), friendUserId));
                                                } else {

                                                    // Something failed, recipe is missing
                                                    new SnackBar.Builder(getActivity())
                                                            .withMessage(getString(R.string.error_get_recipe_check))
                                                            .withStyle(SnackBar.Style.DEFAULT)
                                                            .withDuration((short) 3500)
                                                            .show();
                                                }
                                            }
                                        }.execute();
                                    }
                                });
                            }



                            // Add swipe to dismiss
                            mLview.setOnTouchListener(new SwipeDismissTouchListener(mLview,
                                    null,
                                    new SwipeDismissTouchListener.DismissCallbacks() {
                                        @Override
                                        public boolean canDismiss(Object token) {
                                            // Each notification row can be swiped away.
                                            return true;
                                        }

                                        @Override
                                        public void onDismiss(View view, Object token) {

                                            // A swipe removes the row, updates the count or hides
                                            // the empty panel, and posts the server-side delete
                                            // without opening the recipe.
                                            linearLayout.removeView(view);
                                            if (linearLayout.getChildCount() <= 0) {
                                                relativeLayoutNotify.setVisibility(View.GONE);
                                                panel.setVisibility(View.GONE);
                                            } else {
                                                textView.setText(linearLayout.getChildCount() + "");
                                            }
                                            linearLayout.requestLayout();
                                            BusProvider.getInstance().post(new DeleteCommentNotifyEvent(commentItem.getRecipeId(), commentItem.getUserId(), commentItem.getNotifyTyp(), friendUserId));
                                        }
                                    }));
                            // Each row is inserted at index 0, so the last notification in the
                            // array appears at the top of the list.
                            linearLayout.addView(mLview, 0);
                        }
                    } catch(NullPointerException ne) {
                        Logger.e(ne, ne.getMessage());
                    } catch (Exception e) {
                        Logger.e(e, e.getMessage());
                    }
                }    // end for loop comment notifications
            }


        }catch(NullPointerException e){
            // Outer catch for failures before or around the loop, such as a missing panel view in
            // the activity; these are logged and the panel is left as it was.
            Logger.e(e, e.getMessage());
        }
        catch(Exception e){
            Logger.e(e, e.getMessage());
        }

    }

}
