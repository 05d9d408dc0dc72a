/*
 * Hosts the buy-list editor. It reads the list id from the launching intent and adds or reattaches
 * the tagged FragmentBuyListEdit in R.id.container. It also owns two toolbar toggles. The
 * keep-screen-on toggle survives recreation through the saved-state bundle and is applied again
 * when the menu is built. The rotation-lock toggle calls Utils.lookOrientation or
 * Utils.unlookOrientation. Each toggle confirms its change with a SnackBar message.
 */
package com.dorvovan.myrecipes.buylist;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.github.mrengineer13.snackbar.SnackBar;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.classes.Utils;

public class BuyListActivity extends AppCompatActivity {

    //SnackBar
    private SnackBar mSnackBar;
    //Boolean
    private boolean mScreenOn;
    /**
     * Starts false on each creation and is flipped only by the rotation menu item; onDestroy calls
     * Utils.unlookOrientation whatever its value.
     */
    private boolean orienationLocked;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buylist_activity);

        //Set Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //SnackBar
        mSnackBar = new SnackBar(this);

        //Buy list id
        int buylistid = getIntent().getExtras().getInt("ListId");

        // ListId is read through getExtras().getInt, so the launching intent must carry extras; if
        // the key is absent the id is 0.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After a configuration change the FragmentManager has already restored the fragment under
        // this tag, so it is reattached rather than a second copy being added into the same
        // container.
        Fragment fragment = fm.findFragmentByTag("FragmentBuyListEdit");

        if (fragment == null) {
            fragment = FragmentBuyListEdit.newInstance(buylistid);
            fm.beginTransaction().add(R.id.container, fragment, "FragmentBuyListEdit").commit();
        } else {
            transaction.attach(fragment);
            transaction.commit();
        }

        // Only the boolean is restored here; the window flag and menu item state follow from it in
        // onCreateOptionsMenu.
        if (savedInstanceState != null) {
            //Screen on check
            mScreenOn = savedInstanceState.getBoolean("ScreenOn", false);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ScreenOn", mScreenOn);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, independent of orienationLocked, pairing with the
        // Utils.lookOrientation call made by the rotation toggle.
        Utils.unlookOrientation(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.buy_list_edit_menu, menu);
        // A recreated activity gets a new window, so when the restored value is on, the flag is
        // added again and the item is shown in its on state to match.
        if (mScreenOn) {
            MenuItem item = menu.findItem(R.id.action_screen_on);
            item.setTitle(getString(R.string.dont_keep_screen_on));
            item.setIcon(R.drawable.screen_on_icon);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including unmatched ones, so each selection is consumed
        // here.
        switch (item.getItemId()) {

            //Android back button
            case android.R.id.home:
                onBackPressed();
                break;

            //Keep screen on
            case R.id.action_screen_on:
                // Each branch flips mScreenOn, updates title, icon and window flag together,
                // clears any showing SnackBar, then shows the new message; 3500 is cast because
                // withDuration takes a short, and it fits below 32767.
                if (mScreenOn) {
                    mScreenOn = false;
                    item.setTitle(getString(R.string.keep_screen_on));
                    item.setIcon(R.drawable.screen_off_icon);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    mSnackBar.clear();
                    new SnackBar.Builder(this).withMessage(getString(R.string.keep_screen_on_message)).withStyle(SnackBar.Style.DEFAULT).withDuration((short) 3500).show();

                } else {
                    mScreenOn = true;
                    item.setTitle(getString(R.string.dont_keep_screen_on));
                    item.setIcon(R.drawable.screen_on_icon);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    mSnackBar.clear();
                    new SnackBar.Builder(this).withMessage(getString(R.string.dont_keep_screen_on_message)).withStyle(SnackBar.Style.DEFAULT).withDuration((short) 3500).show();
                }
                break;

            //Lock screen rotation
            case R.id.action_lock_rotation:
                // Lock state lives only in orienationLocked; the title switches between
                // lock_rotation and rotation_activite to follow it, and the SnackBar is cleared
                // before each message.
                if (orienationLocked) {
                    Utils.unlookOrientation(this);
                    orienationLocked = false;
                    item.setTitle(getString(R.string.lock_rotation));

                    mSnackBar.clear();
                    new SnackBar.Builder(this).withMessage(getString(R.string.rotation_enabled)).withStyle(SnackBar.Style.DEFAULT).withDuration((short) 3500).show();

                } else {
                    Utils.lookOrientation(this);
                    orienationLocked = true;
                    item.setTitle(getString(R.string.rotation_activite));

                    mSnackBar.clear();
                    new SnackBar.Builder(this).withMessage(getString(R.string.rotation_locked)).withStyle(SnackBar.Style.DEFAULT).withDuration((short) 3500).show();
                }
                break;
            default:
                break;
        }

        return true;
    }


}
