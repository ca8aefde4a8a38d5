/*
 * Drives the camera settings activity under Robolectric against a CameraServer, one screen per
 * InitParam action: the power and cloud-recording switches with unbinding, the offline state,
 * renaming, device info, scheduled power, the period and repeat pickers, and the defaults for an
 * empty schedule. Each test builds an InitParam through Cams, starts FenvavelActivity with it and
 * acts through views found by id. It then checks the activity's result intent or the fields of the
 * server's CameraServer.Cam record. Where the screen answers only after a server round trip, the
 * test waits on a condition rather than asserting at once.
 */
package cn.sollarix.iermulib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.sollarix.iermulib.bean.CamTime;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.host.CameraServer;
import cn.sollarix.widget.wheel.TimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Starts the activity for one action; the user id given to Cams.param is the device id
     * prefixed with "set-", the same id the unbind test later passes to isBound.
     */
    private static FenvavelActivity open(int action, String deviceid) throws Exception {
        return Cams.start(FenvavelActivity.class, Cams.intent(FenvavelActivity.class, Cams.param(action, "set-" + deviceid, deviceid)));
    }

    /**
     * Reads a view's current text as a String; the cast throws ClassCastException if the id names
     * a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsSwitchPowerAndCloudRecordingThenUnbind() throws Exception {
        FenvavelActivity a = open(InitParam.ACT_SETTING, "camera71");
        CameraServer s = Cams.server();
        CameraServer.Cam cam = s.cam("camera71");
        assertEquals("客厅camera71", text(a, R.id.set_camera_name));
        Cams.click(a, R.id.campower_btn);
        // The power click changes the server record, so the test waits on the server's flag rather
        // than on the switch.
        Cams.waitFor(() -> !cam.power);
        SwitchCompat cvr = a.findViewById(R.id.cvr_open_btn);
        Cams.waitFor(cvr::isChecked);               // the cloud's answer
        // Clicking only once the switch shows checked makes this click turn recording off rather
        // than on, which is why cam.cvr is expected to go false.
        Cams.click(a, R.id.cvr_open_btn);
        Cams.waitFor(() -> !cam.cvr);
        Cams.click(a, R.id.set_cancel_camera);
        Cams.waitFor(a::isFinishing);
        // Unbinding finishes the screen with RESULT_OK, and the server no longer reports the
        // binding for this user and device.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertFalse(s.isBound("2", "set-camera71", "camera71"));
    }

    @Test
    public void offlineCameraSettingsOpenWithThePowerSwitchOff() throws Exception {
        InitParam p = Cams.param(InitParam.ACT_SETTING, "set-off", "camera72");
        // Status 0 is set on the parameter before the start, so the screen opens already treating
        // the camera as offline.
        p.cam.status = 0;
        FenvavelActivity a = Cams.start(FenvavelActivity.class, Cams.intent(FenvavelActivity.class, p));
        SwitchCompat power = a.findViewById(R.id.campower_btn);
        // Passes only when the power switch is both disabled and unchecked.
        assertFalse(power.isEnabled() || power.isChecked());
    }

    @Test
    public void renameSendsTheNewDescriptionAndRefusesAnEmptyOne() throws Exception {
        FenvavelActivity a = open(InitParam.SETTING_EDIT_NAME, "camera73");
        EditText name = a.findViewById(R.id.edit_user_name);
        View save = a.findViewById(R.id.navigation_right_text);
        // Whitespace-only text counts as empty, so the save action must not be visible.
        name.setText("  ");
        assertTrue(save.getVisibility() != View.VISIBLE);
        name.setText("书房");
        // Saving both returns the new name under the "desc" extra and writes it to the server
        // record's description.
        save.performClick();
        Cams.waitFor(a::isFinishing);
        assertEquals("书房", shadowOf(a).getResultIntent().getStringExtra("desc"));
        assertEquals("书房", Cams.server().cam("camera73").description);
    }

    @Test
    public void cameraInfoShowsTheCloudsAnswer() throws Exception {
        FenvavelActivity a = open(InitParam.SETTING_CAM_INFO, "camera74");
        // The info fields fill in only after the cloud replies, so the test waits for the model
        // text before comparing the other fields with the server record.
        Cams.waitFor(() -> text(a, R.id.cammodel_tv).equals("720P摄像机"));
        CameraServer.Cam cam = Cams.server().cam("camera74");
        assertEquals(cam.ip, text(a, R.id.camip_tv));
        assertEquals(cam.wifi, text(a, R.id.camwifi_tv));
        assertEquals(cam.sig + "%", text(a, R.id.camsig_tv));
        // A length of 17 fits a MAC written as six two-digit hex pairs with five separators, for
        // example 00:11:22:33:44:55.
        assertEquals(17, text(a, R.id.cammac_tv).length());
    }

    @Test
    public void scheduledPowerShowsAndSavesTheWholeSchedule() throws Exception {
        FenvavelActivity a = open(InitParam.SETTING_CAM_TIME, "camera75");
        Cams.waitFor(() -> text(a, R.id.time_txt).equals("从08:00到22:00"));
        assertEquals("周一、二、三、四、五", text(a, R.id.week));
        // Switching scheduled power on and saving stores "1" in powerCron and writes back the
        // seven-digit repeat string, with the first five digits set to match the weekdays shown.
        Cams.click(a, R.id.power_cron_btn);
        a.findViewById(R.id.navigation_right_text).performClick();
        Cams.waitFor(a::isFinishing);
        CameraServer.Cam cam = Cams.server().cam("camera75");
        assertEquals("1", cam.powerCron);
        assertEquals("1111100", cam.powerRepeat);
    }

    @Test
    public void periodScreenReturnsThePickedTimes() throws Exception {
        CamTime time = new CamTime();
        time.power_start = "080000";
        time.power_end = "220000";
        // The period screen needs no device id; its starting values come from the CamTime extra in
        // HHmmss form.
        InitParam p = Cams.param(InitParam.SETTING_CAM_PERIOD, "set-per", null);
        FenvavelActivity a = Cams.start(FenvavelActivity.class, Cams.intent(FenvavelActivity.class, p).putExtra("CamTime", time));
        // "080000" is shown as 08:00, with the seconds dropped.
        assertEquals("08:00", text(a, R.id.set_start_text));
        Cams.click(a, R.id.set_custom_start);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker has no id to look up, so it is found by walking the dialog's view tree.
        picker(dialog.getWindow().getDecorView()).setTime(9, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Cams.idle();
        // Picking 9:30 returns "093000" as openTime with the seconds zeroed, while the end time,
        // left untouched, comes back unchanged as closeTime.
        assertEquals("093000", shadowOf(a).getResultIntent().getStringExtra("openTime"));
        assertEquals("220000", shadowOf(a).getResultIntent().getStringExtra("closeTime"));
    }

    /**
     * Depth-first search for the first TimePickerView in a view tree. It returns null when none is
     * found, and a view that is not a ViewGroup ends the loop at once.
     */
    private static TimePickerView picker(View v) {
        if (v instanceof TimePickerView) return (TimePickerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TimePickerView p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    @Test
    public void repeatScreenReturnsTheTickedDaysMondayFirst() throws Exception {
        CamTime time = new CamTime();
        // Starting from "1000000", with Monday alone ticked, ticking Tuesday should set the second
        // digit and give "1100000".
        time.power_repeat = "1000000";
        InitParam p = Cams.param(InitParam.SETTING_CAM_REPEAT, "set-rep", null);
        FenvavelActivity a = Cams.start(FenvavelActivity.class, Cams.intent(FenvavelActivity.class, p).putExtra("CamTime", time));
        ((ViewGroup) a.findViewById(R.id.select_layout)).getChildAt(3).performClick(); // Tuesday
        // The result is set by the click itself; no save button is pressed.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1100000", shadowOf(a).getResultIntent().getStringExtra("repeat"));
    }

    @Test
    public void missingScheduleFieldsReadAsAllDayEveryDay() throws Exception {
        InitParam p = Cams.param(InitParam.SETTING_CAM_TIME, "set-none", "camera76");
        CameraServer.Cam cam = Cams.server().cam("camera76");
        // The three schedule fields are cleared on the server record before the start, so the
        // screen has nothing to read and must fall back.
        cam.powerStart = null;
        cam.powerEnd = null;
        cam.powerRepeat = null;
        FenvavelActivity a = Cams.start(FenvavelActivity.class, Cams.intent(FenvavelActivity.class, p));
        // A missing start and end read as 00:00 to 23:59, and a missing repeat reads as every day.
        Cams.waitFor(() -> text(a, R.id.time_txt).equals("从00:00到23:59"));
        assertEquals("每天", text(a, R.id.week));
    }
}
