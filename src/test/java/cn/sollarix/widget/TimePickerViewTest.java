/*
 * Checks a cycling-wheel time picker inside a Robolectric activity. The time given to setTime
 * comes back from getTime, and the hour wheel's centre row shows it zero-padded in opaque black.
 * Moving the wheel reports the new label to a listener and also changes the picker's time.
 */
package cn.sollarix.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import cn.sollarix.widget.wheel.CycleWheelView;
import cn.sollarix.widget.wheel.TimePickerView;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimePickerViewTest {

    @Test
    public void wheelsShowAndReportTheTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimePickerView picker = new TimePickerView(activity);
        activity.setContentView(picker);
        picker.setTime(9, 30);
        // Running everything queued on the main looper lets layout happen, so the wheel's rows
        // exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{9, 30}, picker.getTime());

        CycleWheelView hour = picker.findViewById(R.id.wheel_view_hour);
        // Child index 2 is taken as the middle row, the one that shows the selected value.
        TextView middle = hour.getChildAt(2).findViewById(R.id.tv_label_item_wheel);
        assertEquals("09", middle.getText().toString());
        // 0xff000000 is ARGB with full alpha and zero colour, that is, opaque black.
        assertEquals(0xff000000, middle.getCurrentTextColor());

        final List<String> selected = new ArrayList<>();
        hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                selected.add(label);
            }
        });
        // 24 + 23 = 47, and 47 mod 24 = 23, so the listener receives "23".
        hour.setSelection(24 + 23); // cycles: position 47 is 23 o'clock
        assertEquals("[23]", selected.toString());
        assertEquals(23, picker.getTime()[0]);
    }
}
