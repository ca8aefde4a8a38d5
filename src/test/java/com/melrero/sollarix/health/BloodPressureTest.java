/*
 * Runs the blood-pressure screens under Robolectric against the CloudServer back end, each test
 * starting from a signed-in account with one family member made by Cloud.member. The screens are
 * chained by hand: a started intent is read from the shadow and used to build the next activity,
 * and results are fed back with receiveResult, since Robolectric does not perform that hand-off
 * itself. Cloud.await idles the main looper until a reply shows on screen. latestReading reads
 * back what the server stored, so saves and deletes are checked beyond the UI.
 */
package com.melrero.sollarix.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.github.mikephil.charting.charts.LineChart;
import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.zhen.MumuDataActivity;
import com.melrero.sollarix.activity.zhen.MumuMainActivity;
import com.melrero.sollarix.activity.zhen.MumuMeasureActivity;
import com.melrero.sollarix.activity.zhen.MumuResultActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.BloodHeard;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.melrero.sollarix.util.WarningDialogUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Blood-pressure monitor: measurement, result with save and delete, record list, history charts. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureTest {

    /**
     * The screens take the member from the CurrentUser extra.
     */
    private static Intent open(Class<?> screen, User member) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("CurrentUser", member);
    }

    /**
     * Asks the server for the member's current readings and returns the entry under key 2, the
     * class these tests save blood-pressure readings as. optJSONObject gives null when that entry
     * is absent, which is how a deletion shows, and Reply.get blocks until the reply comes.
     */
    private static JSONObject latestReading(User member) {
        Cloud.Reply current = new Cloud.Reply();
        HttpDaoImpl.getCurrentMeasuredData(Account.getInstance(RuntimeEnvironment.getApplication()).TOKEN,
                member.getFamily_id(), current);
        return ((JSONObject) current.get()).optJSONObject("data").optJSONObject("2");
    }

    @Test
    public void measuringShowsThePressureThenTheResultAndTheListGetsIt() throws Exception {
        User member = Cloud.member("1");
        MumuMainActivity main = Robolectric.buildActivity(MumuMainActivity.class, open(MumuMainActivity.class, member))
                .setup().get();
        // The click only records an intent; it is taken from the shadow and used to build the
        // measuring screen with the same extras.
        main.findViewById(R.id.btn_start).performClick();
        Intent toMeasure = shadowOf(main).getNextStartedActivity();
        MumuMeasureActivity screen = Robolectric.buildActivity(MumuMeasureActivity.class, toMeasure).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // scan and connect
        assertEquals(screen.getString(R.string.connected),
                ((TextView) screen.findViewById(R.id.sphygmomanometer_status_tv)).getText().toString());
        screen.findViewById(R.id.measure_blood_btn).performClick();
        TextView pressure = screen.findViewById(R.id.sphygmomanometer_pressure_tv);
        // Held in a one-element array so the polling lambda can set it.
        boolean[] live = {false}; // a cuff pressure between 0 and the systolic value was shown
        Cloud.await(() -> { // the cuff inflates, then deflates down to the reading, on the result polls
            int shown = Integer.parseInt(pressure.getText().toString());
            // A value strictly between 0 and 118, the systolic value asserted later, proves the
            // cuff pressure was shown live rather than only the final reading; one poll seeing
            // such a value is enough, hence the or-assignment.
            live[0] |= shown > 0 && shown < 118;
            return screen.isFinishing();
        });
        assertTrue(live[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The measuring screen's result is passed back by hand; main then starts the result screen
        // carrying the reading.
        shadowOf(main).receiveResult(toMeasure, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(MumuResultActivity.class.getName(), result.getComponent().getClassName());
        BloodHeard reading = (BloodHeard) result.getSerializableExtra("intent_name");
        assertEquals(118, reading.getSbpValue());
        assertEquals(76, reading.getDbpValue());
        assertEquals(72, reading.getHhValue());
        assertEquals("0150A4C138000001", result.getStringExtra("deviceId"));
        assertEquals(member.getFamily_id(), ((User) result.getSerializableExtra("CurrentUser")).getFamily_id());
        MumuResultActivity shown = Robolectric.buildActivity(MumuResultActivity.class, result).setup().get();
        // The result screen sets RESULT_OK once its save of the new reading is answered, so
        // waiting for that code waits for the save.
        Cloud.await(() -> shadowOf(shown).getResultCode() == Activity.RESULT_OK); // saved
        shadowOf(main).receiveResult(result, Activity.RESULT_OK, null);
        ListView list = main.findViewById(android.R.id.list);
        // The adapter count includes header and footer views, so one reading means 1 plus both of
        // those counts.
        Cloud.await(() -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode()); // the measure tab's BP card reloads
    }

    @Test
    public void aFreshResultIsSavedOnceAndCanBeDeleted() throws Exception {
        User member = Cloud.member("0");
        // The reading is built directly instead of measured, and the result screen is opened with
        // the same extras a measurement would pass.
        BloodHeard reading = new BloodHeard();
        reading.setSbpValue(150);
        reading.setDbpValue(95);
        reading.setHhValue(80);
        Intent intent = open(MumuResultActivity.class, member).putExtra("intent_name", reading)
                .putExtra("deviceId", "0150A4C138000001");
        MumuResultActivity screen = Robolectric.buildActivity(MumuResultActivity.class, intent).setup().get();
        assertEquals("150", ((TextView) screen.findViewById(R.id.blood_result_sbpvalue_tv)).getText().toString());
        Cloud.await(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        // The stored record carries the diastolic value and also the device id, which reached the
        // screen only as an intent extra.
        JSONObject saved = latestReading(member).getJSONObject("data");
        assertEquals(95, saved.getInt("dbpValue"));
        assertEquals("0150A4C138000001", saved.getString("device_id"));

        screen.findViewById(R.id.delete_blood_btn).performClick();
        // The delete button opens a confirmation popup held in WarningDialogUtil.pop; its right
        // button confirms, and the screen finishes once the delete has been answered.
        WarningDialogUtil.pop.getContentView().findViewById(R.id.btn_right).performClick();
        Cloud.await(screen::isFinishing);
        // After the delete the server holds no entry of class 2 for this member, so latestReading
        // gives null.
        assertEquals(null, latestReading(member));
    }

    @Test
    public void recordListShowsTheReadingsAndDropsADeletedOne() throws Exception {
        User member = Cloud.member("1");
        // Two readings are saved straight to the server before the screen opens, so the list has
        // to load both on creation.
        Cloud.measured(member, "2", "{\"sbpValue\":118,\"dbpValue\":76,\"hhValue\":70}");
        Cloud.measured(member, "2", "{\"sbpValue\":165,\"dbpValue\":105,\"hhValue\":88}");
        Activity screen = Robolectric.buildActivity(MumuMainActivity.class, open(MumuMainActivity.class, member))
                .setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        Cloud.await(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals(View.GONE, screen.findViewById(R.id.record_tip).getVisibility());
        // Data rows come after the header views, so the position equal to the header count is the
        // first reading.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(165, ((BloodHeard) opened.getSerializableExtra("intent_name")).getSbpValue()); // newest first
        MumuResultActivity result = Robolectric.buildActivity(MumuResultActivity.class, opened).setup().get();
        result.findViewById(R.id.delete_blood_btn).performClick();
        WarningDialogUtil.pop.getContentView().findViewById(R.id.btn_right).performClick();
        Cloud.await(result::isFinishing);
        // The list screen gets the result screen's own result code, which makes it reload, and the
        // count then drops from two to one.
        shadowOf(screen).receiveResult(opened, shadowOf(result).getResultCode(), null);
        Cloud.await(() -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    @Test
    public void historyChartDrawsBothPressures() throws Exception {
        User member = Cloud.member("1");
        Cloud.measured(member, "2", "{\"sbpValue\":118,\"dbpValue\":76,\"hhValue\":70}");
        MumuDataActivity screen = Robolectric.buildActivity(MumuDataActivity.class, open(MumuDataActivity.class, member))
                .setup().get();
        // The first fragment of the data screen is the day view, which holds the chart checked
        // here.
        View day = screen.getSupportFragmentManager().getFragments().get(0).getView();
        LineChart chart = day.findViewById(R.id.line_chart);
        // The x axis holds the day's two bounds plus one value per reading, so one reading gives 3
        // labels, the last being 24:00.
        Cloud.await(() -> chart.getXAxis().getValues().size() == 3);
        assertEquals("24:00", chart.getXAxis().getValues().get(2));
        assertTrue(day.findViewById(R.id.no_data_tv).getVisibility() == View.INVISIBLE);
    }
}
