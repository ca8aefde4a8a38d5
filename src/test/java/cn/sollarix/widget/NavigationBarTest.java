/*
 * Builds a NavigationBar from an attribute set under Robolectric and checks the title, the right
 * text, the hidden left image and the status-bar padding. It then checks the switch-title row's
 * listener and selection, and the back button finishing the activity.
 */
package cn.sollarix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {

    @Test
    public void attributesSwitchTitlesAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.nav_title, "成员")
                .addAttribute(R.attr.showRightText, "true")
                .addAttribute(R.attr.rightText, "保存")
                .addAttribute(R.attr.steep, "true")
                .build();
        NavigationBar bar = new NavigationBar(activity, attrs);
        assertEquals("成员", bar.getTitle());
        TextView right = bar.findViewById(R.id.navigation_right_text);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("保存", right.getText().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.navigation_left_img).getVisibility());
        // With steep set, the top padding equals the status bar height, which must be positive.
        assertTrue(bar.getStatusHeight() > 0);
        assertEquals(bar.getPaddingTop(), bar.getStatusHeight());

        final List<String> picked = new ArrayList<>();
        bar.setSwitchTitle(new String[]{"日数据", "周数据"}, -2, new NavigationBar.OnTitleChangedListener() {
            @Override
            public void onTitleChanged(String text, int index) {
                picked.add(index + text);
            }
        });
        LinearLayout switcher = bar.findViewById(R.id.switcher);
        // After one click on child 2, the listener has recorded two calls, index 0 and then index
        // 1, each joined to its title.
        switcher.getChildAt(2).performClick();
        assertEquals("[0日数据, 1周数据]", picked.toString());
        // Selection moves to the clicked child and off child 0.
        assertTrue(switcher.getChildAt(2).isSelected() && !switcher.getChildAt(0).isSelected());

        bar.findViewById(R.id.navigation_back).performClick();
        // The back button finishes the host activity.
        assertTrue(activity.isFinishing());
    }
}
