/*
 * Shows a four-page swipe-through intro in a ViewPager whose FragmentStatePagerAdapter builds each
 * page fragment from its position. A CirclePageIndicator follows the pager and forwards page
 * changes to MyPageChangeListener, which hides the bottom navigation row on the last page. The
 * next image advances one page, and back steps one page back until the first, where the default
 * back handling closes the activity. The last page's own button also finishes the activity.
 */
package com.dorvovan.myrecipes.showcase;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.dorvovan.myrecipes.R;
import com.viewpagerindicator.CirclePageIndicator;

public class ShowcaseActivity extends FragmentActivity {
    private ViewPager                mPager;
    private PagerAdapter             mPagerAdapter;
    /**
     * Used both as the adapter's page count and as the offscreen limit, so a page added in getItem
     * needs this raised too.
     */
    private static final int         NUM_PAGES = 4;
    private LinearLayout             linearLayout;
    private ImageView                nextButton;
    private Button                   button;
    private CirclePageIndicator      titleIndicator;

    private View.OnClickListener     mFinishClickListener;
    private View.OnClickListener     mNextClickListener;

    public ShowcaseActivity() {
        mFinishClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        mNextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        };
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_showcase);

        // Determine whether the current device is a phone or tablet, based on
        // screen size.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets are locked to landscape and phones to portrait.
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.viewpager_showcase);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // A limit equal to the page count keeps every page attached, so no page fragment is
        // destroyed and rebuilt while swiping.
        mPager.setOffscreenPageLimit(NUM_PAGES);

        // Titles
        titleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(mPager);
        // The listener goes on the indicator rather than the pager because the indicator registers
        // itself as the pager's listener and forwards page events; setting one on the pager would
        // replace it and stop the dots from updating.
        titleIndicator.setOnPageChangeListener(new MyPageChangeListener());

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        nextButton = (ImageView) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps the index to the last page, so tapping past the end leaves the
                // pager on page 3.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });

        LinearLayout showcaselayout = (LinearLayout) findViewById(R.id.showcase_container);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the
            // system to handle the
            // Back button. This calls finish() on this activity and pops the
            // back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }

    }

    /**
     * First page: the logo is shrunk to nothing when the view is built and grown to full size on
     * resume.
     */
    public static class ShowcaseWelcome extends Fragment {
        private ImageView logga;

        public ShowcaseWelcome() {}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout containing a title and body text.
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.showcase_welcome_fragment, container, false);

            logga = (ImageView) rootView.findViewById(R.id.imageView_logo);
            // Scale 0 in both axes hides the logo until onResume animates it.
            ViewHelper.setScaleX(logga, 0);
            ViewHelper.setScaleY(logga, 0);

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Grows from scale 0 to 1 over 650 ms after a 250 ms delay; the zero scale is set only
            // in onCreateView, so a later resume of the same view animates from 1 to 1 and shows
            // no motion.
            logga.animate().scaleX(1).scaleY(1).setDuration(650).setStartDelay(250)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    public static class Showcase3 extends Fragment {
        public Showcase3() {}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout containing a title and body text.
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.showcase3_fragment, container, false);
            return rootView;
        }
    }

    public static class Showcase2 extends Fragment {
        public Showcase2() {}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout containing a title and body text.
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.showcase2_fragment, container, false);

            // This fragment is the last page, where the navigation row is hidden, so its own
            // button is the way to close the activity from there.
            Button buttonCloseShowcases = (Button) rootView.findViewById(R.id.button_quitshowcase);
            buttonCloseShowcases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });

            return rootView;
        }
    }

    public static class Showcase1 extends Fragment {
        public Showcase1() {}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout containing a title and body text.
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.showcase1_fragment, container, false);
            return rootView;
        }
    }

    /**
     * A simple pager adapter that represents the showcase fragments, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter keeps each page's saved state in the given manager and builds
         * pages through getItem when none is kept.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag;
            // Class numbers do not follow page order: 0 welcome, 1 Showcase3, 2 Showcase1, 3
            // Showcase2; any other position falls back to the welcome page.
            switch (position) {
                case 0:
                    frag = new ShowcaseWelcome();
                break;
                case 1:
                    frag = new Showcase3();
                break;
                case 2:
                    frag = new Showcase1();
                break;
                case 3:
                    frag = new Showcase2();
                break;
                default:
                    frag = new ShowcaseWelcome();
                break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {

            // Hide the navigation bar on the last page, show it otherwise
            if (position != 0 && position > 2) {
                linearLayout.setVisibility(View.GONE);
            } else if (linearLayout.getVisibility() == View.GONE) {
                linearLayout.setVisibility(View.VISIBLE);
            }

        }
    }
}
