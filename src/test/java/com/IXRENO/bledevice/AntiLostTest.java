/*
 * Drives the AntiLost API against a TagPeer key fob through scanning, connecting, enabling ATT and
 * the identity challenge. It then sends commands and checks both the bytes written to the fob's
 * characteristics and the callbacks received. connect fixes the order the API is called in, and it
 * advances the main looper between steps so that asynchronous callbacks arrive before the next
 * call.
 */
package com.IXRENO.bledevice;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import host.ble.TagPeer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The AntiLost tag API over BLEConnect with the stand-in key-fob. */
@RunWith(RobolectricTestRunner.class)
public class AntiLostTest {
    private final List<String> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends a short label to events, with its value where there is one, so a test
     * can compare the whole order of calls as a single list.
     */
    private final AntiLost antiLost = new AntiLost(app, new AntiLostCallback() {
        public void scanAntiLostFinished() { events.add("scanned"); }
        public void antiLostServiceDiscovered() { events.add("services"); }
        public void antiLostConnected() { events.add("connected"); }
        public void antiLostDisconnected() { events.add("disconnected"); }
        public void antiLostVerifyResult(boolean ok) { events.add("verified " + ok); }
        public void antiLostBatteryUpdated(int v) { events.add("battery " + v); }
        public void antiLostTXPowerUpdated(int v) { events.add("tx " + v); }
        public void antiLostRSSIUpdated(int v) { events.add("rssi " + v); }
        public void antiLostRingKeyValueUpdated() { events.add("ring key"); }
        public void antiLostSnap() { events.add("snap"); }
        public void antiLostOperateCamera() { events.add("camera"); }
    });

    /**
     * Builds the eight-byte identity the fob reports, where only the last byte varies: with 220
     * verification passes and with 221 it fails.
     */
    private static byte[] identity(int type) {
        return new byte[] {0, 3, 10, 0, 0, 38, 44, (byte) type};
    }

    private TagPeer connect(byte[] identity) {
        TagPeer fob = TagPeer.keyfob("Keyfob", "D0:11:22:33:44:55", identity);
        antiLost.initializeAntilost();
        antiLost.scanAntiLostBLEDevice("Keyfob");
        fob.advertise();
        // Ten seconds of looper time let the scan finish and report "scanned" before a device is
        // taken from the list.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // get(0) assumes the scan found a device; an empty list throws IndexOutOfBoundsException.
        antiLost.connectAntiLostBLEDevice(antiLost.getAntiLostList().get(0));
        ShadowLooper.idleMainLooper();
        antiLost.antiLostEnableATT();
        // Verification starts only after ATT is enabled, and its result arrives as a callback once
        // the looper is idled.
        antiLost.antiLostStartVerify();
        ShadowLooper.idleMainLooper();
        return fob;
    }

    @Test
    public void genuineTagPassesTheChallengeAndAnswersEveryCommand() {
        TagPeer fob = connect(identity(220));
        assertEquals(List.of("scanned", "connected", "services", "verified true"), events);
        assertEquals("D0:11:22:33:44:55", antiLost.getAntiLostAddress());
        events.clear();
        antiLost.antiLostBuzzerAlarm(true);
        // Buzzer commands land on characteristic 0x2A06: the alarm writes 0x02 and stop writes
        // 0x00.
        assertEquals(0x02, fob.lastWritten(0x2A06)[0]);
        antiLost.antiLostBuzerStop();
        assertEquals(0x00, fob.lastWritten(0x2A06)[0]);
        antiLost.antiLostSetTXPower(2);
        antiLost.antiLostEnableBattery(true);
        fob.notify(0x180F, 0x2A19, (byte) 80);
        antiLost.antiLostEnableButtons();
        fob.notify(0xFFE0, 0xFFE1, (byte) 0x12);
        antiLost.antiLostSetPeripheralSleep();
        assertEquals(0x06, fob.lastWritten(0xFF01)[0]);
        antiLost.antiLostGetRSSI();
        antiLost.disconnectAntiLostBLEDevice();
        ShadowLooper.idleMainLooper();
        // Events arrive in call order: the TX power request reports 250, the battery notification
        // byte 80 reports 80, the button notification reports "ring key", the RSSI read gives -55,
        // and the disconnect comes last.
        assertEquals(List.of("tx 250", "battery 80", "ring key", "rssi -55", "disconnected"), events);
    }

    @Test
    public void tagWithoutTheMakersIdentityFailsVerification() {
        connect(identity(221));
        // Only the final event is asserted; the earlier connection events are not checked here.
        assertEquals("verified false", events.get(events.size() - 1));
    }
}
