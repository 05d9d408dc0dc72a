package com.dorvovan.myrecipes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;

import com.dorvovan.myrecipes.inappbilling.util.IabHelper;
import com.dorvovan.myrecipes.mainactivity.NewRecipeFragment;

import java.util.regex.Matcher;

/**
 * Receives a web address shared to the app and opens the new recipe form with the recipe the
 * server reads from that page.
 */
public class RecipeFromUrlIntentActivity extends AppCompatActivity {

    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editrecipe);

        // After recreation the fragment manager restores the form itself.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("NewRecipeFragment") == null) {
            // The shared text may hold more than the address, e.g. a page title before it.
            String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            String url = text != null ? text.trim() : "";
            Matcher matcher = Patterns.WEB_URL.matcher(url);
            if (matcher.find()) {
                url = matcher.group();
            }

            Fragment fragment = new NewRecipeFragment();
            Bundle args = new Bundle();
            args.putBoolean("UrlIntent", true);
            args.putString("Url", url);
            fragment.setArguments(args);
            fm.beginTransaction().add(R.id.container, fragment, "NewRecipeFragment").commit();
        }
    }

    /**
     * The form's IabHelper, set up on first use.
     */
    public IabHelper getIabHelper() {
        if (mHelper == null) {
            mHelper = new IabHelper();
            mHelper.startSetup();
        }
        return mHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results go to the billing helper; the form's own requests to the form.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        super.onDestroy();
    }
}
