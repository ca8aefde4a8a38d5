/*
 * Runs the body-fat scale screens under Robolectric against the CloudServer back end, each test
 * starting from a fresh signed-in member made by Cloud.member. One test lets the measuring screen
 * run from scan to upload and then queries the server for what it saved. The others seed readings
 * with Cloud.measured from RECORD and check how the detail list and the day chart present them.
 * Server calls go through Cloud.Reply, whose get waits for the reply.
 */
package com.melrero.sollarix.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.github.mikephil.charting.charts.LineChart;
import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.zhen.RyFitDataActivity;
import com.melrero.sollarix.activity.zhen.RyFitMainActivity;
import com.melrero.sollarix.activity.zhen.RyFitMeasureActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.ParamColor;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.melrero.sollarix.util.RyfitBodyDataUtil;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Body-fat scale: measurement with upload, latest detail, history charts. */
@RunWith(RobolectricTestRunner.class)
public class BodyFatScaleTest {
    /**
     * All values are JSON strings; health 78.6 reappears in the tip text and in the chart's score.
     */
    private static final String RECORD = "{\"weight\":\"75.0\",\"fat\":\"24.0\",\"bmi\":\"26.0\",\"muscle\":\"52.0\","
            + "\"water\":\"54.0\",\"skinfat\":\"20.0\",\"infat\":\"9.0\",\"bone\":\"3.0\",\"bodyAge\":\"32\","
            + "\"baseMeta\":\"1700\",\"health\":\"78.6\"}";

    private static Intent open(Class<?> screen, User member) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("CurrentUser", member);
    }

    @Test
    public void measuringSavesTheResultAndTheNewWeight() throws Exception {
        User member = Cloud.member("1");
        // Bluetooth is switched on before the screen is built, so it finds the adapter enabled
        // from its first lifecycle call.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity screen = Robolectric.buildActivity(RyFitMeasureActivity.class, open(RyFitMeasureActivity.class, member))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // scan, connect, weigh, test
        Cloud.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        String token = Account.getInstance(screen).TOKEN;
        Cloud.Reply current = new Cloud.Reply();
        HttpDaoImpl.getCurrentMeasuredData(token, member.getFamily_id(), current);
        // Readings are keyed by device class; class 1 is the one these tests save scale readings
        // as.
        JSONObject saved = ((JSONObject) current.get()).getJSONObject("data").getJSONObject("1").getJSONObject("data");
        assertEquals("65.0", saved.getString("weight"));
        assertEquals("C8:FD:19:40:00:01", saved.getString("device_id"));
        // 22.5 matches 65.0 / 1.70², about 22.49, using the height of 170 that Cloud.member gives
        // the member.
        assertEquals("22.5", saved.getString("bmi"));
        // The health score is recomputed with the same utility from the stored inner fat and body
        // age, BMI 22.5 and the member's age of 30, so it must equal what was uploaded.
        assertEquals(RyfitBodyDataUtil.getInstance().initRyFitData(saved.getString("infat"), "22.5",
                saved.getString("bodyAge"), "30"), saved.getString("health"));
        // The member's weight is updated by a separate call, so the member list is polled until it
        // shows 65.0 in place of the 60 set at creation.
        Cloud.await(() -> {
            Cloud.Reply members = new Cloud.Reply();
            HttpDaoImpl.getFamilyMeasurer(token, members);
            return ((JSONObject) members.get()).toString().contains("\"family_weight\":\"65.0\"");
        });
    }

    @Test
    public void latestDetailListsTheTenParametersInTheirBands() throws Exception {
        User member = Cloud.member("0");
        // Seeds one class-1 reading from RECORD before the screen opens.
        Cloud.measured(member, "1", RECORD);
        Activity screen = Robolectric.buildActivity(RyFitMainActivity.class, open(RyFitMainActivity.class, member))
                .setup().get();
        ActionSlideExpandableListView list = screen.findViewById(R.id.record_list);
        Cloud.await(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("您的上次测量健康指数为78.6", ((TextView) screen.findViewById(R.id.record_tip)).getText().toString());
        View bmi = list.getAdapter().getView(2, null, list); // BMI 26 lies in 24..28: overweight
        assertEquals("26.0", ((TextView) bmi.findViewById(R.id.ryfit_result_tv)).getText().toString());
        // The HIGH color on the parameter's name is what marks the overweight band.
        assertEquals(ParamColor.HIGH.getColor(), ((TextView) bmi.findViewById(R.id.ryfit_result_name)).getCurrentTextColor());
        // The row's toggle button reveals its expandable part.
        bmi.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.VISIBLE, bmi.findViewById(R.id.expandable).getVisibility());
    }

    @Test
    public void historyChartShowsEachRecordOfTheMember() throws Exception {
        User member = Cloud.member("1");
        Cloud.measured(member, "1", RECORD);
        // The replace touches only the weight, the only 75.0 in RECORD, so the two records differ
        // in weight alone.
        Cloud.measured(member, "1", RECORD.replace("75.0", "74.0"));
        RyFitDataActivity screen = Robolectric.buildActivity(RyFitDataActivity.class, open(RyFitDataActivity.class, member))
                .setup().get();
        View day = screen.getSupportFragmentManager().getFragments().get(0).getView();
        LineChart chart = day.findViewById(R.id.line_chart);
        Cloud.await(() -> chart.getXAxis().getValues().size() == 4); // two records between the day's bounds
        assertEquals("0:00", chart.getXAxis().getValues().get(0));
        assertEquals(View.INVISIBLE, day.findViewById(R.id.no_data_tv).getVisibility());
        assertTrue(((TextView) day.findViewById(R.id.ryfit_param_desc_tv)).getText().length() > 0);
        float d = screen.getResources().getDisplayMetrics().density; // tap the first record (x index 1 of 0..3)
        // By this formula the plot starts 40dp in and is 56dp narrower than the chart, so a third
        // of its width is one step across the four x values, landing on index 1; y is the vertical
        // middle.
        float x = 40 * d + (chart.getWidth() - 56 * d) / 3, y = chart.getHeight() / 2f;
        // A down and an up at the same point make a tap, which selects the record under it.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Selecting the record shows its health value from RECORD.
        assertEquals("78.6", ((TextView) day.findViewById(R.id.score)).getText().toString());
    }
}
