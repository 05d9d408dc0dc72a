/*
 * Shows the news screen and carries an int stored under "last_version_card". On first creation the
 * value comes from the launching intent's extras, and after recreation it comes from the saved
 * bundle. onBackPressed writes it to the default shared preferences under the same key. The back
 * key, the toolbar's up arrow and the textView_okey_version tap all go through onBackPressed,
 * which is where the value is stored.
 */
package com.dorvovan.myrecipes.mainactivity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;

public class NewFeatureActivity extends AppCompatActivity {

    /**
     * Keeps its field default of 0 if the intent has no extras, since the fallback of 1 only
     * applies when a bundle exists without the key.
     */
    private int mVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_feature_activity);

        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mVersion = bundle.getInt("last_version_card", 1);
            }
        } else {
            mVersion = savedInstanceState.getInt("last_version_card", 1);
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.news);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textView = (TextView) findViewById(R.id.textView_okey_version);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * This overload is only called for activities that use a persistable mode. It saves the same
     * key and value as the one-argument version below.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        outState.putInt("last_version_card", mVersion);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("last_version_card", mVersion);
    }

    @Override
    public void onBackPressed() {
        // The value is written before super.onBackPressed so it is stored before the activity
        // finishes. apply() saves it asynchronously.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putInt("last_version_card", mVersion).apply();

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed so that the value is stored on this path
            // too.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
