/*
 * Shows the user's stored recipes in a RecyclerView, loaded from the local SQLite store in a sort
 * order and list style read from default shared preferences. A category spinner and a search view
 * both narrow the visible rows through the adapter's filter, and they share mCategoryId and the
 * adapter's search string. init is the central reload path: it queries recipes in the chosen
 * order, reuses or rebuilds the adapter, attaches a scrollbar indicator, reapplies a saved filter,
 * or shows an empty-state view when nothing is stored. Database refresh progress arrives through
 * the OnDatabaseStartedUpdate and OnDatabaseUpdated callbacks. Delete and category-change requests
 * are posted as bus events, and their responses reach the @Subscribe handlers only between
 * onResume and onPause, where the fragment registers and unregisters itself.
 */
package com.dorvovan.myrecipes.mainactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.cocosw.bottomsheet.BottomSheet;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.classes.Utils;
import com.dorvovan.myrecipes.classes.adapter.RecipesAdapter;
import com.dorvovan.myrecipes.classes.adapter.RecyclerViewClickListener;
import com.dorvovan.myrecipes.classes.dialogs.CategoryDialog;
import com.dorvovan.myrecipes.classes.service.UpdateService;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.event.DeleteRecipeEvent;
import com.dorvovan.myrecipes.models.event.UpdateCategoryEvent;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateCategoryResponse;
import com.dorvovan.myrecipes.models.object.Categories;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.recipe.EditActivity;
import com.dorvovan.myrecipes.recipe.RecipeActivity;
import com.squareup.otto.Subscribe;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.CustomIndicator;
import com.turingtechnologies.materialscrollbar.DateAndTimeIndicator;
import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import java.util.ArrayList;
import java.util.List;

