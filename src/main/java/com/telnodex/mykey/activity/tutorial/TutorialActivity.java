/*
 * Shows a three-page swipeable tutorial about the mobile key, built from HelpKeyMobile fragments
 * supplied by an inner FragmentPagerAdapter. A circle indicator follows the pager, a skip label
 * closes the screen, and a next label moves forward one page or, on the last page, closes the
 * screen. countPage is used for the adapter's page count, the label text and the last-page checks.
 * The pages line up only while countPage matches the positions HelpKeyMobile handles, which are 0
 * to 2.
 */
package com.telnodex.mykey.activity.tutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telnodex.mykey.R;
import com.telnodex.mykey.activity.tutorial.fragment.HelpKeyMobile;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Activité de slider d'instructions au sujet de la fonctionnalité de clé mobile
 */
public class TutorialActivity extends FragmentActivity {
    private static final String TAG = "TutorialActivity";
    private ViewPager           mPager;


    private TextView            labelButton;
    /**
     * Number of pages. The last index is countPage - 1, so with 3 pages the final page is index 2.
     */
    private int                 countPage = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countPage = 3;
        setContentView(R.layout.help_slider_activity);
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        // The listener reads labelButton, which is only assigned further down in this method. The
        // listener runs when a scroll settles, which happens after onCreate has returned.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "[onPageSelected]" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The text changes only once the pager is idle, so it follows the page actually
                // landed on and does not flip mid-swipe. On index 2 it shows the understand text,
                // and on any other page it shows the next text.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (mPager.getCurrentItem() == countPage - 1) {
                        labelButton.setText(R.string.tuto_btn_understand);
                    } else {
                        labelButton.setText(R.string.tuto_btn_next);
                    }
                }
            }
        });

        labelButton = this.findViewById(R.id.hms_next_button_text);
        // Bind the indicator to the pager
        CirclePageIndicator titleIndicator = this.findViewById(R.id.titles);
        titleIndicator.setViewPager(mPager);
        final float density = getResources().getDisplayMetrics().density;
        titleIndicator.setFillColor(Color.parseColor("#0080aa"));
        titleIndicator.setStrokeColor(Color.parseColor("#0080aa"));
        titleIndicator.setStrokeWidth(1f);
        // The radius is given in dp and converted to pixels: with a density of 2.0, 6 dp becomes
        // 12 px.
        titleIndicator.setRadius(6 * density);

        TextView skipButton = this.findViewById(R.id.hms_skip_button_text);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        labelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page the button closes the screen. On any other page it moves one
                // page forward, for example from index 0 to 1.
                if (mPager.getCurrentItem() == countPage - 1) {
                    finish();
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from the first page. From any other page it steps back one
        // page, for example from index 2 to 1.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        private static final String TAG = "ScreenSlidePagerAdapter";

        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position. Each
         * page is a HelpKeyMobile built with its own index.
         */
        @Override
        public Fragment getItem(int pos) {

            Log.d(TAG, "[getItem]:" + pos);

            return HelpKeyMobile.create(pos);
        }

        @Override
        public int getCount() {
            return countPage;
        }

    }
}
