/*
 * Checks that PtrFragment's auto refresh reaches onRefresh exactly once and that a tip can then be
 * shown. ListFragment puts a TextView in the container and returns no scroll view. Its onRefresh
 * counts the call, stops refreshing and shows a tip with an image and text. The test attaches the
 * fragment, triggers autoRefresh and steps the clock until the refresh runs.
 */
package cn.sollarix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sollarix.fragment.PtrFragment;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PtrFragmentTest {

    public static class ListFragment extends PtrFragment {
        /**
         * Counts onRefresh calls; the test's loop ends at the first one.
         */
        int refreshes;

        @Override
        protected void onCreateView(LayoutInflater inflater, ViewGroup container) {
            container.addView(new TextView(getContext()));
        }

        @Override
        protected View canScrollView() {
            return null;
        }

        @Override
        protected void onRefresh() {
            refreshes++;
            stopRefresh();
            showTipView(R.drawable.img_loading_fail, "暂无数据");
        }
    }

    @Test
    public void autoRefreshRunsOnRefreshAndShowsTheTip() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListFragment fragment = new ListFragment();
        // commitNow attaches the fragment at once, so its view exists before autoRefresh is
        // called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        fragment.autoRefresh();
        // the header's scroller re-posts itself at once until its time has passed: step the clock
        for (int i = 0; i < 300 && fragment.refreshes == 0; i++) {
            // Each step moves the clock 10 ms and runs one task; 300 steps give up to three
            // seconds of simulated time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Exactly one refresh is expected, since the loop stops as soon as the count leaves zero.
        assertEquals(1, fragment.refreshes);
        View root = fragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.tip_view).getVisibility());
        assertEquals("暂无数据", ((TextView) root.findViewById(R.id.tip_text)).getText().toString());
    }
}