public class MyRecipesFragment extends Fragment implements
        MainRecipesActivity.OnDatabaseUpdated,
        SwipeRefreshLayout.OnRefreshListener,
        MainRecipesActivity.OnDatabaseStartedUpdate {

    /**
     * List-style codes stored under the "List" preference and compared against mList. A stored or
     * default value matching neither makes init choose the style from the tablet flag and write
     * that choice back into mList.
     */
    private static int LISTSMALL = 1;
    private static int LISTBIG   = 2;

    /**
     * Sort-order keys stored under the "SortOrder" preference and also passed to RecipeActivity as
     * "sortorder". init loads any value other than Title or Rating with getAllRecipes, the same
     * query as Date.
     */
    private static String SORTORDER_DATE   = "Date";
    private static String SORTORDER_TITLE  = "Title";
    private static String SORTORDER_RATING = "Rating";

    /**
     * Starts as Date, then onCreateView replaces it with the persisted preference before the first
     * load.
     */
    private String mSortOrder = SORTORDER_DATE;

    private RecyclerView           mRecyclerView;
    /**
     * Result of the most recent query. Adapter positions are turned into indexes of this list
     * through the adapter's getIndex, so it must match what the adapter was last given.
     */
    private List<Recipe>           mRecipes;
    /**
     * Categories from the database with an extra "All" entry at index 0 whose id is 0. Spinner
     * positions in both the toolbar spinner and the set-category dialog are used directly as
     * indexes into this list.
     */
    private List<Categories>       mCategories;
    private FloatingActionButton   mFab;
    private Toolbar                mToolbar;
    private Spinner                mSpinner;
    private RelativeLayout         mSpinnerLayout;
    /**
     * One of LISTSMALL or LISTBIG once init has built an adapter. It picks which radio item
     * onCreateOptionsMenu checks.
     */
    private int                    mList;
    /**
     * Passed to every adapter init creates. onCreateView sets it to false.
     */
    private boolean                mAnimate;
    private boolean                mShowScollbar;
    private MaterialSearchView     searchView;
    /**
     * Set by the first onQueryTextChange call, which is otherwise ignored. Every later text change
     * filters the adapter.
     */
    private boolean                mFirstRun;
    /**
     * Same pattern for the category spinner: the first onItemSelected call only sets this flag,
     * and later selections change mCategoryId and refilter.
     */
    private boolean                mFirstRunCategory;
    /**
     * Category used for filtering, where 0 means the "All" entry. It is restored from saved state,
     * reselected in createSpinner and saved again in onSaveInstanceState.
     */
    private int                    mCategoryId;

    /**
     * Created on first use in showCategoryDialog and reused afterwards.
     */
    private CategoryDialog mCategoryDialog;

    /**
     * Kept so onDestroyView can dismiss a sheet that is still showing.
     */
    private BottomSheet  mBottomMenu;
    /**
     * Kept in a field because the "handle category" button inside this dialog dismisses it. That
     * listener reads the field only at click time, after create() has assigned it.
     */
    private AlertDialog  categoryDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Tracks whether the FAB should close or open the search view. Set by the FAB and by the
     * open-on-layout path in initSearchView.
     */
    private boolean searchViewIsOpen;
    /**
     * Search text to reapply. It comes from the fragment arguments, is replaced by saved instance
     * state if present, and is applied by init after each load and when the search view opens
     * itself.
     */
    private String searchStringSavedInstance = "";

    /**
     * Guards add and remove so only one empty-state view is ever inserted at index 0, and
     * removeViewAt(0) runs only when that view was added.
     */
    private boolean noRecipesLayoutIsShowed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Steps run in a fixed order: the toolbar and search view come first, then preferences,
        // then the list, then the spinner. init is called last because it reads mSortOrder, mList
        // and mShowScollbar and needs mRecyclerView and the spinner state.
        View rootView = inflater.inflate(R.layout.fragment_myrecipes, container, false);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
        initToolbar(rootView);

        // The "search" argument asks for the search view to open once laid out. "searchString"
        // seeds the text; both default to off or empty when no arguments are given.
        boolean search = false;
        Bundle  bundle = getArguments();
        if (bundle != null) {
            search = bundle.getBoolean("search", false);
        }
        searchStringSavedInstance = bundle != null ? bundle.getString("searchString", "") : "";

        initSearchView(rootView, search);

        mFab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The FAB toggles search. When opening, it hides itself, and onSearchViewClosed shows it
        // again, so the FAB and the open search bar are not both visible.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchViewIsOpen) {
                    searchView.closeSearch();
                    searchViewIsOpen = false;
                }
                else {
                    mFab.hide();
                    searchView.showSearch();
                    searchViewIsOpen = true;
                }
            }
        });

        // Preferences fill in sort order (default Date), list style (default from the
        // R.integer.list resource) and scrollbar visibility (default on) before any load.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mSortOrder = prefs.getString("SortOrder", SORTORDER_DATE);
        mList = prefs.getInt("List",
                getResources().getInteger(R.integer.list));
        mShowScollbar = prefs.getBoolean("showScrollbar", true);

        mAnimate = false;

        //Swipe to refresh.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        // Pull-to-refresh starts disabled. The scroll listener below turns it on only while the
        // first row is fully visible, so a downward drag from mid-list scrolls the list instead of
        // starting a refresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_colors));
        mSwipeRefreshLayout.setEnabled(false);

        mSpinner = (Spinner) rootView.findViewById(R.id.spin);
        mSpinnerLayout = (RelativeLayout) rootView.findViewById(R.id.spinner_layout);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // Re-evaluated on every scroll. For example, if the first completely visible position is
        // 3, refresh is disabled; scrolling back until it is 0 enables it again.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    mSwipeRefreshLayout.setEnabled(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0);
                }
                else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    mSwipeRefreshLayout.setEnabled(((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0);
                }
            }
        });

        // Tablets get a grid whose column count comes from R.integer.grid_column. Other devices
        // get a single-column linear list.
        if (getResources().getBoolean(R.bool.isTablet)) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(),
                                        getResources().getInteger(R.integer.grid_column)));
        }
        else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        }

        // Saved state wins over the arguments for the search text and restores the selected
        // category. With no saved state, mCategoryId keeps its default of 0.
        if (savedInstanceState != null) {
            mCategoryId = savedInstanceState.getInt("categoryId", 0);
            searchStringSavedInstance = savedInstanceState.getString("searchString", "");
        }

        // Built before the first load so the spinner already selects the restored mCategoryId when
        // init applies the category filter.
        createSpinner(getActivity());

        // Only a fresh creation defers the first load by 400 ms; a restored instance loads at
        // once. A fragment left (turned or navigated away) within those 400 ms loads nothing.
        if (savedInstanceState == null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The Runnable can fire after the fragment has been detached. getActivity()
                    // would then be null, so the load is skipped.
                    if (getActivity() != null) {
                        init(getActivity().getApplicationContext(), false);
                    }
                }
            }, 400);
        } else {
            init(getActivity().getApplicationContext(), false);
        }

        return  rootView;
    }

    /**
     * Installs this fragment's toolbar as the support action bar and lets the host set up
     * navigation. The casts require the host to be a MainRecipesActivity.
     */
    private void initToolbar(View rootView) {
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.Recipes));

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((MainRecipesActivity)getActivity()).setUpNav();
        ((MainRecipesActivity)getActivity()).setActionBarTitleAndPosition("", 2);
    }

    /**
     * Wires the search view so that typing filters the adapter and closing clears the text filter.
     * Optionally, it opens the view with the saved text once layout is done.
     */
    private void initSearchView(View view, boolean openSearch) {
        searchView = (MaterialSearchView) view.findViewById(R.id.search_view);
        searchView.setVoiceSearch(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard. Filtering has already happened on each text
                // change.
                Utils.hideKeybord(getActivity());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters with the current text and mCategoryId, so the text search and the
                // spinner's category work together. Nothing happens before an adapter exists.
                if (mFirstRun) {
                    if (mRecyclerView.getAdapter() != null) {
                        ((RecipesAdapter) mRecyclerView.getAdapter()).filter(newText, mCategoryId);
                    }
                }
                else {
                    mFirstRun = true;
                }
                return true;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                // Closing resets only the text part of the filter and keeps mCategoryId. The query
                // is then cleared and the FAB brought back.
                if ((mRecipes != null) && (mRecyclerView.getAdapter() != null)) {
                    ((RecipesAdapter) mRecyclerView.getAdapter()).filter("", mCategoryId);
                }
                searchView.setQuery("", false);
                mFab.show();
            }
        });

        // Opening is deferred until the first global layout, when the view has a size. The
        // listener removes itself first so it runs once; below API 16 only the older
        // removeGlobalOnLayoutListener name exists.
        if (openSearch) {
            ViewTreeObserver observer = searchView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        searchView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        searchView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    searchView.showSearch();
                    searchView.setQuery(searchStringSavedInstance, false);
                    searchViewIsOpen = true;
                }
            });
        }
    }

    /**
     * Undoes showNoRecipesLayout by removing child 0 of the activity's linearLayout. The flag
     * stays set if that layout cannot be found, so a later call can try again.
     */
    private void removeNoRecipesLayout() {
        if (noRecipesLayoutIsShowed) {
            LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayout);
            if (linearLayout != null) {
                linearLayout.removeViewAt(0);
                noRecipesLayoutIsShowed = false;
            }
        }
    }

    /**
     * Inserts the inflated no_recipes view as the first child of the activity's linearLayout,
     * filling it. Nothing is added and the flag stays false if that layout is missing.
     */
    private void showNoRecipesLayout() {
        if (!noRecipesLayoutIsShowed) {
            View view = View.inflate(getActivity().getApplicationContext(), R.layout.no_recipes, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);

            LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayout);
            if (linearLayout != null) {
                linearLayout.addView(view, 0);
                noRecipesLayoutIsShowed = true;
            }
        }
    }

    /**
     * Long-press menu for one row. position is an adapter position, mapped into mRecipes via
     * getIndex for the title, edit and category actions, while delete asks the adapter for the id
     * directly.
     */
    private void showBottomMenu(final int position) {
        mBottomMenu = new BottomSheet.Builder(getActivity())
                .title(mRecipes.get(((RecipesAdapter) mRecyclerView.getAdapter()).getIndex(position)).getTitle())
                .sheet(R.menu.recipe_long_click)
                .listener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Delete goes through a confirmation dialog. Only the positive button
                            // calls deleteRecipe, which posts a bus event; the list changes later
                            // in onDeleteRecipeResponse.
                            case R.id.delete:
                                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                alert.setTitle(getString(R.string.delete_recipe));
                                alert.setMessage(getString(R.string.sure_delete_recipe));
                                alert.setPositiveButton(getString(R.string.delete),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    deleteRecipe(((RecipesAdapter) mRecyclerView.getAdapter()).getRecipeId(position));
                                                }
                                });
                                alert.setNegativeButton(getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {}
                                });
                                alert.show();
                                break;

                            // Opens the editor with request code 1. onActivityResult then reloads
                            // or deletes depending on the "result" extra it returns.
                            case R.id.edit:
                                Intent intent = new Intent(getActivity().getApplicationContext(), EditActivity.class);
                                intent.putExtra("recipeid", mRecipes.get(((RecipesAdapter) mRecyclerView.getAdapter()).getIndex(position)).getRecipeId());
                                startActivityForResult(intent, 1);
                                break;

                            // Builds a dialog with a spinner of every category name, the "All"
                            // entry included. Confirming it sends the chosen category id for this
                            // recipe.
                            case R.id.category:
                                AlertDialog.Builder categoryAlert = new AlertDialog.Builder(getActivity());
                                categoryAlert.setTitle(getString(R.string.set_category));

                                View viewCat = getActivity().getLayoutInflater().inflate(R.layout.set_category_dialog,
                                        null, false);
                                final Spinner spinner = (Spinner) viewCat.findViewById(R.id.spinner);
                                Button button = (Button) viewCat.findViewById(R.id.handle_category);

                                // The button leaves this dialog and opens the category management
                                // dialog instead.
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        categoryDialog.dismiss();
                                        showCategoryDialog();
                                    }
                                });

                                // Names are copied in mCategories order, so the spinner position
                                // selected later can index mCategories directly. When mCategories
                                // is null, the spinner has no adapter.
                                if (mCategories != null) {
                                    String[] stringArray = new String[mCategories.size()];

                                    int index = 0;
                                    for (Categories cat : mCategories) {
                                        stringArray[index] = cat.getCategoryName();
                                        index++;
                                    }

                                    // Creating adapter for spinner
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity().getBaseContext(),
                                                                                android.R.layout.simple_spinner_item,
                                                                                stringArray);
                                    // Drop down layout style
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    // attaching data adapter to spinner
                                    spinner.setAdapter(adapter);
                                }

                                if (viewCat.getParent() == null) {
                                    categoryAlert.setView(viewCat);
                                } else {
                                    viewCat = null;
                                    categoryAlert.setView(viewCat);
                                }

                                // The selected spinner position maps to a category id sent as a
                                // string. For example, with mCategories [All(0), Soups(5)],
                                // choosing index 1 sends "5" and choosing index 0 sends "0".
                                categoryAlert.setPositiveButton(getString(R.string.set_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                boolean updateDB = spinner != null & mCategories != null;
                                                if (updateDB) {
                                                    int selected = spinner.getSelectedItemPosition();

                                                    updateCategoryId(mRecipes.get(((RecipesAdapter) mRecyclerView.getAdapter()).getIndex(position)).getRecipeId(),
                                                            Integer.toString(mCategories.get(selected).getCategoryId()));
                                                }
                                            }
                                });
                                categoryAlert.setNegativeButton(getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {}
                                });

                                categoryDialog = categoryAlert.create();
                                categoryDialog.show();
                                break;

                            default:
                                break;
                        }
                    }
                })
                .build();

        mBottomMenu.show();
    }

    /**
     * Swipe-to-refresh asks the host activity to update the database. The OnDatabase callbacks
     * below stop the spinner again.
     */
    @Override
    public void onRefresh() {
        ((MainRecipesActivity)getActivity()).UpdateDB(false, false);
    }

    //Create the Spinner
    private void createSpinner(Activity activity) {
        try {
            // Index 0 becomes a synthetic "All" entry with id 0. That way a spinner position
            // equals an index in mCategories, and choosing it clears the category filter.
            mCategories = SqliteDatabase.getInstance(activity).getAllCategories();

            if (mCategories != null) {
                Categories categories = new Categories();
                categories.setCategoryId(0);
                categories.setCategoryName(getString(R.string.all));
                mCategories.add(0, categories);

                if (mCategories.size() > 0) {
                    ArrayList<String> spinnerlist = new ArrayList<>();
                    for (Categories cat : mCategories) {
                        spinnerlist.add(cat.getCategoryName());
                    }

                    // Creating adapter for spinner
                    ArrayAdapter<String> spinneradapter = new ArrayAdapter<>(activity,
                            R.layout.explore_spinner_item, android.R.id.text1, spinnerlist);
                    // Drop down layout style
                    spinneradapter.setDropDownViewResource(
                            android.R.layout.simple_dropdown_item_1line);
                    // attaching data adapter to spinner
                    mSpinnerLayout.setVisibility(View.VISIBLE);
                    mSpinner.setAdapter(spinneradapter);
                    // A real selection stores the chosen id and refilters with the adapter's
                    // current search string, so typed text survives a category change.
                    mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                                   long id) {
                            if (mFirstRunCategory) {
                                mCategoryId = mCategories.get(position).getCategoryId();
                                if (mRecyclerView.getAdapter() != null) {
                                    ((RecipesAdapter) mRecyclerView.getAdapter()).filter(
                                            ((RecipesAdapter) mRecyclerView.getAdapter()).getSearchString(),
                                            mCategoryId);
                                }
                            } else {
                                mFirstRunCategory = true;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // Finds the position of mCategoryId by linear search. For example, with
                    // mCategoryId 7 and [All(0), Meat(3), Fish(7)], it selects index 2; if the id
                    // is absent, the spinner stays on its current item while mCategoryId keeps 7.
                    if (mCategoryId != 0) {
                        int i = 0;
                        for (Categories cat : mCategories) {
                            if (cat.getCategoryId() == mCategoryId) {
                                mSpinner.setSelection(i);
                                break;
                            }
                            i++;
                        }
                    }
                }
            } else {
                // A null category list hides the whole spinner row.
                mSpinnerLayout.setVisibility(View.GONE);
            }
        }
        catch (NullPointerException e) {
            Logger.e(e, e.getMessage());
        }
        catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
    }

    /**
     * Dismisses a bottom sheet still on screen so it does not outlive this view. It also detaches
     * the spinner from the toolbar before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        if (mBottomMenu != null) {
            if (mBottomMenu.isShowing()) {
                mBottomMenu.dismiss();
            }
        }

        if ((mToolbar != null) && (mSpinner != null)) {
            mToolbar.removeView(mSpinner);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits the @Subscribe handlers to the
        // resumed state. A response posted while paused is not delivered to this fragment.
        BusProvider.getInstance().register(this);
        try {
            // If the update service is already running when the fragment resumes, the refresh
            // indicator is shown so the work in progress is visible.
            if (UpdateService.isServiceRunning(getActivity().getApplicationContext())) {
                setRefreshing();
            }
        }
        catch (NullPointerException e) {
            Logger.e(e, e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * The search string and category are saved only once an adapter exists. Otherwise onCreateView
     * restores the defaults "" and 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if ((mRecyclerView != null) && (mRecyclerView.getAdapter() != null)) {
            outState.putString("searchString", ((RecipesAdapter)mRecyclerView.getAdapter()).getSearchString());
            outState.putInt("categoryId", mCategoryId);
        }
    }

    /**
     * Request code 1 serves both EditActivity and RecipeActivity. A "result" of 1 reloads the
     * list, the spinner and the drawer count; 2 deletes the recipe whose id is returned; anything
     * else does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            int result = data.getIntExtra("result", 0);
            if (result == 1) {
                init(getActivity().getApplicationContext(), false);
                createSpinner(getActivity());
                ((MainRecipesActivity)getActivity()).updateNavigationDrawerNrOfRecipe();
            }
            else if (result == 2) {
                String recipeid = data.getStringExtra("recipeid");
                deleteRecipe(recipeid);
            }
        }

        // A voice result places its first match into the search query, which then filters like
        // typed text. Empty or missing matches are ignored.
        if ((requestCode == MaterialSearchView.REQUEST_VOICE) && (resultCode == Activity.RESULT_OK)) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if ((matches != null) && (matches.size() > 0)) {
                String searchWrd = matches.get(0);

                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.setQuery(searchWrd, false);
                }
            }
        }
    }

    /**
     * Clearing first drops items left by the activity or other fragments. The radio items for list
     * style and sort order are then checked from mList and mSortOrder, and the scrollbar item is
     * unchecked when that preference is off.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.my_recipes_menu, menu);

        if (mList == LISTSMALL) {
            MenuItem listsmall = menu.findItem(R.id.action_list);
            listsmall.setChecked(true);
        }
        else if (mList == LISTBIG) {
            MenuItem listbig = menu.findItem(R.id.action_list_big);
            listbig.setChecked(true);
        }

        if (mSortOrder.equals(SORTORDER_DATE)) {
            MenuItem listdate = menu.findItem(R.id.action_sort_by_date);
            listdate.setChecked(true);
        }
        else if (mSortOrder.equals(SORTORDER_TITLE)) {
            MenuItem listtitle = menu.findItem(R.id.action_sort_by_name);
            listtitle.setChecked(true);
        }
        else if (mSortOrder.equals(SORTORDER_RATING)) {
            MenuItem listtitle = menu.findItem(R.id.action_sort_by_rating);
            listtitle.setChecked(true);
        }

        if (!mShowScollbar) {
            menu.findItem(R.id.action_show_scrollbar).setChecked(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each style or sort item acts only when not already checked. It then updates the field,
     * persists it, and calls init with recreateAdapter true, because the row style and scrollbar
     * indicator are applied only when an adapter is created. The method returns true for every
     * item, unknown ids included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences.Editor editor;
        switch (item.getItemId()) {
            case R.id.action_new:
                MainRecipesActivity activity = (MainRecipesActivity)getActivity();
                if (activity != null) {
                    activity.showNewRecipeFragmentAnimated(true);
                }
                break;

            case R.id.action_list:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    mList = LISTSMALL;
                    editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                    editor.putInt("List", mList);
                    editor.apply();
                    init(getActivity().getApplicationContext(), true);
                }
                break;
            case R.id.action_list_big:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    mList = LISTBIG;
                    editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                    editor.putInt("List", mList);
                    editor.apply();
                    init(getActivity().getApplicationContext(), true);
                }
                break;
            case R.id.action_sort_by_date:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    mSortOrder = SORTORDER_DATE;
                    editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                    editor.putString("SortOrder", SORTORDER_DATE);
                    editor.apply();
                    init(getActivity().getApplicationContext(), true);
                }
                break;
            case R.id.action_sort_by_name:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    mSortOrder = SORTORDER_TITLE;
                    editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                    editor.putString("SortOrder", SORTORDER_TITLE);
                    editor.apply();
                    init(getActivity().getApplicationContext(), true);
                }
                break;
            case R.id.action_sort_by_rating:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    mSortOrder = SORTORDER_RATING;
                    editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                    editor.putString("SortOrder", SORTORDER_RATING);
                    editor.apply();
                    init(getActivity().getApplicationContext(), true);
                }
                break;
            case R.id.action_category:
                showCategoryDialog();
                break;
            // The scrollbar item flips its own checked state, stores the new value and rebuilds.
            // When turned off, init removes the indicator.
            case R.id.action_show_scrollbar:
                if (item.isChecked()) {
                    item.setChecked(false);
                    PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putBoolean("showScrollbar", false).apply();
                    mShowScollbar = false;
                    init(getActivity().getApplicationContext(), true);
                }
                else {
                    item.setChecked(true);
                    PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putBoolean("showScrollbar", true).apply();
                    mShowScollbar = true;
                    init(getActivity().getApplicationContext(), true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * setRefreshing(true) is posted to the view's queue so it runs after the layout is attached.
     * The check skips posting when the indicator is already spinning.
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
     * Reuses one CategoryDialog instance and shows it under the "CategoryDialog" tag.
     */
    private void showCategoryDialog() {
        if (mCategoryDialog == null) {
            mCategoryDialog = new CategoryDialog();
        }
        mCategoryDialog.show(getActivity().getSupportFragmentManager(), "CategoryDialog");
    }

    /**
     * Runs only while the fragment has a view, because init and createSpinner touch views. It
     * reloads recipes and categories, stops the refresh indicator and re-enables the spinner that
     * onDatabaseStartedUpdate disabled.
     */
    @Override
    public void onDatabaseUpdated() {
        if (getView() != null) {
            init(getActivity().getApplicationContext(), false);
            createSpinner(getActivity());

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            if (mSpinner != null) {
                mSpinner.setEnabled(true);
            }
        }
    }

    /**
     * A failed update leaves the list unchanged and only restores the refresh indicator and
     * spinner.
     */
    @Override
    public void onDatabaseUpdateFailed() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        if (mSpinner != null) {
            mSpinner.setEnabled(true);
        }
    }

    /**
     * The spinner is disabled during an update so the category list is not changed while its
     * contents are being replaced.
     */
    @Override
    public void onDatabaseStartedUpdate() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        if (mSpinner != null) {
            mSpinner.setEnabled(false);
        }
    }

    //Otto
    @Subscribe
    public void onNewCategoryResponse(NewCategoryResponse newCategoryResponse) {
        if (newCategoryResponse.isSuccess()) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.new_category_succes), Snackbar.LENGTH_LONG).show();
            createSpinner(getActivity());

        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_new_categori), Snackbar.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onDeleteCategoryResponse(DeleteCategoryResponse deleteCategoryResponse) {
        // On success, the spinner is rebuilt without the deleted category. notifyDataSetChanged
        // redraws the existing rows without requerying recipes.
        if (deleteCategoryResponse.isSuccess()) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.delete_category_succes), Snackbar.LENGTH_LONG).show();
            createSpinner(getActivity());

            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_delete_category), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Loads recipes in the order of mSortOrder. With recreateAdapter false and an adapter present,
     * the new list is pushed into it; otherwise a new adapter is built with the current style,
     * click handling and scrollbar. Stored filters are reapplied afterwards.
     */
    private void init(Context context, boolean recreateAdapter) {
        try {
            // The empty-state view is removed first so a successful load never leaves it behind.
            // The else branch below adds it again if the result is still empty.
            removeNoRecipesLayout();

            if (mSortOrder.equals(SORTORDER_TITLE)) {
                mRecipes = SqliteDatabase.getInstance(context).getAllRecipesOrderByTitle();
            } else if (mSortOrder.equals(SORTORDER_RATING)) {
                mRecipes = SqliteDatabase.getInstance(context).getAllRecipesOrderByRating();
            } else {
                mRecipes = SqliteDatabase.getInstance(context).getAllRecipes();
            }

            if ((mRecipes != null) && (mRecipes.size() > 0)) {
                if ((mRecyclerView.getAdapter() != null) && (!recreateAdapter)) {
                    ((RecipesAdapter) mRecyclerView.getAdapter()).refreshAdapter(mRecipes);
                } else {
                    RecipesAdapter mAdapter;
                    if (mList == LISTSMALL) {
                        mAdapter = new RecipesAdapter(context, mRecipes, RecipesAdapter.SMALL, mAnimate);
                    } else if (mList == LISTBIG) {
                        mAdapter = new RecipesAdapter(context, mRecipes, RecipesAdapter.BIG, mAnimate);
                    } else {
                        // With no recognised style, tablets default to BIG and phones to SMALL.
                        // mList is updated so the menu checks the matching item, but the choice is
                        // not persisted.
                        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
                        if (tabletSize) {
                            mAdapter = new RecipesAdapter(context, mRecipes, RecipesAdapter.BIG, mAnimate);
                            mList = LISTBIG;
                        } else {
                            mAdapter = new RecipesAdapter(context, mRecipes, RecipesAdapter.SMALL, mAnimate);
                            mList = LISTSMALL;
                        }
                    }
                    // A long press opens the bottom menu. A tap opens RecipeActivity with the
                    // recipe's id, title, image url, palette colour, the current sort order and,
                    // when known, the selected category id, using request code 1.
                    mAdapter.setClickListener(new RecyclerViewClickListener() {
                        @Override
                        public void onClick(View v, int position, boolean isLongClick) {
                            if (isLongClick) {
                                showBottomMenu(position);
                            } else {
                                Recipe recipe = ((RecipesAdapter) mRecyclerView.getAdapter()).getRecipe(position);

                                Intent intent = new Intent(getActivity(), RecipeActivity.class);
                                intent.putExtra("recipeid", recipe.getRecipeId());
                                intent.putExtra("sortorder", mSortOrder);

                                if ((mCategories != null) && (mSpinner != null)) {
                                    // The spinner position indexes mCategories. -1 means nothing
                                    // is selected, so the categoryId extra is left out.
                                    int cat = mSpinner.getSelectedItemPosition();
                                    if (cat != -1) {
                                        intent.putExtra("categoryId", mCategories.get(cat).getCategoryId());
                                    }
                                }
                                intent.putExtra("title", recipe.getTitle());
                                intent.putExtra("imageurl", recipe.getImageUrl());
                                intent.putExtra("paletteRGB", recipe.getPaletteRGBColor());
                                startActivityForResult(intent, 1);
                            }
                        }
                    });

                    mRecyclerView.setAdapter(mAdapter);

                    // The scrollbar indicator follows the sort order: letters for Title, a date
                    // for Date and a custom indicator for Rating. When the scrollbar is off and
                    // the adapter is being rebuilt, the indicator is removed instead.
                    if (mShowScollbar) {
                        if (mSortOrder.equals(SORTORDER_TITLE)) {
                            new MaterialScrollBar(getActivity(), mRecyclerView, true).addIndicator(new AlphabetIndicator(getActivity()));
                        }
                        else if (mSortOrder.equals(SORTORDER_DATE)) {
                            new MaterialScrollBar(getActivity(), mRecyclerView, false).addIndicator(new DateAndTimeIndicator(getActivity(), true, true, true, false));
                        }
                        else if (mSortOrder.equals(SORTORDER_RATING)) {
                            new MaterialScrollBar(getActivity(), mRecyclerView, false).addIndicator(new CustomIndicator(getActivity()));
                        }
                    }
                    else if (recreateAdapter) {
                        new MaterialScrollBar(getActivity(), mRecyclerView, true).removeIndicator();
                    }
                }

                // Reapplied after every successful load, on reuse and on rebuild alike. For
                // example, with text "" and mCategoryId 0, no filter call is made; with text
                // "soup" or category 5, the adapter is filtered.
                if ((searchStringSavedInstance.length() > 0) || (mCategoryId > 0)) {
                    ((RecipesAdapter) mRecyclerView.getAdapter()).filter(searchStringSavedInstance, mCategoryId);
                }
            } else {
                // No recipes, or a null result, detaches the adapter and shows the empty-state
                // view.
                mRecyclerView.setAdapter(null);
                showNoRecipesLayout();
            }
        }
        catch(NullPointerException e) {
            Logger.e(e, e.getMessage());
        }
    }

    /**
     * Reads the recipe and current user from the database and posts a DeleteRecipeEvent with the
     * user's credentials and the recipe's category and image path. The outcome arrives in
     * onDeleteRecipeResponse.
     */
    private void deleteRecipe(String recipeId) {
        Recipe recipe = SqliteDatabase.getInstance(getActivity()).getRecipe(recipeId);
        User user = SqliteDatabase.getInstance(getActivity()).getUser();
        BusProvider.getInstance().post(new DeleteRecipeEvent(user.getUserId(),
                user.getHashcode(),
                recipeId,
                user.getLastNewRecipeId(),
                recipe.getCategoryId(),
                recipe.getShortImagePath()));
    }

    //Otto
    @Subscribe
    public void onDeleteRecipeResponse(DeleteRecipeResponse deleteRecipeResponse) {
        // A successful delete updates the drawer's recipe count and reloads into the existing
        // adapter.
        if (deleteRecipeResponse.isSuccess()) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.recipe_deleted), Snackbar.LENGTH_LONG).show();
            ((MainRecipesActivity)getActivity()).updateNavigationDrawerNrOfRecipe();
            init(getActivity().getApplicationContext(), false);
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_delete_recipe), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the change request with the stored user id. The reply is handled by
     * onUpdateCategoryResponse.
     */
    private void updateCategoryId(String recipeid, String categoryId) {
        final String userid = SqliteDatabase.getInstance(getActivity()).getUserid();
        BusProvider.getInstance().post(new UpdateCategoryEvent(recipeid, userid, categoryId));
    }

    //Otto
    @Subscribe
    public void onUpdateCategoryResponse(UpdateCategoryResponse updateCategoryResponse) {
        // Reloads in the current sort order.
        if (updateCategoryResponse.isSuccess()) {
            // The list is requeried and pushed into the existing adapter rather than rebuilt, so
            // the style and scrollbar stay as they are.
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.category_change_success), Snackbar.LENGTH_LONG).show();
            if (mSortOrder.equals(SORTORDER_TITLE)) {
                mRecipes = SqliteDatabase.getInstance(getActivity()).getAllRecipesOrderByTitle();
            }
            else if (mSortOrder.equals(SORTORDER_RATING)) {
                mRecipes = SqliteDatabase.getInstance(getActivity()).getAllRecipesOrderByRating();
            }
            else {
                mRecipes = SqliteDatabase.getInstance(getActivity()).getAllRecipes();
            }
            ((RecipesAdapter)mRecyclerView.getAdapter()).refreshAdapter(mRecipes);
        }
        else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.category_change_not_success), Snackbar.LENGTH_LONG).show();
        }
    }
}
