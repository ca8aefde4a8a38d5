/*
 * Exercises SollaRixBleProfileService directly: each test builds the service with Robolectric,
 * plays a Rtrivr tag at ADDR through TagPeer, and sends tag commands through onStartCommand the
 * way button presses arrive. Every local broadcast that matches the service's receive filter, plus
 * the settings action, is collected in sent. ints pulls one int extra out of those broadcasts by
 * action, so tests can assert on the order of reported states. Effects on the tag are read back
 * from what the peer last had written to a characteristic, and phone alarms from the shadow
 * vibrator. connectSecond adds a tag at ADDR2 where two alarms or levels must be told apart.
 */
package cn.sollarix.component.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import host.ble.TagPeer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The service's jobs with the stand-in Rtrivr tag. */
@RunWith(RobolectricTestRunner.class)
public class SollaRixBleProfileServiceTest {
    static final String ADDR = "C0:11:22:33:44:55";
    static final String ADDR2 = "C0:11:22:33:44:56";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> sent = new ArrayList<>();
    private ServiceController<SollaRixBleProfileService> controller;
    private SollaRixBleProfileService service;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sent.add(intent);
        }
    };
    private TagPeer tag;

    @Before
    public void setUp() {
        // The default ringtone is registered with the shadow media player as a 180000 ms clip, so
        // the service can prepare it when an alarm rings.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        tag = TagPeer.rtrivr("Rtrivr_R616", ADDR);
        controller = Robolectric.buildService(SollaRixBleProfileService.class).create();
        service = controller.get();
        IntentFilter filter = SollaRixBleProfileService.makeReceiveIntentFilter();
        // Added so the settings broadcast counted in tagSettingsCommands is recorded as well.
        filter.addAction(SollaRixBleProfileService.BROADCAST_RTRIVRSETTINGS_STATE);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        controller.destroy();
    }

    private void press(int buttonType) {
        press(ADDR, buttonType);
    }

    private void press(String address, int buttonType) {
        // The extras carry the tag address and the command; a second of looper time lets the
        // posted GATT steps finish before the caller asserts.
        service.onStartCommand(new Intent().putExtra("bluetoothInfo", address).putExtra("buttonType", buttonType), 0, 1);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** A second tag, of the other profile's name, connected after the first. */
    private TagPeer connectSecond() {
        TagPeer other = TagPeer.rtrivr("Rtrivr_R621", ADDR2);
        press(ADDR2, SollaRixBleProfileService.TAG_CONNECT);
        assertTrue(other.isLinked());
        return other;
    }

    private void connect() {
        press(SollaRixBleProfileService.TAG_CONNECT);
        assertTrue(tag.isLinked());
    }

    private boolean notify(int service, int ch, byte value) {
        // The peer reports whether it delivered the value, which tests use to see whether
        // notifications were enabled; idling then runs the service's handling of the value.
        boolean sentIt = tag.notify(service, ch, value);
        ShadowLooper.idleMainLooper();
        return sentIt;
    }

    private List<Integer> ints(String action, String extra) {
        List<Integer> values = new ArrayList<>();
        for (Intent i : sent) {
            // -99 stands for an intent that lacks the extra, so a missing value still shows up in
            // the list instead of being dropped.
            if (action.equals(i.getAction())) values.add(i.getIntExtra(extra, -99));
        }
        return values;
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private int alert() {
        // The first byte last written to 0x2A06, read unsigned. It fails when nothing was written,
        // so callers that can meet that case test lastWritten for null first.
        return tag.lastWritten(0x2A06)[0] & 0xff;
    }

    @Test
    public void connectRunsTheSetUpChain() {
        connect();
        // Connecting must write the value 1 to 0xF803 and turn battery notifications on; the
        // connection broadcast then reports 1 and then 2, the bond broadcast reports 12 once, a
        // connect time is kept, and the tag's stored lost level is 6.
        assertArrayEquals(new byte[] {1}, tag.lastWritten(0xF803));
        assertTrue(notify(0x180F, 0x2A19, (byte) 0x10)); // battery notify was enabled
        assertEquals(List.of(1, 2), ints(SollaRixBleProfileService.BROADCAST_CONNECTION_STATE,
                SollaRixBleProfileService.EXTRA_CONNECTION_STATE));
        assertEquals(List.of(12), ints(SollaRixBleProfileService.BROADCAST_BOND_STATE,
                SollaRixBleProfileService.EXTRA_BOND_STATE));
        assertTrue(service.getConnectedTime(ADDR) > 0);
        assertEquals(6, new SettingsRecordDBManager(app).readSettingsData(ADDR).getAntilostLostLevel());
    }

    @Test
    public void findTogglesTheTagBeeperAndStopsThePhoneAlarm() {
        connect();
        // The first press starts the tag beeper with 0x81 and sets the find logo; the second press
        // writes 0x80.
        press(SollaRixBleProfileService.TAG_ALARM);
        assertEquals(0x81, alert());
        assertTrue(service.getFindLogoState(ADDR));
        press(SollaRixBleProfileService.TAG_ALARM);
        assertEquals(0x80, alert());
        notify(0x180F, 0x2A19, (byte) 0x80); // tag key: the phone rings
        assertTrue(vibrating());
        // While the phone rings, a press only stops the phone: vibration ends and nothing new
        // reaches the tag, which still holds 0x80.
        press(SollaRixBleProfileService.TAG_ALARM);
        assertFalse(vibrating());
        assertEquals(0x80, alert());
        assertFalse(ints(SollaRixBleProfileService.BROADCAST_FINDBUTTON_STATE,
                SollaRixBleProfileService.EXTRA_FINDREMOTE_STATE).isEmpty());
    }

    @Test
    public void disconnectIsUserInitiatedWithoutReconnect() {
        connect();
        press(SollaRixBleProfileService.TAG_DISCONNECT);
        // Two more seconds give any delayed reconnect or link-loss alarm time to appear, so the
        // asserts below show that none happened; the last connection state must be 0.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(tag.isLinked());
        assertFalse(SollaRixBleProfileService.mBluetoothGattMap.containsKey(ADDR));
        assertFalse(vibrating());
        List<Integer> states = ints(SollaRixBleProfileService.BROADCAST_CONNECTION_STATE,
                SollaRixBleProfileService.EXTRA_CONNECTION_STATE);
        assertEquals(0, (int) states.get(states.size() - 1));
    }

    @Test
    public void cameraModeTurnsTheTagKeyIntoAShutter() {
        connect();
        TagPeer other = connectSecond();
        BleAdapter rows = new BleAdapter(app);
        rows.addContent(tag.device);
        // Clicking the camera button in the first tag's row puts that tag into camera mode.
        rows.getView(0, null, null).findViewById(R.id.bt_paizhao).performClick(); // the first tag's row
        ShadowLooper.idleMainLooper();
        // Neither key code from the camera-mode tag may ring the phone; the second tag's key must
        // still make it vibrate.
        notify(0x180F, 0x2A19, (byte) 0x80); // new-profile key
        notify(0x180F, 0x2A19, (byte) 0x90); // old-profile key
        assertFalse(vibrating());
        assertTrue(other.notify(0x180F, 0x2A19, (byte) 0x80)); // the other tag's key still finds the phone
        ShadowLooper.idleMainLooper();
        assertTrue(vibrating());
        // Each key press of the camera-mode tag sends one global photo broadcast and the other
        // tag's key sends none, so the count is two.
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.eureka.photomsg".equals(i.getAction())).count());
    }

    @Test
    public void tagButtonRingsThePhoneUntilThreeMinutesPass() {
        connect();
        TagPeer other = connectSecond();
        SettingsRecordDBManager db = new SettingsRecordDBManager(app);
        for (String address : new String[] {ADDR, ADDR2}) {
            BleSettingsRecordData settings = db.readSettingsData(address);
            // With mobile alarm time on for both tags, each alarm runs for three minutes.
            settings.setMobileAlarmTime(true);
            db.writeSettingsData(settings);
        }
        db.closeDB();
        notify(0x180F, 0x2A19, (byte) 0x80);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The alarm vibrates with this pattern, repeated from index 0, while the DTMF stream is
        // raised to its maximum.
        assertArrayEquals(new long[] {100, 10, 100, 1000}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_DTMF), audio.getStreamVolume(AudioManager.STREAM_DTMF));
        // Timeline: the first tag rings at 0 s and the second at 60 s. At 179 s the phone still
        // vibrates; at 181 s it stops, once the first alarm's three minutes are up, even though
        // the second alarm has not ended.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        other.notify(0x180F, 0x2A19, (byte) 0x80); // the second tag rings a minute later
        ShadowLooper.idleMainLooper(119, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf(vibrator).isVibrating());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(shadowOf(vibrator).isVibrating());
        // each stop closes the alarm of the tag that started it
        assertFalse(service.getFindLogoState(ADDR));
        assertTrue(service.getFindLogoState(ADDR2));
        // The second tag's alarm closes at 241 s, 180 s after it started at 60 s.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(service.getFindLogoState(ADDR2));
    }

    @Test
    public void batteryNotificationIsBroadcastAsPercent() {
        connect();
        notify(0x180F, 0x2A19, (byte) 0x10);
        // A raw battery value of 0x10 is reported as 53, both in the broadcast and by
        // getBattaryPercent.
        assertEquals(List.of(53), ints(SollaRixBleProfileService.BROADCAST_BATTERY_LEVEL,
                SollaRixBleProfileService.EXTRA_BATTERY_VALUE));
        assertEquals(53, service.getBattaryPercent(ADDR));
    }

    @Test
    public void batteryDecodingAtTheEdgesOfEachRange() {
        // Each pair is a raw value and the percent expected for it. In these cases values from
        // 0x00 to 0x3F give 37 plus the value (0x24 is 36, so 73), and values from 0xC0 give the
        // value less 0xC0 (0xE4 gives 36).
        int[][] cases = {{0x00, 37}, {0x24, 73}, {0x25, 74}, {0x3F, 100}, {0xC0, 0}, {0xE4, 36}};
        for (int[] c : cases) {
            // Decoding is called directly for ADDR with no connection, and each case overwrites
            // the stored percent.
            service.onDecodeRXValue(TagPeer.uuid(0x2A19), ADDR, c[0]);
            assertEquals("0x" + Integer.toHexString(c[0]), c[1], service.getBattaryPercent(ADDR));
        }
        service.onDecodeRXValue(TagPeer.uuid(0x2A19), ADDR, 0xFF); // no reading: value kept
        service.onDecodeRXValue(TagPeer.uuid(0x2A19), ADDR, 0x40); // buzzer off: value kept
        // 36 is still the last good value, the one decoded from 0xE4.
        assertEquals(36, service.getBattaryPercent(ADDR));
    }

    @Test
    public void rssiTimerReportsScoreAndZoneAlarmFollowsLevel() throws InterruptedException {
        connect();
        // The first tag's level is set to 0 so that its alarm fires at the low score, while the
        // second tag, at level 6, stays quiet.
        service.upDateZoonLevel(ADDR, 0);
        TagPeer other = connectSecond(); // bonds with its stored level, 6
        tag.setRssi(-98);
        other.setRssi(-98);
        // The RSSI timer runs on real time, so the test sleeps past its first tick and then polls
        // for up to 10 s more, idling the looper so the broadcast is delivered.
        Thread.sleep(2900); // the timer's first tick comes after 3 s
        for (int i = 0; i < 100 && ints(SollaRixBleProfileService.BROADCAST_RSSI_VALUE,
                SollaRixBleProfileService.EXTRA_RSSI_VALUE).isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // At -98 dBm the score is 4: the first tag is alarmed with 0x81 and the phone vibrates,
        // while the second tag gets no alarm write at all.
        assertEquals(4, (int) ints(SollaRixBleProfileService.BROADCAST_RSSI_VALUE,
                SollaRixBleProfileService.EXTRA_RSSI_VALUE).get(0));
        assertEquals(0x81, alert());
        assertNull(other.lastWritten(0x2A06));
        assertTrue(vibrating());
        tag.setRssi(-50);
        service.readRSSI();
        ShadowLooper.idleMainLooper();
        // A strong signal, read on demand, ends the zone alarm: 0x80 is written and the vibration
        // stops.
        assertEquals(0x80, alert());
        assertFalse(vibrating());
    }

    @Test
    public void rssiScoreAndZoneAtTheirEdges() {
        connect();
        // score 60 is zone 0, 58 zone 1; 30 is zone 1, 28 zone 2
        int[][] cases = {{-50, 99, 0, 0}, {-75, 60, 0, 0}, {-76, 58, 0, 0x81}, {-90, 30, 1, 0x80}, {-91, 28, 1, 0x81}};
        // Each row gives the RSSI, the expected score, the zone level and the expected alarm byte,
        // where 0 means nothing has been written yet. The rows depend on their order because the
        // peer keeps its last write: at level 0, score 60 writes nothing and 58 writes 0x81; at
        // level 1, score 30 turns that alarm off with 0x80 and 28 writes 0x81 again.
        for (int[] c : cases) {
            service.upDateZoonLevel(ADDR, c[2]);
            tag.setRssi(c[0]);
            // Clearing sent makes get(0) the broadcast from this row's read.
            sent.clear();
            service.readRSSI();
            ShadowLooper.idleMainLooper();
            assertEquals(c[1], (int) ints(SollaRixBleProfileService.BROADCAST_RSSI_VALUE,
                    SollaRixBleProfileService.EXTRA_RSSI_VALUE).get(0));
            assertEquals("rssi " + c[0], c[3], tag.lastWritten(0x2A06) == null ? 0 : alert());
        }
    }

    @Test
    public void linkLossAlarmsAndReconnectsWhenTheTagReturns() {
        connect();
        // Losing the link without a user disconnect starts the phone alarm, and the last
        // connection state reported is 1.
        tag.dropLink();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(vibrating());
        List<Integer> states = ints(SollaRixBleProfileService.BROADCAST_CONNECTION_STATE,
                SollaRixBleProfileService.EXTRA_CONNECTION_STATE);
        assertEquals(1, (int) states.get(states.size() - 1));
        // Once the tag is back in range the service reconnects within 31 s, bonds again (a second
        // 12) and stops the alarm.
        tag.inRange = true;
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(tag.isLinked());
        assertEquals(List.of(12, 12), ints(SollaRixBleProfileService.BROADCAST_BOND_STATE,
                SollaRixBleProfileService.EXTRA_BOND_STATE));
        assertFalse(vibrating());
    }

    @Test
    public void ringingCallSilencesAlarms() {
        connect();
        notify(0x180F, 0x2A19, (byte) 0x80);
        assertTrue(vibrating());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call stops the running alarm and keeps the tag key from starting a new one.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(vibrating());
        notify(0x180F, 0x2A19, (byte) 0x80);
        assertFalse(vibrating());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        tag.dropLink(); // the tag reconnects during the call
        tag.inRange = true;
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(tag.isLinked());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern is still the one set by the first alarm, so reconnecting during the off-hook
        // call did not vibrate.
        assertArrayEquals(new long[] {100, 10, 100, 1000}, shadowOf(vibrator).getPattern()); // no connect notice
        notify(0x180F, 0x2A19, (byte) 0x80);
        // Key presses stay silent while the call is off-hook as well.
        assertFalse(vibrating());
    }

    @Test
    public void tagSettingsCommands() {
        connect();
        assertTrue(service.setRtrivrConNotification(ADDR, true));
        int con = alert();
        service.setRtrivrConNotification(ADDR, false);
        int conOff = alert();
        service.setRtrivrDisconNotification(ADDR, true);
        int dis = alert();
        service.setRtrivrDisconNotification(ADDR, false);
        int disOff = alert();
        service.setRtrivrReconnect(ADDR, true);
        int re = alert();
        service.setRtrivrReconnect(ADDR, false);
        // Expected 0x2A06 writes, in order: connect notice on 0x21 and off 0x20, disconnect notice
        // on 0x80 and off 0x00, reconnect on 0x11 and off 0x10.
        assertArrayEquals(new int[] {0x21, 0x20, 0x80, 0x00, 0x11, 0x10}, new int[] {con, conOff, dis, disOff, re, alert()});
        notify(0x180F, 0x2A19, (byte) 0x10); // the first battery value turns on settings notify
        assertTrue(notify(0xF002, 0xF802, (byte) 0x05));
        assertEquals(5, service.getRtrivrSettingsVlaue(ADDR));
        // Only the number of settings broadcasts is checked: one, for the single settings
        // notification.
        assertEquals(1, ints(SollaRixBleProfileService.BROADCAST_RTRIVRSETTINGS_STATE, "").size());
        // After deleteDevice the GATT entry is gone, so settings commands for that address return
        // false.
        service.deleteDevice(ADDR);
        assertFalse(SollaRixBleProfileService.mBluetoothGattMap.containsKey(ADDR));
        assertFalse(service.setRtrivrReconnect(ADDR, true));
    }
}
