/*
 * Shows a two-wheel hour and minute picker: init inflates the layout, finds both wheel views and
 * hands them to initWheel, which fills them with zero-padded labels and styles them the same way.
 * Label i sits at position i on each wheel, so getTime can return the selected positions directly
 * as hour and minute, and setTime selects by the same numbers. Both wheels wrap around, and
 * setSolid changes the colours of the two together.
 */
package cn.sollarix.widget.wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.sollarix.widget.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TimePickerView extends FrameLayout {
    /**
     * Pattern "00" pads to two digits, so 7 becomes "07" and 23 stays "23".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");

    private CycleWheelView mWheelHour;
    private CycleWheelView mWheelMinute;

    List<String> hoursLabel = new ArrayList<>();
    List<String> minutesLabel = new ArrayList<>();

    public TimePickerView(Context context) {
        super(context);
        // Only the code-built view sets its own params here (full width, height to content); the
        // XML constructor takes them from the layout attributes.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        init();
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // Inflating must come first, because the two findViewById lookups find nothing until the
        // layout is attached to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.time_picker_layout, this);
        mWheelHour = (CycleWheelView) findViewById(R.id.wheel_view_hour);
        mWheelMinute = (CycleWheelView) findViewById(R.id.wheel_view_minute);
        initWheel();
    }

    private void initWheel() {
        // Clearing first keeps exactly 24 labels if initWheel runs again on the same instance.
        hoursLabel.clear();
        for (int i = 0; i < 24; i++) {
            hoursLabel.add(decimalFormat.format(i));
        }

        mWheelHour.setLabels(hoursLabel);
        // A rejected wheel size is only printed, and the rest of the set-up still runs.
        try {
            mWheelHour.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        mWheelHour.setWheelItemLayout(R.layout.item_timepicker_hour, R.id.tv_label_item_wheel);
        mWheelHour.setCycleEnable(true);
        mWheelHour.setSelection(0);
        mWheelHour.setAlphaGradual(0.6f);
        mWheelHour.setDivider(0, 0);
        mWheelHour.setSolid(Color.WHITE, Color.WHITE);
        mWheelHour.setLabelColor(0xff333333);
        mWheelHour.setLabelSelectColor(0xff000000);

        mWheelHour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        minutesLabel.clear();
        for (int i = 0; i < 60; i++) {
            minutesLabel.add(decimalFormat.format(i));
        }

        mWheelMinute.setLabels(minutesLabel);
        try {
            mWheelMinute.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        mWheelMinute.setWheelItemLayout(R.layout.item_timepicker_minute, R.id.tv_label_item_wheel);
        mWheelMinute.setCycleEnable(true);
        mWheelMinute.setSelection(0);
        mWheelMinute.setAlphaGradual(0.6f);
        mWheelMinute.setDivider(0, 0);
        mWheelMinute.setSolid(Color.WHITE, Color.WHITE);
        mWheelMinute.setLabelColor(0xff333333);
        mWheelMinute.setLabelSelectColor(0xff000000);

        mWheelMinute.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });
    }

    /**
     * Returns {hour, minute} as wheel positions; because position i holds label i, selecting "08"
     * and "30" yields {8, 30}.
     */
    public int[] getTime() {
        int[] time = new int[2];
        time[0] = mWheelHour.getSelection();
        time[1] = mWheelMinute.getSelection();
        return time;
    }

    /**
     * Values go straight to setSelection with no range check here, so hour should stay in 0..23
     * and minute in 0..59 to match the labels.
     */
    public void setTime(int hour, int minute) {
        mWheelHour.setSelection(hour);
        mWheelMinute.setSelection(minute);
    }

    public void setSolid(int unselectedSolidColor, int selectedSolidColor) {
        mWheelHour.setSolid(unselectedSolidColor, selectedSolidColor);
        mWheelMinute.setSolid(unselectedSolidColor, selectedSolidColor);
    }

}
