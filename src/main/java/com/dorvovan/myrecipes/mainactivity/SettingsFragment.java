/*
 * Builds the settings screen from the settings preference XML and wires each entry to an action:
 * category dialog, cache trimming, website link, language list, donations and the full-version
 * purchase. Full-version state is read first from SqliteDatabase; when it is not owned, the in-app
 * billing helper from MainRecipesActivity is queried after a delay and the preference is updated
 * from the result. Purchases and language changes are reported by posting events on the
 * BusProvider bus, and server replies come back through the @Subscribe methods, which are
 * registered only between onResume and onPause. The preference change listener keeps the Ken Burns
 * duration entry enabled in step with its animation switch.
 */
package com.dorvovan.myrecipes.mainactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.classes.ClearCache;
import com.dorvovan.myrecipes.classes.Utils;
import com.dorvovan.myrecipes.classes.dialogs.CategoryDialog;
import com.dorvovan.myrecipes.classes.dialogs.ConnectToFacebookDialog;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.inappbilling.util.IabHelper;
import com.dorvovan.myrecipes.inappbilling.util.IabResult;
import com.dorvovan.myrecipes.inappbilling.util.Inventory;
import com.dorvovan.myrecipes.inappbilling.util.Purchase;
import com.dorvovan.myrecipes.login.LoginActivity;
import com.dorvovan.myrecipes.models.event.FullVersionEvent;
import com.dorvovan.myrecipes.models.event.NewPurchaseEvent;
import com.dorvovan.myrecipes.models.event.UpdateLanguageEvent;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.UpdateLanguageResponse;
import com.dorvovan.myrecipes.models.object.User;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Product id of the full version; checked against both inventory results and finished
     * purchases.
     */
    static final String ITEM_SKU = "com.example.myrecipes.fullversion";

    /**
     * Product ids for the three donation levels, launched from showDonateDialog in the order of
     * the donate_array entries.
     */
    static final String ITEM_SKU_DONATE10 = "com.example.myrecipes.donate10";
    static final String ITEM_SKU_DONATE25 = "com.example.myrecipes.donate25";
    static final String ITEM_SKU_DONATE50 = "com.example.myrecipes.donate50";


    private int mLoginType;

    /**
     * Set only after a successful full-version purchase in this fragment, so the "purchased"
     * message appears for a fresh purchase but not when an earlier purchase is found by the
     * startup inventory query.
     */
    private boolean hasBought;

    /**
     * Assigned in onCreate only when the database reports no full version; it receives the results
     * of both the full-version and the donation purchase flows.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    /**
     * Created lazily by showCategoryDialog and reused for later shows.
     */
    private CategoryDialog mCategoryDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Preferences are loaded here rather than in onCreatePreferences, which is left empty, so
        // every findPreference call below depends on this line running first.
        addPreferencesFromResource(R.xml.settings);

        final PreferenceManager preferenceManager = getPreferenceManager();
        final SharedPreferences sharedPreferences = preferenceManager.getSharedPreferences();

        // Makes onSharedPreferenceChanged react to switch changes while the fragment exists;
        // onResume and onPause also register and unregister the same listener.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        Preference myPref = findPreference("category");
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                showCategoryDialog();

                return true;
            }
        });

        Preference clearPref = findPreference("image_clear_cache");
        clearPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ClearCache.trimCache(getActivity().getBaseContext());
                return true;
            }
        });

        // The stored language code drives the website entry below and the initial value and
        // summary of the language list.
        String lang = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getLanguage();

        Preference website = findPreference("web");

        // The website category is shown only for the "sv" language; for any other code the entry
        // and then its whole category are removed from the screen.
        if(!lang.equals("sv")) {

            final PreferenceCategory mCategory = (PreferenceCategory) findPreference("web_category");
            mCategory.removePreference(website);

            getPreferenceScreen().removePreference(mCategory);

        }

        else {
            website.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {


                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.website_url)));
                    startActivity(intent);

                    return true;
                }
            });
        }


        // The duration entry starts disabled when the animation switch is off; a missing value
        // counts as on, matching the default used in onSharedPreferenceChanged.
        Preference kenburnsduration = findPreference("kenburns_duration");

        boolean kenburnenable = preferenceManager.getSharedPreferences().getBoolean("kenburnsanimation", true);


        if(!kenburnenable) {
            kenburnsduration.setEnabled(false);
        }

        final Preference buyFullVersion = findPreference("fullversion");
        findPreference("buymore_storage");

        // When the local database already records the full version, the title is set directly and
        // no billing query or purchase listener is set up.
        boolean userHasFullVersion = SqliteDatabase.getInstance(getActivity().getApplicationContext()).userHasFullVersion();

        if(userHasFullVersion) {
            buyFullVersion.setTitle(getString(R.string.purchased_fullversion));
            buyFullVersion.setSummary(getString(R.string.purchased_fullversion_thank));
        }
        else {

            // Handles the owned-purchases query: on failure it shows an error snackbar; on success
            // with the full-version product it disables the entry, marks it purchased, and posts
            // FullVersionEvent plus a NewPurchaseEvent with the purchase details for the current
            // user.
            final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                    if (result.isFailure()) {

                        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_check_fullversion), Snackbar.LENGTH_LONG).show();

                        return;
                    } else {

                        if (inventory.hasPurchase(ITEM_SKU)) {

                            buyFullVersion.setEnabled(false);
                            buyFullVersion.setTitle(getString(R.string.purchased_fullversion));
                            buyFullVersion.setSummary(getString(R.string.purchased_fullversion_thank));


                            // The user record supplies the id and hashcode that both bus events
                            // carry.
                            User user = SqliteDatabase.getInstance(getActivity()).getUser();
                            BusProvider.getInstance().post(new FullVersionEvent(user.getUserId(), user.getHashcode()));

                            Purchase purchase = inventory.getPurchase(ITEM_SKU);

                            if (purchase != null) {
                                BusProvider.getInstance().post(new NewPurchaseEvent(purchase.getOrderId(), purchase.getSku(), purchase.getToken(), purchase.getPurchaseTime(), purchase.getPurchaseState(), user.getUserId()));
                            }

                            // Only a purchase made in this fragment sets hasBought, so a restored
                            // purchase updates the entry silently.
                            if (hasBought) {
                                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.purchased_fullversion_message), Snackbar.LENGTH_LONG).show();
                            }

                        }


                    }
                }
            };


            // The inventory query is posted on a Handler half a second later; if the activity's
            // billing helper throws NullPointerException or IllegalStateException at that moment,
            // the query is skipped and the entry keeps its unpurchased title.
            final android.os.Handler handler = new android.os.Handler();

            // Query owned purchases after a short delay
            final Runnable queryInventoryRunnable = new Runnable() {
                public void run() {
                    try {
                        ((MainRecipesActivity)getActivity()).getIabHelper().queryInventoryAsync(mGotInventoryListener);
                    } catch (NullPointerException e) {

                    }
                    catch (IllegalStateException e) {

                    }
                }
            };

            handler.postDelayed(queryInventoryRunnable, 500);


            // Completes a purchase started from this fragment; both branches call
            // Utils.unlookOrientation, releasing the orientation set before the full-version
            // purchase was launched.
            mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isFailure()) {

                        Utils.unlookOrientation(getActivity());

                        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.purchased_error), Snackbar.LENGTH_LONG).show();

                    } else {
                        Logger.i(purchase.toString());
                        Logger.i(result.toString());

                        User user = SqliteDatabase.getInstance(getActivity()).getUser();


                        // For the full version, hasBought is set before the inventory is queried
                        // again, so the inventory listener above both updates the entry and shows
                        // the purchased message.
                        if (purchase.getSku().equals(ITEM_SKU)) {

                            hasBought = true;
                            ((MainRecipesActivity)getActivity()).getIabHelper().queryInventoryAsync(mGotInventoryListener);

                            BusProvider.getInstance().post(new FullVersionEvent(user.getUserId(), user.getHashcode()));
                            BusProvider.getInstance().post(new NewPurchaseEvent(purchase.getOrderId(), purchase.getSku(), purchase.getToken(), purchase.getPurchaseTime(), purchase.getPurchaseState(), user.getUserId()));

                        }
                        else if(purchase.getSku().equals(ITEM_SKU_DONATE10) || purchase.getSku().equals(ITEM_SKU_DONATE25) || purchase.getSku().equals(ITEM_SKU_DONATE50)) {

                            // Donation purchases only thank the user and post a NewPurchaseEvent;
                            // they do not change the full-version entry.
                            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.donate_thanks), Snackbar.LENGTH_LONG).show();
                            BusProvider.getInstance().post(new NewPurchaseEvent(purchase.getOrderId(), purchase.getSku(), purchase.getToken(), purchase.getPurchaseTime(), purchase.getPurchaseState(), user.getUserId()));

                        }


                        Utils.unlookOrientation(getActivity());


                    }
                }
            };

            // Clicking the full-version entry calls Utils.lookOrientation, then starts the billing
            // flow with request code 10001 and mPurchaseFinishedListener; exceptions from the
            // helper are logged and the orientation is left as set.
            buyFullVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    try {

                        Utils.lookOrientation(getActivity());

                        ((MainRecipesActivity)getActivity()).getIabHelper().launchPurchaseFlow(getActivity(), ITEM_SKU, 10001,
                            mPurchaseFinishedListener, "mypurchasetoken");

                    } catch (IllegalStateException e) {
                        Logger.e(e, e.getMessage());
                    } catch (NullPointerException e) {
                        Logger.e(e, e.getMessage());
                    }

                    return true;
                }
            });
        }

        // Returning false reports the click as unhandled, so the preference's default click
        // handling still runs after the donate dialog is shown.
        Preference donatePreference = findPreference("donate");
        donatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                showDonateDialog();

                return false;
            }
        });


        // Entries show the language names and the stored values are the matching codes, so the two
        // arrays must stay the same length and order.
        ListPreference listPreference = (ListPreference)findPreference("lang");

        listPreference.setEntries(getResources().getStringArray(R.array.languagenames));
        listPreference.setEntryValues(getResources().getStringArray(R.array.iso6391));

        listPreference.setValue(lang);
        // Locale.getDisplayLanguage names the language in the device's default locale; for "sv" on
        // an English device the summary ends with "Swedish".
        listPreference.setSummary(getString(R.string.select_lang_summary) + " " + getString(R.string.choosed_lang) + " " +  new Locale(lang).getDisplayLanguage());


        // Returning false stops the list from saving the chosen value; the value and summary
        // change only when onUpdateLanguageResponse receives a successful reply for the
        // UpdateLanguageEvent posted here.
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                User user = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getUser();

                BusProvider.getInstance().post(new UpdateLanguageEvent(user.getUserId(), user.getHashcode(), newValue.toString()));

                return false;
            }
        });

    }

    /**
     * Intentionally empty; onCreate loads the preferences with addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The flag is saved only while the connect dialog is actually showing (getDialog is
        // non-null), so onCreateView reopens it after recreation.
        if(connectToFacebookDialog != null && connectToFacebookDialog.getDialog() != null) {
            outState.putBoolean("ConnectToFacebookDialog", true);
        }

    }

    /**
     * Sets the toolbar as the support action bar and hands MainRecipesActivity an empty title with
     * position 8.
     */
    private void initToolbar(Toolbar toolbar) {
        toolbar.setTitle(getString(R.string.settings));
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((MainRecipesActivity)getActivity()).setUpNav();

        ((MainRecipesActivity)getActivity()).setActionBarTitleAndPosition("", 8);
    }

    /**
     * Puts the inflated toolbar into the list_container frame when that frame exists, then sets up
     * the login entry and restores dialogs from the saved state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Toolbar toolbar = (Toolbar) inflater.inflate(R.layout.toolbar, container, false);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.list_container);

        if (frameLayout != null) frameLayout.addView(toolbar);

        initToolbar(toolbar);


        Preference login = findPreference("login");

        // The login type comes from MainRecipesActivity; only the GOOGLELOGIN type changes the
        // entry's text and makes a click open the connect dialog.
        mLoginType = ((MainRecipesActivity)getActivity()).getLoginType();

        if(mLoginType == LoginActivity.GOOGLELOGIN) {

            login.setTitle(getActivity().getString(R.string.logged_in_with_google));
            login.setSummary(getActivity().getString(R.string.logged_in_google_text));

            login.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    connectToFacebookDialog = new ConnectToFacebookDialog();
                    connectToFacebookDialog.show(getActivity().getSupportFragmentManager(), "ConnectToFacebookDialog");

                    return true;
                }
            });
        }

        // Restores at most one dialog: the category dialog is checked first, and the connect
        // dialog is reopened only if the category flag is absent or false.
        if(savedInstanceState != null) {

            if(savedInstanceState.getBoolean("CategoryDialog", false)) {

                showCategoryDialog();

            }
            else if(savedInstanceState.getBoolean("ConnectToFacebookDialog", false)) {

                connectToFacebookDialog = new ConnectToFacebookDialog();
                connectToFacebookDialog.show(getActivity().getSupportFragmentManager(), "ConnectToFacebookDialog");

            }

        }



        return view;

    }


    /**
     * Clearing the menu removes any options items the activity added, so this screen shows none.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();


    }


    /**
     * Reacts to switches changed on this screen; the key is compared with equals, so a null key
     * would throw.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Keeps the duration entry enabled exactly when the animation switch is on, the same rule
        // onCreate applies on first display.
        if(key.equals("kenburnsanimation")) {

            Preference kenburnsduration = findPreference("kenburns_duration");

            boolean kenburnenable = sharedPreferences.getBoolean("kenburnsanimation", true);

            if(kenburnenable) {
                kenburnsduration.setEnabled(true);
            }
            else {
                kenburnsduration.setEnabled(false);
            }

        }
        else if(key.equals("fragmentanimation")) {

            // The fragment animation switch only shows a confirmation snackbar here; no setting is
            // changed.
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.fragments_animation_activited), Snackbar.LENGTH_LONG).show();

        }

    }


    /**
     * Shows a list dialog whose item index picks the donation product; every donation uses request
     * code 10001, mPurchaseFinishedListener and a string resource as payload.
     */
    private void showDonateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.donate_title);

        builder.setItems(getResources().getStringArray(R.array.donate_array), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Indices 0, 1 and 2 map to the 10, 25 and 50 products; any other index does
                // nothing.
                switch (which) {
                    case 0:

                        try {

                            ((MainRecipesActivity) getActivity()).getIabHelper().launchPurchaseFlow(getActivity(), ITEM_SKU_DONATE10, 10001,
                                    mPurchaseFinishedListener, getString(R.string.donate10));
                        } catch (IllegalStateException e) {
                            Logger.e(e.getMessage(), e);
                        }

                        break;

                    case 1:

                        try {
                            ((MainRecipesActivity) getActivity()).getIabHelper().launchPurchaseFlow(getActivity(), ITEM_SKU_DONATE25, 10001,
                                    mPurchaseFinishedListener, getString(R.string.donate25));
                        } catch (IllegalStateException e) {
                            Logger.e(e.getMessage(), e);
                        }
                        break;

                    case 2:

                        try {
                            ((MainRecipesActivity) getActivity()).getIabHelper().launchPurchaseFlow(getActivity(), ITEM_SKU_DONATE50, 10001,
                                    mPurchaseFinishedListener, getString(R.string.donate50));
                        } catch (IllegalStateException e) {
                            Logger.e(e.getMessage(), e);
                        }
                        break;

                }
            }
        });

        // The dialog that is shown is the one built on the next line.
        builder.create();

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Shows the single CategoryDialog instance under the "CategoryDialog" tag, creating it on
     * first use.
     */
    private void showCategoryDialog() {


        if(mCategoryDialog == null) {
            mCategoryDialog = new CategoryDialog();
        }

        mCategoryDialog.show(getActivity().getSupportFragmentManager(), "CategoryDialog");

    }

    /**
     * Set when the connect dialog is shown; onSaveInstanceState reads it to decide whether to save
     * the reopen flag.
     */
    private ConnectToFacebookDialog connectToFacebookDialog;



    /**
     * Bus callback reporting whether a new category was saved, shown as a success or error
     * snackbar.
     */
    @Subscribe
    public void onNewCategoryResponse(NewCategoryResponse newCategoryResponse) {

        if(newCategoryResponse.isSuccess()) {

            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.new_category_succes), Snackbar.LENGTH_LONG).show();

        }
        else {

            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_new_categori), Snackbar.LENGTH_LONG).show();
        }

    }


    /**
     * Bus callback reporting whether a category was deleted, shown as a success or error snackbar.
     */
    @Subscribe
    public void onDeleteCategoryResponse(DeleteCategoryResponse deleteCategoryResponse) {

        if(deleteCategoryResponse.isSuccess()) {

            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.delete_category_succes), Snackbar.LENGTH_LONG).show();

        }
        else {

            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_delete_category), Snackbar.LENGTH_LONG).show();

        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Bus callbacks are delivered only from here until onPause unregisters the fragment, so
        // responses that arrive while it is paused are not shown.
        BusProvider.getInstance().register(this);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Applies a successful language change to the list value and summary and confirms it with the
     * language's display name; on failure the list keeps its previous value.
     */
    @Subscribe
    public void onUpdateLanguageResponse(UpdateLanguageResponse updateLanguageResponse) {

        if(updateLanguageResponse.isSuccess()) {

            ListPreference listPreference = (ListPreference)findPreference("lang");

            listPreference.setValue(updateLanguageResponse.getLanguage());
            listPreference.setSummary(getString(R.string.select_lang_summary) + " " + getString(R.string.choosed_lang) + " " +  new Locale(updateLanguageResponse.getLanguage()).getDisplayLanguage());
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.update_lang) + " " + new Locale(updateLanguageResponse.getLanguage()).getDisplayLanguage() + ".", Snackbar.LENGTH_LONG).show();

        }
        else {

            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.update_lang_error), Snackbar.LENGTH_LONG).show();

        }

    }


}
