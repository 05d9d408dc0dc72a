/*
 * Signs in with TestServer, then checks that MainRecipesActivity starts ShowcaseActivity for a
 * result on its first launch and not on the second. It then drives the tour from the very intent
 * that was started, using the next button, a back press and the quit button.
 */
package com.dorvovan.myrecipes.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.mainactivity.MainRecipesActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tour that the start screen shows on the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseActivityTest {

    /**
     * Runs once, before any test in the class, so TestServer is started before signIn is called
     * below.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void theFirstRunsTourPagesThroughToItsEnd() throws Exception {
        TestServer.signIn();
        // setup() takes the activity through create, start and resume, so an activity it launches
        // at startup is already recorded by its shadow.
        MainRecipesActivity main = Robolectric.buildActivity(MainRecipesActivity.class).setup().get();
        // If main had started nothing, getNextStartedActivityForResult would give null and this
        // line would fail.
        Intent tour = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ShowcaseActivity.class.getName(), tour.getComponent().getClassName());
        // Only the first run shows it.
        MainRecipesActivity again = Robolectric.buildActivity(MainRecipesActivity.class).setup().get();
        // A second instance must start nothing, so whatever marks the first run has to outlive the
        // first activity instance.
        assertNull(shadowOf(again).getNextStartedActivityForResult());

        ShowcaseActivity activity = Robolectric.buildActivity(ShowcaseActivity.class, tour).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_showcase);
        View bar = activity.findViewById(R.id.linearLayout);
        // Three clicks move the pager from item 0 to items 1, 2 and 3, with the bar still visible
        // before each click, so the loop ends on item 3, the fourth page.
        for (int page = 1; page < 4; page++) {
            assertEquals(View.VISIBLE, bar.getVisibility());
            activity.findViewById(R.id.next_button).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // The last page hides the bar; back goes a page back.
        assertEquals(View.GONE, bar.getVisibility());
        // From item 3, back steps to item 2 rather than closing the activity, as the isFinishing
        // check confirms.
        activity.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertFalse(activity.isFinishing());

        // Next goes back to the last page, where the quit button finishes the activity.
        activity.findViewById(R.id.next_button).performClick();
        activity.findViewById(R.id.button_quitshowcase).performClick();
        assertTrue(activity.isFinishing());
    }
}
