/*
 * Shows the user's friends from the local SQLite database in a RecyclerView with pull to refresh.
 * For a Google login it instead adds a panel with a button that opens screen 8 through the host,
 * and the list fields stay null. While resumed, the fragment is registered on the Otto bus.
 * onResume posts a FriendEvent with the current Facebook access token when friends are neither
 * loaded nor loading. The onFriendsResponse subscriber then stops the spinner, marks friends as
 * loaded, and reloads the list. setFriends reads the database and switches between the adapter and
 * a no_friends placeholder. The options menu changes the row layout (saved in the "Settings"
 * preferences) and the hide-friends flag (saved in the default preferences), and each change
 * reloads through setFriends.
 */
package com.dorvovan.myrecipes.mainactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.dorvovan.myrecipes.MyRecipesApplication;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.classes.adapter.FriendsAdapter;
import com.dorvovan.myrecipes.classes.adapter.RecyclerViewClickListener;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.friendrecipe.FriendsRecipeActivity;
import com.dorvovan.myrecipes.login.LoginActivity;
import com.dorvovan.myrecipes.models.event.FriendEvent;
import com.dorvovan.myrecipes.models.jsonresponse.FriendsResponse;
import com.dorvovan.myrecipes.models.object.Friend;
import com.squareup.otto.Subscribe;

import java.util.List;

