/*
 * Checks two SQLite-backed managers. SettingsRecordDBManager keeps one settings row per tag
 * address, filled with defaults on first save and readable again after the manager is closed and
 * reopened. ConnectedRecordDBManager refuses a duplicate record, renames by address and deletes by
 * address; every instance is closed with closeDB at the end.
 */
package cn.sollarix.component.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.RingtoneManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The per-tag settings store and the connected-device records. */
@RunWith(RobolectricTestRunner.class)
public class BleRecordsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsStoreKeepsOneRowPerTagWithDefaults() {
        SettingsRecordDBManager db = new SettingsRecordDBManager(app);
        assertTrue(db.saveNewSettings("C0:00:00:00:00:01"));
        // A second save for the same address returns false and adds no row.
        assertFalse(db.saveNewSettings("C0:00:00:00:00:01"));
        BleSettingsRecordData s = db.readSettingsData("C0:00:00:00:00:01");
        // A new row defaults to reconnect and vibrator on, light off, and the default ringtone URI
        // as its alarm source.
        assertTrue(s.getMobileReconnect() && s.getMobileVibrator() && !s.getMobileLight());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString(), s.getMobileAlarmSrc());
        s.setAntilostLostLevel(1);
        s.setMobileLight(true);
        db.writeSettingsData(s);
        // Closing and opening a fresh manager proves the written level and light came from the
        // database, not from the object held in memory.
        db.closeDB();
        db = new SettingsRecordDBManager(app);
        s = db.readSettingsData("C0:00:00:00:00:01");
        assertEquals(1, s.getAntilostLostLevel());
        assertTrue(s.getMobileLight());
        db.closeDB();
    }

    @Test
    public void connectedRecordsSaveQueryRenameDelete() {
        ConnectedRecordDBManager db = new ConnectedRecordDBManager(app);
        assertTrue(db.saveNewRtrivr(new BleConnectedRecordData("Rtrivr_R616", "C0:00:00:00:00:02")));
        // A duplicate address is refused even with the same name.
        assertFalse(db.saveNewRtrivr(new BleConnectedRecordData("Rtrivr_R616", "C0:00:00:00:00:02")));
        // The update matches on address and replaces the stored name with Keys, which both lookups
        // below then return.
        db.updateDevRecord(new BleConnStateData("Keys", "C0:00:00:00:00:02"));
        assertEquals("Keys", db.queryDevName(ShadowBluetoothDevice.newInstance("C0:00:00:00:00:02")));
        assertEquals("Keys", db.getRecordedByAddress("C0:00:00:00:00:02").getName());
        assertEquals(1, db.getRecordedConnStateRtrivr().size());
        // Deleting by the same address leaves no record, so the lookup returns null.
        db.deleteDevRecord(new BleConnStateData("Keys", "C0:00:00:00:00:02"));
        assertNull(db.getRecordedByAddress("C0:00:00:00:00:02"));
        db.closeDB();
    }
}
