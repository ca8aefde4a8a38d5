/*
 * Checks the guide pager, which has three pages; the button on the last page starts the main
 * screen and finishes the guide. The test jumps straight to the last page and idles the main
 * looper before clicking that button.
 */
package com.melrero.sollarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.melrero.sollarix.activity.MainActivity;
import com.melrero.sollarix.activity.SelectChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Test
    public void lastPageStartsTheMainScreen() {
        SelectChannelActivity guide = Robolectric.buildActivity(SelectChannelActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.gudie_vp);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of three pages, and false skips the scroll animation.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.to_test_first).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
