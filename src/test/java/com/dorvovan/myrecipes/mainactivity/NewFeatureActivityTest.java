/*
 * Checks that the what's-new screen, started with 54 under "last_version_card", writes that same
 * number to the default shared preferences under that key and finishes once its confirming view is
 * clicked.
 */
package com.dorvovan.myrecipes.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.dorvovan.myrecipes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "what's new" screen, opened for a version as MainFragment's startFeatureActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFeatureActivityTest {

    @Test
    public void whatsNewStoresTheVersionItShowedOnceRead() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFeatureActivity.class).putExtra("last_version_card", 54);
        NewFeatureActivity activity = Robolectric.buildActivity(NewFeatureActivity.class, intent).setup().get();

        // getInt's default of 0 means a 54 can only come from the click's write, since an
        // untouched store would read 0.
        activity.findViewById(R.id.textView_okey_version).performClick();
        assertEquals(54, PreferenceManager.getDefaultSharedPreferences(activity).getInt("last_version_card", 0));
        assertTrue(activity.isFinishing());
    }
}
