/*
 * Shows a paged list of recipes fetched from a server over an Otto event bus, with layout, sort
 * order, language filter and a friends toggle kept in default SharedPreferences. Requests go out
 * as ExploreRecipeEvent posts from loadRecipes or the pull-to-refresh listener. Answers arrive in
 * onExploreRecipeResponse, which either replaces the stored explore recipes in SqliteDatabase and
 * rebuilds the adapter through init, or appends a page through updateLoadMore. The fragment is
 * registered on the bus only between onResume and onPause. On first use an intro card hides the
 * list until the user saves a sort and friends choice, and only then does the first load start.
 */
package com.dorvovan.myrecipes.mainactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mrengineer13.snackbar.SnackBar;
import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.MyRecipesApplication;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.classes.adapter.ExploreAdapter;
import com.dorvovan.myrecipes.classes.adapter.RecyclerViewClickListener;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.event.ExploreRecipeEvent;
import com.dorvovan.myrecipes.models.jsonresponse.ExploreRecipeResponse;
import com.dorvovan.myrecipes.models.object.ExploreRecipe;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.recipe.RecipeActivity;
import com.dorvovan.myrecipes.view.ocr.language.LanguageCodeHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ExploreFragment extends Fragment {
    /**
     * Values written to the "explore_sort" preference and sent as text in the sort argument of
     * every ExploreRecipeEvent; only SORT_DATE turns on scroll paging.
     */
    private static int SORT_DATE = 1;
    private static int SORT_RANDOM = 2;
    /**
     * Values of the "explore_list" preference; init picks the SMALL card adapter for LISTSMALL and
     * the BIG one for any other value.
     */
    private static int LISTSMALL = 1;
    private static int LISTBIG = 2;
    /**
     * Preference flag set by the intro card's save button; while it is false, onCreateView shows
     * the card instead of filling the list.
     */
    private static final String PREF_EXPLORER_RECIPE_CARD = "explore_recipe_card_saved";
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mLinearLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * mPosition and mTop are scroll offsets that are saved in instance state and zeroed before new
     * data; mList and mSort mirror the layout and sort preferences.
     */
    private int mPosition, mTop, mList, mSort;
    /**
     * mIsLoaded becomes true on any server response, so onResume does not reload; mCantLoadMore
     * ends paging after a short, empty or null page; mEnableLoadMore lets the scroll listener page
     * at all.
     */
    private boolean mFirstCardIsShowed, mIsLoaded, mCantLoadMore, mEnableLoadMore,mGoogleCardAnimation,mShowFriendsRecipes;
    /**
     * Lets the scroll listener start a load-more; it is cleared when one is posted and set again
     * when its answer arrives, so only one page request is outstanding at a time.
     */
    private boolean mLoading = true;
    /**
     * Scratch values the scroll listener refills on every scroll event.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Working copy edited by the language dialog and copied into mLanguageList only on save; its
     * initializer runs while mLanguageList is still null, so it starts null until the dialog makes
     * a new set.
     */
    private Set<String> mLanguageList, mTempLanguageList = mLanguageList;
    private AlertDialog mLangAlertDialog;
    private Menu mOptionsMenu;
    /**
     * mCount is how many rows init reads from the database: 20 at start and after a refresh,
     * restored from saved state, and set to the adapter size after each appended page.
     */
    private int mCount = 20, scrolledDistance = 0;// Distance a view has been scrolled
    private boolean controlsVisible = true;// True if controls are visible
    private static final int HIDE_THRESHOLD = 20;

    public ExploreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        // Without this, onCreateOptionsMenu is not called, and the intro card's save button reads
        // mOptionsMenu that it sets.
        this.setHasOptionsMenu(true);
        initToolbar(rootView);

        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Tablets get a grid whose column count comes from a resource; other devices get a
        // single-column linear list.
        boolean bolTablet = getResources().getBoolean(R.bool.isTablet);
        if (bolTablet) {
            mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), getResources().getInteger(R.integer.grid_column));
            mRecyclerView.setLayoutManager(mLayoutManager);
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
        }

        // Pull-to-refresh asks for the first 20 rows again; this uses the constructor without the
        // load-more flag, so the answer is handled as a new first page.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing this lets scroll paging start again after an earlier short page
                        // ended it.
                        mCantLoadMore = false;
                        mCount = 20;
                        resetListViewPosition();

                        // With friends shown, the friends' user ids from the database go in the
                        // request; otherwise that argument is null.
                        if (mShowFriendsRecipes){
                            final ExploreRecipeEvent exploreRecipeEvent = new ExploreRecipeEvent(
                                    SqliteDatabase.getInstance(getActivity().getApplicationContext()).getUserid(),
                                    Integer.toString(mSort),
                                    Integer.toString(0),
                                    Integer.toString(20),
                                    SqliteDatabase.getInstance(getActivity().getApplicationContext()).getAllFriendsUserId(),
                                    mLanguageList.toArray(new String[mLanguageList.size()]));
                            BusProvider.getInstance().post(exploreRecipeEvent);
                        }
                        else{
                            final ExploreRecipeEvent exploreRecipeEvent = new ExploreRecipeEvent(
                                    SqliteDatabase.getInstance(getActivity().getApplicationContext()).getUserid(),
                                    Integer.toString(mSort),
                                    Integer.toString(0),
                                    Integer.toString(20),null,
                                    mLanguageList.toArray(new String[mLanguageList.size()]));
                            BusProvider.getInstance().post(exploreRecipeEvent);
                        }
                    }
                }
        );

        // The listener reads mEnableLoadMore on every scroll, so setting that flag below still
        // takes effect.
        setupLoadMore();

        // Defaults: layout from a resource, random sort, card animation on, friends off.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mList = preferences.getInt("explore_list", getResources().getInteger(R.integer.list));
        mSort = preferences.getInt("explore_sort", SORT_RANDOM);
        mGoogleCardAnimation = preferences.getBoolean("googlecardanimation", true);
        mShowFriendsRecipes = preferences.getBoolean("exploreShowFriendsRecipes", false);

        // Paging is turned on only for date sorting.
        if (mSort == SORT_DATE) {
            enableLoadMore();
        }

        // With no stored set, the user's language from the database seeds it and is persisted, so
        // the filter always holds at least one code.
        mLanguageList = preferences.getStringSet("explore_languages", null);
        if (mLanguageList == null) {
            mLanguageList = new HashSet<>();
            mLanguageList.add(SqliteDatabase.getInstance(getActivity().getApplicationContext()).getLanguage());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet("explore_languages", mLanguageList);
            editor.apply();
        }

        if (savedInstanceState != null) { //Get data from savedInstanceState to prevent starting all over again if activity is reset.
            // These defaults apply only to keys absent from the bundle; "count" lets init reread
            // as many rows as were shown, e.g. 60 after two appended pages.
            mPosition = savedInstanceState.getInt("index", -1);
            mTop = savedInstanceState.getInt("top", 0);
            mCantLoadMore = savedInstanceState.getBoolean("mCantLoadMore", false);
            mIsLoaded = savedInstanceState.getBoolean("isLoaded", false);
            mCount = savedInstanceState.getInt("count", 20);
        }

        // On first run refresh is disabled and the card shown; otherwise init fills the list from
        // stored rows right away, before any server answer.
        mFirstCardIsShowed = preferences.getBoolean(PREF_EXPLORER_RECIPE_CARD, false);
        if (!mFirstCardIsShowed) {
            mSwipeRefreshLayout.setEnabled(false);
            setupFirstCard(container);
        } else {
            init(getActivity().getApplicationContext());
        }
        return rootView;
    }

    /**
     * Installs the layout's Toolbar as the support action bar, then asks the host to set up
     * navigation; the casts need the host to be a MainRecipesActivity.
     */
    private void initToolbar(View rootView) {
        Toolbar mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.explore));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((MainRecipesActivity)getActivity()).setUpNav();
        ((MainRecipesActivity) getActivity()).setActionBarTitleAndPosition("", 5);
    }

    /**
     * Registering first means an answer posted during the checks below is still received.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // This application-wide flag shows a request already in flight, so only the spinner is
        // turned on and no second request is posted.
        boolean isLoading = ((MyRecipesApplication) getActivity().getApplication()).getDatabaseManager().isExploreRecipeIsLoading();
        if (isLoading){
            setRefreshing();
        }

        if (mFirstCardIsShowed) { //If card is showed we first want to check if data is loaded from server if not do it now
            // A load starts here only when no answer has arrived and none is pending; the
            // first-run path starts its own load from the card's save button.
            if (!mIsLoaded && !isLoading) {
                setRefreshing();
                loadRecipes(getActivity().getApplicationContext(), false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume; answers posted while paused do not reach this
        // fragment.
        BusProvider.getInstance().unregister(this);
    }


    @Subscribe
    public void onExploreRecipeResponse(ExploreRecipeResponse exploreRecipeResponse) {
        // Any answer, success or not, counts as loaded and stops the spinner.
        Logger.d(exploreRecipeResponse.getMessage());
        mIsLoaded = true;
        mSwipeRefreshLayout.setRefreshing(false);

        // A success value of 1 means rows were returned; any other value shows a 3.5 second
        // snackbar and logs the message.
        if (exploreRecipeResponse.getSuccess() == 1) {
            if (exploreRecipeResponse.ismIsLoadMore()){
                updateLoadMore(getActivity().getApplicationContext(),exploreRecipeResponse.getRecipesAsArrayList());
            }else{
                // A new first page, e.g. after a new sort order, may be paged again.
                mCantLoadMore = false;
                // The true flag, unlike the false passed for appended pages, goes with a first
                // page; init then rebuilds from the database with the current mCount, so after two
                // appended pages it may read up to 60 rows.
                SqliteDatabase.getInstance(getActivity().getApplicationContext()).updateExploreRecipes(exploreRecipeResponse.getRecipesAsArrayList(), true);
                init(getActivity().getApplication());
            }
        } else {
            // A failed page re-arms the scroll listener, as updateLoadMore does for a loaded one.
            mLoading = true;
            new SnackBar.Builder(getActivity())
                    .withMessage(getString(R.string.could_not_get_recipe))
                    .withStyle(SnackBar.Style.DEFAULT)
                    .withDuration((short) 3500)
                    .show();

            Logger.e(exploreRecipeResponse.getMessage());
        }
    }

    /**
     * The isRefreshing check skips posting when the spinner is already on; posting defers
     * setRefreshing(true) to the view's message queue.
     */
    private void setRefreshing() {
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    /**
     * Builds the intro card: fixed width from a dimension on tablets, full width on phones,
     * centered with the same margins, and inserted at index 0 of mLinearLayout.
     */
    private void setupFirstCard(ViewGroup viewGroup) {
        final LayoutInflater inflater;
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.explorer_recipe_card, viewGroup, false);
        boolean bolTablet = getResources().getBoolean(R.bool.isTablet);

        LinearLayout.LayoutParams lp;
        if (bolTablet) {
            lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.welcome_card_width), LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.setMargins(20, 25, 20, 25);
            view.setLayoutParams(lp);
        } else {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.setMargins(20, 25, 20, 25);
            view.setLayoutParams(lp);
        }

        final RadioButton radioButtonRandom = (RadioButton) view.findViewById(R.id.radioButton_random);
        final CheckBox checkBox =(CheckBox) view.findViewById(R.id.checkBox_show_friends_recipe);

        final StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();
        // Joins display names with ", " by counting items, so {"en"} gives "English" in an English
        // default locale and no trailing comma; the order follows the HashSet iteration.
        int i = 1;
        for (String langString : mLanguageList) {
            Locale contLocale = new Locale(langString);
            stringBuilder.append(contLocale.getDisplayLanguage());
            if (i != mLanguageList.size())
                stringBuilder.append(", ");
            i++;
        }

        final TextView textViewLang = (TextView) view.findViewById(R.id.textView_language);
        textViewLang.setText(stringBuilder.toString());
        // Both language labels open the dialog in card mode, which only updates the label and does
        // not load.
        textViewLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageCheckBoxDialog(true);
            }
        });

        final TextView textViewLang2 = (TextView) view.findViewById(R.id.textView_language2);
        textViewLang2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageCheckBoxDialog(true);
            }
        });

        Button saveButton = (Button) view.findViewById(R.id.button_save);
        // Saves the chosen sort and friends setting, marks the card as seen, shows the list and
        // posts the first request.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                if (radioButtonRandom.isChecked()) {
                    editor.putInt("explore_sort", SORT_RANDOM);
                    mSort = SORT_RANDOM;
                    // mOptionsMenu must already be set by onCreateOptionsMenu, since it is read
                    // here without a null check.
                    mOptionsMenu.findItem(R.id.action_sort_by_random).setChecked(true);
                } else {
                    editor.putInt("explore_sort", SORT_DATE);
                    mSort = SORT_DATE;
                    enableLoadMore();
                    mOptionsMenu.findItem(R.id.action_sort_by_date).setChecked(true);
                }

                // A checked box stores false and checks the menu item, an unchecked box stores
                // true and unchecks it; the menu item's checked state is therefore the opposite of
                // mShowFriendsRecipes, as in onCreateOptionsMenu.
                if (checkBox.isChecked()){
                    editor.putBoolean("exploreShowFriendsRecipes", false);
                    mShowFriendsRecipes = false;
                    mOptionsMenu.findItem(R.id.action_show_friends_recipe).setChecked(true);
                }
                else{
                    editor.putBoolean("exploreShowFriendsRecipes", true);
                    mShowFriendsRecipes = true;
                    mOptionsMenu .findItem(R.id.action_show_friends_recipe).setChecked(false);
                }

                editor.putBoolean(PREF_EXPLORER_RECIPE_CARD, true); //Save that user has seen this card to not show it again,
                editor.apply();
                mFirstCardIsShowed = true;

                // Index 0 is the card that setupFirstCard added.
                mLinearLayout.removeViewAt(0); //Remove first card
                mRecyclerView.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setEnabled(true);

                loadRecipes(getActivity().getApplicationContext(), false);
            }
        });

        mRecyclerView.setVisibility(View.GONE); //Hide list until the first card is saved
        mLinearLayout.addView(view, 0); //Add first card in list
    }

    /**
     * The names array and the ISO 639-1 array share indexes, so a dialog position maps straight to
     * a code; showResultInCard chooses between updating the intro card label and reloading the
     * list.
     */
    private void showLanguageCheckBoxDialog(final boolean showResultInCard) {
        final String[] items = getResources().getStringArray(R.array.languagenames);
        final String[] itemIso = getResources().getStringArray(R.array.iso6391);

        // Edits go to a copy so that cancelling leaves mLanguageList unchanged.
        mTempLanguageList = new HashSet<>();
        mTempLanguageList.addAll(mLanguageList);

        // The helper's result is used directly as an index, so each stored code has to be found in
        // the ISO array.
        final boolean[] checkedValues = new boolean[itemIso.length];
        for (String language : mLanguageList) {
            int checked = LanguageCodeHelper.getIndexInListForIso6391(getActivity()
                    .getApplicationContext(), language);
            checkedValues[checked] = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.select_lang))
                .setMultiChoiceItems(items, checkedValues, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                        // Toggling position i adds or removes itemIso[i]; duplicates are absorbed
                        // by the set.
                        if (isChecked) {
                            mTempLanguageList.add(itemIso[indexSelected]);
                        } else if (mTempLanguageList.contains(itemIso[indexSelected])) {
                            mTempLanguageList.remove(itemIso[indexSelected]);
                        }
                    }
                })
                .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty selection is refused with a snackbar and the saved set stays as
                        // it was.
                        if (mTempLanguageList.size() > 0) {
                            // Clear and addAll keep the same set object that requests read from.
                            mLanguageList.clear();
                            mLanguageList.addAll(mTempLanguageList);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()
                                    .getApplicationContext()).edit();
                            editor.putStringSet("explore_languages", mLanguageList);
                            editor.apply();

                            // In card mode the label is found through the activity and rewritten
                            // with the same comma join as the card; from the menu the first page
                            // is reloaded with the new languages.
                            if (showResultInCard) {
                                final StringBuilder stringBuilder;
                                stringBuilder = new StringBuilder();
                                int i = 1;
                                for (String langString : mLanguageList) {
                                    Locale contLocale = new Locale(langString);
                                    stringBuilder.append(contLocale.getDisplayLanguage());
                                    if (i != mLanguageList.size())
                                        stringBuilder.append(", ");
                                    i++;
                                }

                                final TextView textViewLang = (TextView) getActivity().findViewById(R.id.textView_language);
                                textViewLang.setText(stringBuilder.toString());
                            } else {
                                loadRecipes(getActivity().getApplicationContext(), false);
                            }

                        } else {
                            new SnackBar.Builder(getActivity())
                                    .withMessage(getString(R.string.explore_least_one_recipe))
                                    .withStyle(SnackBar.Style.DEFAULT)
                                    .withDuration((short) 3500)
                                    .show();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The next opening builds a fresh copy, so dropping this one loses only
                        // the unsaved edits.
                        mTempLanguageList = null;
                    }
                });
        // Kept so onDestroyView can dismiss it.
        mLangAlertDialog = builder.create();
        mLangAlertDialog.show();
    }

    /**
     * On each scroll the refresh gesture is enabled only while item 0 is fully visible, so pulling
     * down mid-list scrolls instead of refreshing.
     */
    private void setupLoadMore(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //Detects when recyclerview is near bottom then loads more recipes
                if (!mCantLoadMore && mEnableLoadMore) {

                    // The sum below compares the child count plus the last visible position
                    // against the total; with 40 items, 5 children and last visible 35, 5 + 35 >=
                    // 40, so a load-more starts at offset 40.
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();

                    // GridLayoutManager extends LinearLayoutManager, so this first branch matches
                    // both layout managers.
                    if (mLayoutManager instanceof LinearLayoutManager) {
                        pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                        mSwipeRefreshLayout.setEnabled(((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0);
                    } else if (mLayoutManager instanceof GridLayoutManager) {
                        pastVisiblesItems = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                        mSwipeRefreshLayout.setEnabled(((GridLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0);
                    }


                     if ((mLoading) && (visibleItemCount + pastVisiblesItems >= totalItemCount)) {
                        // Cleared before posting so further scroll events do not send the same
                        // page again until an answer re-arms it.
                        mLoading = false;
                        loadRecipes(getActivity().getApplicationContext(), true);
                    }
                } else {
                    // With paging off or ended, only the refresh gesture is toggled.
                    if (mLayoutManager instanceof LinearLayoutManager) {
                        mSwipeRefreshLayout.setEnabled(((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0);
                    } else if (mLayoutManager instanceof GridLayoutManager) {
                        mSwipeRefreshLayout.setEnabled(((GridLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0);
                    }
                }
            }
        });
    }

    /**
     * Called when date sorting is chosen; disableLoadMore is called when random sorting is chosen.
     */
    private void enableLoadMore() {
        mEnableLoadMore = true;
    }

    private void disableLoadMore() {
        mEnableLoadMore = false;
    }

    /**
     * Saves scroll offsets, paging and loaded flags, and the adapter size so onCreateView can
     * restore mCount and skip reloading.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        //Here we save the current list position and how many recipies there is.
        super.onSaveInstanceState(savedInstanceState);
        if (mRecyclerView != null) {
            // These are the view's own getScrollX and getScrollY offsets.
            mPosition = mRecyclerView.getScrollX();
            mTop = mRecyclerView.getScrollY();

            // Save the current index and top position.
            savedInstanceState.putInt("index", mPosition);
            savedInstanceState.putInt("top", mTop);
        }

        savedInstanceState.putBoolean("mCantLoadMore", mCantLoadMore);
        savedInstanceState.putBoolean("isLoaded", mIsLoaded);

        // With no adapter the count is left out, and onCreateView falls back to 20.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            savedInstanceState.putInt("count", mRecyclerView.getAdapter().getItemCount());
        }
    }

    /**
     * Captured before init rebuilds the adapter for a layout change.
     */
    private void setListViewPosition(){
        mPosition = mRecyclerView.getScrollX();
        mTop = mRecyclerView.getScrollY();
    }

    /**
     * Zeroed before a refresh or any reload that brings different data.
     */
    private void resetListViewPosition(){
        mPosition = 0;
        mTop = 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear(); //To prevent from "old" menu items to be add to this new menu
        inflater.inflate(R.menu.explore_menu, menu);
        mOptionsMenu = menu;

        // Check marks follow the stored values; a value matching neither constant leaves both
        // items unchecked.
        if (mList == LISTSMALL) {
            MenuItem listsmall = menu.findItem(R.id.action_list);
            listsmall.setChecked(true);
        } else if (mList == LISTBIG) {
            MenuItem listbig = menu.findItem(R.id.action_list_big);
            listbig.setChecked(true);
        }

        if (mSort == SORT_RANDOM) {
            MenuItem sortByRandom = menu.findItem(R.id.action_sort_by_random);
            sortByRandom.setChecked(true);
        } else if (mSort == SORT_DATE) {
            MenuItem sortByDate = menu.findItem(R.id.action_sort_by_date);
            sortByDate.setChecked(true);

        }

        // The friends item is checked when friends are off, matching the save button and the
        // toggle below; the null check covers a menu without that item.
        if (!mShowFriendsRecipes) {
            MenuItem item = menu.findItem(R.id.action_show_friends_recipe);
            if (item != null) {
                item.setChecked(true);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Layout and sort items act only when not already checked, so picking the current choice does
     * nothing; every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_list:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    // The value is stored so the next launch uses the same layout.
                    mList = LISTSMALL;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()
                            .getApplicationContext()).edit();
                    editor.putInt("explore_list", mList);
                    editor.apply();
                    setListViewPosition();
                    // A layout change only rebuilds the adapter from stored rows, with no server
                    // request.
                    init(getActivity().getApplicationContext());
                }
                break;
            case R.id.action_list_big:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    mList = LISTBIG;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()
                            .getApplicationContext()).edit();
                    editor.putInt("explore_list", mList);
                    editor.apply();
                    setListViewPosition();
                    init(getActivity().getApplicationContext());
                }
                break;
            case R.id.action_sort_by_random:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    mSort = SORT_RANDOM;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()
                            .getApplicationContext()).edit();
                    editor.putInt("explore_sort", mSort);
                    editor.apply();
                    resetListViewPosition();
                    // Random sorting turns paging off and date sorting turns it on; both then
                    // fetch a new first page.
                    disableLoadMore();
                    loadRecipes(getActivity().getApplicationContext(), false);
                }
                break;
            case R.id.action_sort_by_date:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    mSort = SORT_DATE;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()
                            .getApplicationContext()).edit();
                    editor.putInt("explore_sort", mSort);
                    editor.apply();
                    resetListViewPosition();
                    enableLoadMore();
                    loadRecipes(getActivity().getApplicationContext(), false);
                }
                break;
            case R.id.action_show_friends_recipe:
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                // Flips the friends setting and stores it, sets the item's check to the opposite
                // of the new value, and fetches a new first page.
                if (mShowFriendsRecipes) {
                    editor.putBoolean("exploreShowFriendsRecipes", false);
                    editor.apply();
                    mShowFriendsRecipes = false;
                    item.setChecked(true);
                    resetListViewPosition();
                    loadRecipes(getActivity().getApplicationContext(), false);
                }
                else {
                    editor.putBoolean("exploreShowFriendsRecipes", true);
                    editor.apply();
                    mShowFriendsRecipes = true;
                    item.setChecked(false);
                    resetListViewPosition();
                    loadRecipes(getActivity().getApplicationContext(), false);
                }
                break;
            case R.id.action_lang:
                // Menu mode: saving the dialog reloads instead of updating a card.
                showLanguageCheckBoxDialog(false);
                break;
        }
        return true;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Dismissed so the dialog does not stay open after the view is gone.
        if (mLangAlertDialog != null) {
            mLangAlertDialog.dismiss();
        }
    }

    /**
     * Reads up to mCount rows from offset 0 and installs a new adapter; a null result leaves the
     * current adapter, and any exception is logged with the list left as it was.
     */
    private void init(Context context) {
        try {
            List<ExploreRecipe> mRecipes = SqliteDatabase.getInstance(context).getAllExploreRecipes(0, mCount);

            if (mRecipes != null) {
                ExploreAdapter mAdapter;
                // The last adapter argument selects the card size: SMALL for LISTSMALL and BIG for
                // any other list setting.
                if (mList == LISTSMALL) {
                    mAdapter = new ExploreAdapter(getActivity().getApplicationContext(), mRecipes, true, ExploreAdapter.SMALL);
                } else {
                    mAdapter = new ExploreAdapter(getActivity().getApplicationContext(), mRecipes, true, ExploreAdapter.BIG);
                }

                // Short clicks open RecipeActivity with request code 1; long clicks are ignored.
                mAdapter.setClickListener(new RecyclerViewClickListener() {
                    @Override
                    public void onClick(View v, int position, boolean isLongClick) {
                        if (!isLongClick) { //This if statment prevent opening recipe on longclick
                            // Reads the recipe from the adapter installed at click time.
                            Recipe recipe = ((ExploreAdapter) mRecyclerView.getAdapter()).getRecipe(position);
                            Intent intent = new Intent(getActivity(), RecipeActivity.class); //start activity and pass recipe id
                            intent.putExtra("recipeid", recipe.getRecipeId());
                            intent.putExtra("title", recipe.getTitle());
                            intent.putExtra("imageurl", recipe.getImageUrl());
                            intent.putExtra("paletteRGB", recipe.getPaletteRGBColor());
                            intent.putExtra("friendrecipe", true);
                            intent.putExtra("showWholeImage", false);
                            intent.putExtra("method",RecipeActivity.EXPLOREMETOD );
                            intent.putExtra("showFriendInformation",true);
                            startActivityForResult(intent, 1);
                        }
                    }
                });

                mRecyclerView.setAdapter(mAdapter);

                // Posted so it runs after the new adapter is laid out; the cast holds for both
                // managers since GridLayoutManager is a LinearLayoutManager.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setEnabled(((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0);
                    }
                });
            }

        } catch (IllegalStateException ie) {
            Logger.e(ie, ie.getMessage());
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
    }

    /**
     * Turns the spinner on and posts a request for 20 rows; the answer arrives later in
     * onExploreRecipeResponse, which uses the loadmore flag to append or replace.
     */
    private void loadRecipes(Context context, boolean loadmore) {
        setRefreshing();
        try {
            // A fresh load always asks from offset 0, while a load-more asks from the adapter's
            // current size, so 40 shown items give offset "40" with limit "20". mCount, which
            // limits database reads in init, is left untouched.
            int offset = 0;
            if (loadmore){
                if (mRecyclerView.getAdapter() != null) {
                    offset = mRecyclerView.getAdapter().getItemCount();
                }
            }

            // As in the refresh listener, friends' user ids are sent only when friends are shown.
            if (mShowFriendsRecipes){
                final ExploreRecipeEvent exploreRecipeEvent = new ExploreRecipeEvent(
                        SqliteDatabase.getInstance(context).getUserid(),
                        Integer.toString(mSort),
                        Integer.toString(offset),
                        Integer.toString(20),
                        SqliteDatabase.getInstance(context).getAllFriendsUserId(),
                        mLanguageList.toArray(new String[mLanguageList.size()]),loadmore);
                BusProvider.getInstance().post(exploreRecipeEvent);
            }
            else{
                final ExploreRecipeEvent exploreRecipeEvent = new ExploreRecipeEvent(
                        SqliteDatabase.getInstance(context).getUserid(),
                        Integer.toString(mSort),
                        Integer.toString(offset),
                        Integer.toString(20),
                        null,
                        mLanguageList.toArray(new String[mLanguageList.size()]),loadmore);
                BusProvider.getInstance().post(exploreRecipeEvent);
            }
        } catch (Exception e) {
            System.out.print(e.getLocalizedMessage());
            Logger.e(e.getMessage());
        }
    }

    /**
     * Re-arms mLoading first, so the scroll listener may page again once this answer is handled.
     */
    private void updateLoadMore(Context context, ArrayList<ExploreRecipe>mRecipes) {
        try {
            mLoading = true;
            if (mRecipes != null) {
                if (mRecipes.size()>0) {
                    // The false flag, unlike the true used for a first page, goes with an appended
                    // page; the rows then go to the adapter, and mCount becomes the new adapter
                    // size so a later init rereads all of them.
                    SqliteDatabase.getInstance(context).updateExploreRecipes(mRecipes, false);

                    ((ExploreAdapter) mRecyclerView.getAdapter()).addRecipes(mRecipes);
                    ((ExploreAdapter) mRecyclerView.getAdapter()).update(); //updates recipecards with new info
                    mCount = mRecyclerView.getAdapter().getItemCount();
                    // A page with fewer than 20 rows is the last one: 13 rows are appended and
                    // paging then stops.
                    if(mRecipes.size() < 20){
                        mCantLoadMore = true;
                    }
                }
                else{
                    // An empty or null page also ends paging; a pull-to-refresh or a new first
                    // page clears the flag again.
                    mCantLoadMore = true;
                }
            } else {
                mCantLoadMore = true;
            }
        } catch (IllegalStateException ie) {
            Logger.e(ie, ie.getMessage());
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
    }
}
