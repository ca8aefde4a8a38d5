/*
 * Starts BleListActivity, whose setup starts SollaRixBleProfileService, then lets two advertising
 * peers feed its scan. The list must show a single row for the Rtrivr_R616 tag even though that
 * tag advertised twice and a Headset peer advertised as well. Each row's three buttons start the
 * service with the tag address and a button type, and after 10 s of looper time the scan callbacks
 * are gone.
 */
package cn.sollarix.component.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import host.ble.TagPeer;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The tag list: a 10 s scan that lists Rtrivr tags only, rows whose buttons start the service. */
@RunWith(RobolectricTestRunner.class)
public class BleListActivityTest {
    @Test
    public void scanListsRtrivrTagsAndRowButtonsDriveTheService() {
        TagPeer tag = TagPeer.rtrivr("Rtrivr_R616", "C0:11:22:33:44:77");
        TagPeer other = TagPeer.rtrivr("Headset", "C0:11:22:33:44:88");
        ActivityController<BleListActivity> screen = Robolectric.buildActivity(BleListActivity.class).setup();
        BleListActivity a = screen.get();
        // Setup already starts the profile service; clearing that intent next means each later
        // getNextStartedService returns the intent from a button click.
        assertEquals(SollaRixBleProfileService.class.getName(),
                shadowOf(a).getNextStartedService().getComponent().getClassName());
        shadowOf(a).clearStartedServices();
        // The tag advertises twice and the Headset peer once, yet the list shows one row: repeats
        // are merged and the non-Rtrivr name is left out.
        tag.advertise();
        other.advertise();
        tag.advertise();
        ShadowLooper.idleMainLooper();
        ListView list = a.findViewById(R.id.list_ble);
        assertEquals(1, list.getAdapter().getCount());
        // Measuring and laying out the list makes it create row views, so getChildAt(0) is not
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        TextView row = list.getChildAt(0).findViewById(R.id.bt_content);
        assertTrue(row.getText().toString().startsWith("Rtrivr_R616||C0:11:22:33:44:77||"));

        // Each button starts the service with the tag address in bluetoothInfo and its own
        // buttonType: connect 0, bt_xunzhao 4, bt_duankai 100.
        list.getChildAt(0).findViewById(R.id.bt_connect).performClick();
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals("C0:11:22:33:44:77", started.getStringExtra("bluetoothInfo"));
        assertEquals(0, started.getIntExtra("buttonType", -1));
        list.getChildAt(0).findViewById(R.id.bt_xunzhao).performClick();
        assertEquals(4, shadowOf(a).getNextStartedService().getIntExtra("buttonType", -1));
        list.getChildAt(0).findViewById(R.id.bt_duankai).performClick();
        assertEquals(100, shadowOf(a).getNextStartedService().getIntExtra("buttonType", -1));

        // Advancing the looper 10 s ends the scan, leaving no LE scan callbacks registered.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        screen.destroy();
    }
}
