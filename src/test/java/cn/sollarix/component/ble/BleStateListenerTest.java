/*
 * Connects a tag through SollaRixBleProfileService while a BleStateListener subclass records the
 * callbacks it receives. The listener must be started before the service runs, and the start
 * intent queued by BleUtil.connectBle is handed to onStartCommand by hand. A battery notification
 * from the tag then has to arrive as the third callback.
 */
package cn.sollarix.component.ble;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import host.ble.TagPeer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** BleStateListener turns the service's broadcasts into BleCallback calls. */
@RunWith(RobolectricTestRunner.class)
public class BleStateListenerTest {
    @Test
    public void serviceBroadcastsReachTheCallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        TagPeer tag = TagPeer.rtrivr("Rtrivr_R616", "C0:11:22:33:44:99");
        final List<String> calls = new ArrayList<>();
        // Each override adds a label to calls, while connect-time and RSSI callbacks record
        // nothing, so the final list shows exactly which other callbacks fired and in what order.
        BleStateListener listener = new BleStateListener(app) {
            public void onServicesDiscovered(String a, boolean optional) { calls.add("services " + optional); }
            public void onDeviceConnected(String a) { calls.add("connected " + a); }
            public void onDeviceDisconnected(String a) { calls.add("disconnected"); }
            public void onLinklossOccur(String a) { calls.add("linkloss"); }
            public void onDeviceNotSupported(String a) { calls.add("not supported"); }
            public void onBatteryValueReceived(String a, int value) { calls.add("battery " + value); }
            public void onConnectTimeReceive(String a, long value) { }
            public void onRSSIValueReceived(String a, int value) { }
            public void onDeviceConnecting(String a) { calls.add("connecting"); }
            public void onError(String a, String message, int code) { calls.add("error " + code); }
        };
        listener.start();
        ServiceController<SollaRixBleProfileService> controller =
                Robolectric.buildService(SollaRixBleProfileService.class).create();
        BleUtil.connectBle(app, tag.device);
        // BleUtil.connectBle only queues a start intent on the app; passing it to onStartCommand
        // is what makes the created service act on it.
        controller.get().onStartCommand(org.robolectric.Shadows.shadowOf(app).getNextStartedService(), 0, 1);
        // One second of looper time lets the connection run through connecting and connected
        // before the notification.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 0x180F and 0x2A19 are the standard Bluetooth Battery Service and Battery Level UUIDs;
        // the byte 0xD0 is expected to arrive as battery 16.
        tag.notify(0x180F, 0x2A19, (byte) 0xD0);
        ShadowLooper.idleMainLooper();
        listener.stop();
        controller.destroy();
        // Only these three calls occur, in this order, so no service-discovery, error or
        // disconnect callback fired during the run.
        assertEquals(List.of("connecting", "connected C0:11:22:33:44:99", "battery 16"), calls);
    }
}