public class FriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The two values mList can take. mList is passed to FriendsAdapter, decides which views share
     * the transition on click, and is stored under "ListFriends" with LISTBIG as the default.
     */
    private static int LISTSMALL = 1;
    private static int LISTBIG = 2;
    /**
     * Set to true by the first FriendsResponse, whether it succeeds or fails, and saved in the
     * bundle. onResume posts a new request only while this is false.
     */
    private boolean isFriendsLoaded;
    private RecyclerView mRecyclerView;
    private boolean mGoogleCardAnimation;
    private boolean mHideFriends;
    /**
     * Tracks whether the no_friends view sits at index 0 of linearLayout_container. setFriends
     * removes index 0 only when this is true, so it must match the view tree.
     */
    private boolean noFriendsShowing;
    private int mList;
    private List<Friend> mFriends;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);

        // The fragment object and its fields survive a configuration change, but onCreateView
        // still runs again, so every view reference and listener is reassigned below.
        setRetainInstance(true);

        setHasOptionsMenu(true);

        initToolbar(rootView);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Both flags are reread from the default preferences each time the view is created. The
        // defaults are animation on and friends shown.
        mGoogleCardAnimation = preferences.getBoolean("googlecardanimation", true);
        mHideFriends = preferences.getBoolean("hidefriends", false);

        // On this branch mRecyclerView and mSwipeRefreshLayout stay null. setFriends,
        // setRefreshing and disableRefreshing check for that.
        if (((MainRecipesActivity) getActivity()).getLoginType() == LoginActivity.GOOGLELOGIN) {

            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_container);
            View view = inflater.inflate(R.layout.no_facebook_connect, container, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            // The button asks the host to display view 8 through displayView(8, true).
            Button button = (Button) view.findViewById(R.id.button_settings);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainRecipesActivity) getActivity()).displayView(8, true);
                }
            });
            // Index 0 places the panel before the container's existing children, and MATCH_PARENT
            // makes it fill the container.
            linearLayout.addView(view, 0);

        } else {

            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            // The retained instance gets a new view, which holds no placeholder yet.
            noFriendsShowing = false;

            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_colors));
            // Refresh starts disabled. The scroll listener below turns it on only while item 0 is
            // fully visible.
            mSwipeRefreshLayout.setEnabled(false);


            if (getResources().getBoolean(R.bool.isTablet)) {
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), getResources().getInteger(R.integer.grid_column));
                mRecyclerView.setLayoutManager(mLayoutManager);
            } else {
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                mRecyclerView.setLayoutManager(mLayoutManager);
            }

                // Pull to refresh is only allowed when the list is scrolled to the top
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                            mSwipeRefreshLayout.setEnabled(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0);
                        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                            mSwipeRefreshLayout.setEnabled(((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0);
                        }
                    }
                });

                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "Settings", Context.MODE_PRIVATE);
                // mList must be read before setFriends, because the adapter built there takes the
                // layout type at construction.
                mList = prefs.getInt("ListFriends", LISTBIG);

            // rebuild is true because the new RecyclerView has no adapter yet. The click listener
            // and layout type are attached to the new adapter.
            setFriends(mHideFriends, true);

            if (savedInstanceState != null) {
                isFriendsLoaded = savedInstanceState.getBoolean("isFriendsLoaded", false);
            }
        }

        return rootView;
    }

    private void initToolbar(View rootView) {

        Toolbar mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.friends));

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);

        ((MainRecipesActivity)getActivity()).setUpNav();

        ((MainRecipesActivity)getActivity()).setActionBarTitleAndPosition("", 4);

    }

    /**
     * Returns at once when there is no list (the Google branch). Otherwise it loads all friends,
     * filtered by hidefriends. A non-empty result removes the placeholder if it is showing, then
     * either builds a new adapter (when there is none or rebuild is true) or passes the list to
     * the existing adapter's refresAdapter. A null or empty result clears the adapter and adds the
     * placeholder once. For example, going from 0 to 3 friends removes index 0 and then builds a
     * new adapter, because the empty case had cleared the old one.
     */
    private void setFriends(boolean hidefriends, boolean rebuild) {
        if (mRecyclerView == null) {
            return;
        }

        mFriends = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getAllFriends(hidefriends);

        if (mFriends != null && mFriends.size() > 0) {
            if (noFriendsShowing) {
                // The container is looked up through the activity here, but through the list's
                // root view in showNoFriendsLayout. If it is not found, the flag stays true.
                LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayout_container);
                if (linearLayout != null) {
                    linearLayout.removeViewAt(0);
                    noFriendsShowing = false;
                }
            }

            // A rebuild is needed when mList changes, because only a new FriendsAdapter picks up
            // the layout type. Without a rebuild, the existing adapter only gets the new list.
            if (mRecyclerView.getAdapter() == null || rebuild) {

                FriendsAdapter friendsAdapter = new FriendsAdapter(getActivity().getApplicationContext(),
                        mFriends, mList);
                friendsAdapter.setClickListener(new RecyclerViewClickListener() {
                    @Override
                    public void onClick(View v, int position, boolean isLongClick) {
                        if (!isLongClick) {
                            Intent intent = new Intent(getActivity(), FriendsRecipeActivity.class);
                            // The friend is read from the adapter that is current at click time,
                            // by position, rather than from the list captured when the listener
                            // was made.
                            Friend friend = ((FriendsAdapter) mRecyclerView.getAdapter()).getFriend(position);
                            intent.putExtra("userid", friend.getUserId());
                            intent.putExtra("facebookid", friend.getFacebookId());
                            intent.putExtra("coverurl", friend.getCoverImage());
                            intent.putExtra("name", friend.getName());

                            // LISTBIG shares both the cover and profile images with
                            // FriendsRecipeActivity, while LISTSMALL shares only the profile
                            // image. Both start it with request code 1 through the activity, so
                            // the result is delivered to the activity. Any other mList value
                            // starts nothing.
                            if (mList == LISTBIG) {
                                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                        getActivity(),
                                        new Pair<View, String>(v.findViewById(R.id.coverImageView), "friendsrecipe:coverimage"),
                                        new Pair<View, String>(v.findViewById(R.id.profilepic_friend_list_item), "friendsrecipe:profileimage"));

                                ActivityCompat.startActivityForResult(getActivity(), intent, 1, activityOptions.toBundle());
                            } else if (mList == LISTSMALL) {
                                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                        getActivity(),
                                        new Pair<View, String>(v.findViewById(R.id.profilepic_friend_list_item), "friendsrecipe:profileimage"));

                                ActivityCompat.startActivityForResult(getActivity(), intent, 1, activityOptions.toBundle());
                            }
                        }
                    }
                });

                mRecyclerView.setAdapter(friendsAdapter);
            } else {
                ((FriendsAdapter) mRecyclerView.getAdapter()).refresAdapter(mFriends);
            }
        } else {
            // Dropping the adapter keeps old rows from staying visible under the placeholder.
            mRecyclerView.setAdapter(null);

            if (!noFriendsShowing) {
                showNoFriendsLayout();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration only lasts from onResume to onPause. A response posted while paused is not
        // delivered here, so isFriendsLoaded stays false and the next onResume sends the request
        // again once loading has ended.
        BusProvider.getInstance().register(this);

        boolean isLoading = ((MyRecipesApplication) getActivity().getApplication()).getDatabaseManager().isFriendsLoading();

        // There are three cases. If not loaded and idle, the spinner starts and a request is
        // posted. If a load is already running, only the spinner is shown so it matches that load.
        // If friends are loaded and nothing is running, nothing happens.
        if (!isFriendsLoaded && !isLoading) {
            setRefreshing();

            BusProvider.getInstance().post(new FriendEvent(AccessToken.getCurrentAccessToken()));
        } else if (isLoading) {
            setRefreshing();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Called by the bus with a FriendsResponse. Friends are marked as loaded even on failure, so
     * onResume does not retry by itself; pulling to refresh does. A null response or a success
     * value other than 1 shows a Snackbar. On success the list is reloaded from the database,
     * keeping the current adapter.
     */
    @Subscribe
    public void onFriendsResponse(FriendsResponse friendsResponse) {

        disableRefreshing();

        isFriendsLoaded = true;
        if (friendsResponse != null && friendsResponse.getSuccess() == 1) {

            setFriends(mHideFriends, false);

        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_geting_friends), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFriendsLoaded", isFriendsLoaded);
    }

    /**
     * The checkmarks mirror mList and mHideFriends. The hide item is left as the menu resource
     * defines it when mHideFriends is false.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.friend_fragment_menu, menu);
        if (mList == LISTSMALL) {
            MenuItem listsmall = menu.findItem(R.id.action_list);
            listsmall.setChecked(true);
        } else if (mList == LISTBIG) {
            MenuItem listbig = menu.findItem(R.id.action_list_big);
            listbig.setChecked(true);
        }

        if (mHideFriends) {
            MenuItem hideFriends = menu.findItem(R.id.action_dont_show_friends);
            hideFriends.setChecked(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each layout item acts only when it is not already checked: it saves the choice and
        // rebuilds the adapter so the new row layout is used. The hide item toggles the flag,
        // saves it under the same key onCreateView reads, and refreshes without a rebuild. Every
        // item, including unknown ones, reports the event as handled.
        switch (item.getItemId()) {
            case R.id.action_list:
                boolean isChecked = item.isChecked();

                if (!isChecked) {
                    item.setChecked(true);

                    // changeSettings
                    mList = LISTSMALL;
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                            "Settings", Context.MODE_PRIVATE).edit();
                    editor.putInt("ListFriends", mList);
                    editor.apply();
                    setFriends(mHideFriends, true);
                }
                break;
            case R.id.action_list_big:
                isChecked = item.isChecked();

                if (!isChecked) {
                    item.setChecked(true);

                    // changeSettings
                    mList = LISTBIG;
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                            "Settings", Context.MODE_PRIVATE).edit();
                    editor.putInt("ListFriends", mList);
                    editor.apply();
                    setFriends(mHideFriends, true);
                }
                break;
            case R.id.action_dont_show_friends:
                if (mHideFriends) {
                    item.setChecked(false);
                    mHideFriends = false;
                } else {
                    item.setChecked(true);
                    mHideFriends = true;
                }
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                editor.putBoolean("hidefriends", mHideFriends);
                editor.apply();

                setFriends(mHideFriends, false);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Inflates no_friends with the application context, makes it fill the container, and inserts
     * it at index 0. The flag is set only when the container is found, so a missing container
     * leaves noFriendsShowing false and a later empty result tries again.
     */
    private void showNoFriendsLayout() {

        View view = View.inflate(getActivity().getApplicationContext(), R.layout.no_friends, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        // The root view is the fragment's own view until it is attached, as in onCreateView.
        LinearLayout linearLayout = (LinearLayout) mRecyclerView.getRootView().findViewById(R.id.linearLayout_container);
        if (linearLayout != null) {
            linearLayout.addView(view, 0);
            noFriendsShowing = true;
        }

    }

    /**
     * Runs on the swipe gesture. Unlike onResume, it posts a FriendEvent without checking whether
     * a load is already running.
     */
    @Override
    public void onRefresh() {
        setRefreshing();

        BusProvider.getInstance().post(new FriendEvent(AccessToken.getCurrentAccessToken()));
    }

    /**
     * mSwipeRefreshLayout is null on the Google branch, so the check also covers that case. The
     * isRefreshing test runs now, while the change itself is posted to the view's queue and
     * applied later.
     */
    private void setRefreshing() {
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    /**
     * This mirrors setRefreshing: it posts the stop only when the spinner is currently running.
     */
    private void disableRefreshing() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

}
