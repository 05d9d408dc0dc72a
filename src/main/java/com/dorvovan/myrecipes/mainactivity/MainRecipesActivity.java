package com.dorvovan.myrecipes.mainactivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.classes.service.UpdateService;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.inappbilling.util.IabHelper;
import com.dorvovan.myrecipes.login.LoginActivity;
import com.dorvovan.myrecipes.models.event.UpdateProfilePicEvent;
import com.dorvovan.myrecipes.models.object.User;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Date;

/**
 * The main screen once signed in: a navigation drawer over a content frame that shows one screen
 * by its drawer position, 1 to 8 in the drawer's order (home, my recipes, new recipe, friends,
 * explore, buy lists, about, settings). It starts the sync with UpdateService, hands the sync's
 * progress on to the shown screen and keeps the screens' IabHelper.
 */
public class MainRecipesActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Told when an update of the database has ended, well or not.
     */
    public interface OnDatabaseUpdated {
        void onDatabaseUpdated();

        void onDatabaseUpdateFailed();
    }

    /**
     * Told when an update of the database starts.
     */
    public interface OnDatabaseStartedUpdate {
        void onDatabaseStartedUpdate();
    }

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ActionBarDrawerToggle mDrawerToggle;
    private IabHelper mIabHelper;
    private int mLoginType;
    /** The "fragmentanimation" setting, read at start. */
    private boolean mFragmentAnimation;

    /**
     * UpdateService's broadcasts, handed on to the shown screen while this activity is resumed.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra(UpdateService.RESULT, UpdateService.STATUS_ERROR);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (result == UpdateService.STATUS_RUNNING) {
                if (fragment instanceof OnDatabaseStartedUpdate) {
                    ((OnDatabaseStartedUpdate) fragment).onDatabaseStartedUpdate();
                }
            } else if (result == UpdateService.STATUS_FINISHED) {
                updateDone();
                updateRefreshDate();
            } else if (fragment instanceof OnDatabaseUpdated) {
                ((OnDatabaseUpdated) fragment).onDatabaseUpdateFailed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_recipes);

        mLoginType = getIntent().getIntExtra("LoginType", LoginActivity.FACEBOOKLOGIN);
        mFragmentAnimation = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fragmentanimation", true);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        setUpProfile();
        updateNavigationDrawerNrOfRecipe();
        updateRefreshDate();

        if (savedInstanceState == null) {
            displayView(1, false);
            UpdateDB(true, false);
        }
    }

    /**
     * Shows the user and the profile picture in the drawer's header. A "GoogleImageUrl" that the
     * user does not have yet is stored and sent to the server.
     */
    private void setUpProfile() {
        View header = mNavigationView.getHeaderView(0);
        SqliteDatabase database = SqliteDatabase.getInstance(getApplicationContext());
        User user = database.getUser();
        String imageUrl = getIntent().getStringExtra("GoogleImageUrl");

        if (user != null) {
            ((TextView) header.findViewById(R.id.nav_name)).setText(user.getFirst_Name() + " " + user.getLast_Name());
            if (imageUrl != null && !imageUrl.equals(user.getProfilePic())) {
                database.updateProfilePic(imageUrl);
                BusProvider.getInstance().post(new UpdateProfilePicEvent(user.getUserId(), user.getHashcode(), imageUrl));
            }
            if (imageUrl == null) {
                imageUrl = user.getProfilePic();
            }
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(this).load(imageUrl).into((ImageView) header.findViewById(R.id.nav_profile_image));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mUpdateReceiver, new IntentFilter(UpdateService.NOTIFICATION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
        super.onDestroy();
    }

    /**
     * The purchase flow of the IabHelper ends here; other results go on to the screens, and the
     * voice search that a screen's search view started from this activity to the shown screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIabHelper == null || !mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (requestCode == MaterialSearchView.REQUEST_VOICE && fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Menu menu = mNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i) == item) {
                displayView(i + 1, true);
            }
        }
        mDrawerLayout.closeDrawers();
        // The shown screen checks its item through setActionBarTitleAndPosition.
        return false;
    }

    /**
     * Called by each screen once it has set its own Toolbar as the action bar: the drawer toggle
     * is put on that action bar.
     */
    public void setUpNav() {
        if (mDrawerToggle != null) {
            mDrawerLayout.removeDrawerListener(mDrawerToggle);
        }
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.syncState();
    }

    /**
     * Checks the screen's drawer item; an empty title leaves the screen's own title.
     */
    public void setActionBarTitleAndPosition(String title, int position) {
        mNavigationView.getMenu().getItem(position - 1).setChecked(true);
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void displayView(int position, boolean animate) {
        displayView(position, animate, false, "");
    }

    /**
     * Shows the screen at position; search opens my recipes' search with searchString. Leaving a
     * new recipe with unsaved input asks first.
     */
    public void displayView(final int position, final boolean animate, final boolean search,
                            final String searchString) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (current instanceof NewRecipeFragment && ((NewRecipeFragment) current).hasTypeInBeenMade()) {
            final NewRecipeFragment newRecipeFragment = (NewRecipeFragment) current;
            new AlertDialog.Builder(this)
                    .setMessage(R.string.discard_new_recipe)
                    .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            newRecipeFragment.resetTypeBeenMade();
                            showView(position, animate, search, searchString);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            showView(position, animate, search, searchString);
        }
    }

    private void showView(int position, boolean animate, boolean search, String searchString) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new MainFragment();
                break;
            case 2:
                fragment = new MyRecipesFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean("search", search);
                arguments.putString("searchString", searchString);
                fragment.setArguments(arguments);
                break;
            case 3:
                fragment = new NewRecipeFragment();
                break;
            case 4:
                fragment = new FriendsFragment();
                break;
            case 5:
                fragment = new ExploreFragment();
                break;
            case 6:
                fragment = new BuyListFragment();
                break;
            case 7:
                fragment = new AboutFragment();
                break;
            case 8:
                fragment = new SettingsFragment();
                break;
            default:
                return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate && mFragmentAnimation) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.content_frame, fragment).commit();
    }

    public void showNewRecipeFragmentAnimated(boolean animate) {
        displayView(3, animate);
    }

    /**
     * Shows the number of stored recipes beside my recipes in the drawer.
     */
    public void updateNavigationDrawerNrOfRecipe() {
        int nrOfRecipe = SqliteDatabase.getInstance(getApplicationContext()).countRecipe();
        mNavigationView.getMenu().getItem(1).setTitle(getString(R.string.Recipes) + " (" + nrOfRecipe + ")");
    }

    /**
     * Starts a sync of the database with the server; UpdateService reports its progress.
     */
    public void UpdateDB(boolean withFriendsLatest, boolean forceUpdate) {
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("withFriendsLatest", withFriendsLatest);
        intent.putExtra("forceUpdate", forceUpdate);
        intent.putExtra("loginType", mLoginType);
        startService(intent);
    }

    /**
     * Tells the shown screen that the update is done and shows the new number of recipes.
     */
    public void updateDone() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof OnDatabaseUpdated) {
            ((OnDatabaseUpdated) fragment).onDatabaseUpdated();
        }
        updateNavigationDrawerNrOfRecipe();
    }

    /**
     * Shows in the drawer when UpdateService last synced ("RefreshDate" in the Settings
     * preferences).
     */
    public void updateRefreshDate() {
        long refreshDate = getSharedPreferences("Settings", Context.MODE_PRIVATE).getLong("RefreshDate", 0);
        if (refreshDate > 0) {
            TextView textView = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.nav_refresh_date);
            textView.setText(getString(R.string.last_refresh, DateFormat.getDateTimeInstance().format(new Date(refreshDate))));
        }
    }

    public int getLoginType() {
        return mLoginType;
    }

    /**
     * The one IabHelper of this activity, set up on first use.
     */
    public IabHelper getIabHelper() {
        if (mIabHelper == null) {
            mIabHelper = new IabHelper();
            mIabHelper.startSetup();
        }
        return mIabHelper;
    }
}
