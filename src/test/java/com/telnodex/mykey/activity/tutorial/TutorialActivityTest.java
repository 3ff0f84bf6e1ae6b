/*
 * Follows the help link from the home section to the tutorial, then drives the tutorial's pager
 * with its next button and with Back. Robolectric records the Intent the launcher starts instead
 * of launching it. The test therefore resolves that Intent through the package manager and builds
 * the tutorial from the same Intent.
 */
package com.telnodex.mykey.activity.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.R;
import com.telnodex.mykey.activity.MyKeyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void helpOpensTheTutorialThatPagesToItsLastStepAndFinishes() {
        MyKeyActivity activity = AppHost.launch();
        activity.getWindow().getDecorView().findViewWithTag("nav_ui_home").performClick();
        AppHost.idle();
        activity.getWindow().getDecorView().findViewWithTag("ui_go_help").performClick();
        AppHost.idle();
        // Reads the Intent the help tap started, then resolves which manifest activity it maps to.
        Intent view = shadowOf(activity).getNextStartedActivity();
        ResolveInfo target = activity.getPackageManager().resolveActivity(view, 0);
        assertEquals(TutorialActivity.class.getName(), target.activityInfo.name);

        // The tutorial is built from the captured Intent, so it gets the same Intent the app sent.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, view).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        TextView next = tutorial.findViewById(R.id.hms_next_button_text);
        assertEquals(3, pager.getAdapter().getCount());
        next.performClick();
        // Two taps from page 0 reach page 2, the last of the three pages.
        next.performClick();
        AppHost.idle();
        assertEquals(2, pager.getCurrentItem());
        // Back on a later page steps to the previous page and does not finish the activity.
        tutorial.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(tutorial.isFinishing());
        next.performClick();
        next.performClick();
        // From page 1, the first tap reaches the last page and the second tap, on the last page,
        // finishes the activity.
        assertTrue(tutorial.isFinishing());
    }
}
