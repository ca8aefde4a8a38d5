/*
 * Drives the single-tag screen end to end against a BleProfileService built by Robolectric and a
 * TagPeer that plays the tag. Clicks go through click, which hands every service start the
 * activity asked for to the controller's service. The activity's bind is routed to that same
 * instance's binder, so the screen and the test share one service. The test walks scan, connect,
 * battery and RSSI updates, the tag alarm and two disconnects, and checks the screen's text views
 * after each step.
 */
package cn.sollarix.component.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;
import host.ble.TagPeer;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The single-tag demo screen with BleProfileService and the stand-in tag. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built again for each test and destroyed in tearDown; this one instance takes the started
     * commands and also serves the bind.
     */
    private final ServiceController<BleProfileService> controller =
            Robolectric.buildService(BleProfileService.class).create();

    @After
    public void tearDown() {
        controller.destroy();
    }

    private String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // the started service gets the button; a bind reaches the running service
        Intent started;
        // Robolectric only queues startService calls, so each queued start is delivered by hand to
        // the controller's service until none remain.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            controller.get().onStartCommand(started, 0, 1);
        }
        // A second of looper time lets work posted by the command or by the bind run before the
        // caller reads the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void scanConnectAlarmDisconnect() {
        TagPeer tag = TagPeer.rtrivr("Rtrivr_R621", "C0:11:22:33:44:66");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = screen.get();
        // Binding to BleProfileService now returns this controller's binder, so the activity talks
        // to the same service that click feeds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, BleProfileService.class), new ComponentName(app, BleProfileService.class),
                controller.get().onBind(null));
        click(a, R.id.bt_scan);
        tag.advertise();
        // Ten seconds of looper time let the scan pick up the advertisement before the name and
        // the RSSI of -55 are read.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Rtrivr_R621", text(a, R.id.tv_name));
        assertEquals("-55", text(a, R.id.tv_rssi));

        click(a, R.id.bt_connect);
        assertEquals("已连接", text(a, R.id.tv_status));
        // A battery notification of 0x30 must show as 85 on the screen.
        tag.notify(0x180F, 0x2A19, (byte) 0x30);
        ShadowLooper.idleMainLooper();
        assertEquals("85", text(a, R.id.tv_battary));
        tag.setRssi(-90);
        // With the tag at -90 dBm, an explicit RSSI read must show a score of 30 and the distance
        // text for that score.
        controller.get().readRSSI();
        ShadowLooper.idleMainLooper();
        assertEquals("30", text(a, R.id.tv_rssi));
        assertEquals("近", text(a, R.id.tv_space));

        click(a, R.id.bt_alarm);
        // The alarm button must write 0x81 as the first byte of the tag's 0x2A06 characteristic.
        assertEquals(0x81, tag.lastWritten(0x2A06)[0] & 0xff);

        click(a, R.id.bt_disconnect);
        assertEquals("连接断开", text(a, R.id.tv_status));
        click(a, R.id.bt_disconnect); // the tag has no slot now: nothing connects
        assertFalse(tag.isLinked());
        assertEquals("连接断开", text(a, R.id.tv_status));
        screen.destroy();
    }
}
