/*
 * Checks reservations built from EIT events placed relative to one fixed now. An event too close
 * to now is refused, a duplicate returns 0xFFFF, and events within 65 s of each other conflict.
 * Each stored reserve has one AlarmManager alarm, and the first stream time re-arms the stored
 * alarms with weekly repeats intact. Firing the reminder receiver by hand must start the service
 * registered for its action and delete the reserve. The second test checks that cancelling a
 * recording on the same event leaves the reminder alarm in place.
 */
package stb.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.ccdt.dvb.ReserveHelper;
import android.ccdt.dvb.data.StEitEvent;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.provider.Reserve;
import android.ccdt.dvb.receiver.ReserveTimeUpReciver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import stb.host.Box;

@RunWith(RobolectricTestRunner.class)
public class ReserveTest {

    /** The test's one "now", so that two events' distance does not depend on how long the test ran. */
    private final long now = System.currentTimeMillis();

    /** An event of service sid starting ms from now, lasting 30 minutes. */
    private StEitEvent event(int sid, int eventId, long ms) {
        // Works in UTC because EIT start times are UTC, encoded below as MJD plus BCD hours,
        // minutes and seconds.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(now + ms);
        StEitEvent e = new StEitEvent();
        e.servIdent = new StServiceIdent(sid, 1, 1);
        e.eventId = eventId;
        e.eventName = "Event " + eventId;
        // Whole days since the epoch plus 40587, the MJD of 1970-01-01.
        e.startMjd = (int) (utc.getTimeInMillis() / 86400000L) + 40587;
        // Each field goes through bcd, so 14:05:09 becomes 0x140509.
        e.startUtc = bcd(utc.get(Calendar.HOUR_OF_DAY)) << 16 | bcd(utc.get(Calendar.MINUTE)) << 8
                | bcd(utc.get(Calendar.SECOND));
        // BCD 00:30:00, the event's 30 minutes.
        e.durationUtc = 0x003000;
        return e;
    }

    private static int bcd(int v) {
        // Tens digit in the high nibble, units in the low: 59 becomes 0x59; only meaningful for 0
        // to 99.
        return (v / 10) << 4 | v % 10;
    }

    @Test
    public void addConflictDeleteAndFire() {
        Context ctx = OnBox.start();
        OnBox.scan(ctx);
        ReserveHelper reserves = ReserveHelper.getInstance(ctx);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ArrayList<ReserveHelper.ReserveInfo> conflicts = new ArrayList<ReserveHelper.ReserveInfo>();
        long hour = 3600000L;

        // An event 30 s away is refused with -1, and no alarm is set for it.
        assertEquals(-1, reserves.addReserve(event(101, 1, 30000), 1, "CCTV-1", ReserveHelper.ReserveType.Reserve, conflicts));
        int first = reserves.addReserve(event(101, 2, hour), 1, "CCTV-1", ReserveHelper.ReserveType.Reserve, conflicts);
        assertTrue(first > 0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(shadowOf(alarms.getScheduledAlarms().get(0).operation).isImmutable());
        // Adding the same event again gives 0xFFFF rather than a new key.
        assertEquals(0xFFFF, reserves.addReserve(event(101, 2, hour), 1, "CCTV-1", ReserveHelper.ReserveType.Reserve, conflicts));
        // the conflict window is 65 s, both ends in
        assertEquals(-1, reserves.addReserve(event(102, 3, hour + 65000), 2, "CCTV-2", ReserveHelper.ReserveType.Reserve, conflicts));
        // The refused reserve reports, through the conflicts list, the stored one it overlaps.
        assertEquals(first, conflicts.get(0).reserveKey);
        // Placed 66 s after the first, one second past the window, it is accepted.
        int second = reserves.addReserve(event(102, 4, hour + 66000), 2, "CCTV-2", ReserveHelper.ReserveType.Reserve, conflicts);
        assertTrue(second > 0);
        assertEquals(2, reserves.getReservesCount());

        // a deleted single reserve leaves no alarm behind
        assertEquals(1, reserves.delReserve(withKey(event(101, 2, hour), first), ReserveHelper.ReserveType.Reserve));
        // The one alarm left belongs to the second reserve.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // the first time from the stream that sets the clock re-arms what is stored, repeats kept
        int weekly = reserves.addReserve(event(201, 5, 2 * hour), 3, "News", ReserveHelper.ReserveType.Reserve, conflicts, 2);
        Box.streamTime(300000);
        // Feeds a time from the stream; isActivated turns true once the stored reserves have been
        // re-armed.
        OnBox.waitFor(reserves::isActivated);
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched to reserves by the PendingIntent request code, which carries the
            // reserve key; 604800000 ms is seven days.
            assertEquals(shadowOf(alarm.operation).getRequestCode() == weekly ? 604800000L : 0L, alarm.getIntervalMs());
        }
        reserves.delReserve(withKey(event(201, 5, 2 * hour), weekly), ReserveHelper.ReserveType.Reserve);
        // Deleting the weekly reserve removes its alarm too, leaving only the second reserve's.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // the alarm hands the reserve to the caller's reservation service and removes it
        Application app = (Application) ctx;
        ComponentName service = new ComponentName(ctx.getPackageName(), "cn.example.ReserveService");
        // Registers a service for the reservation action so the receiver's service lookup finds
        // it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(ReserveTimeUpReciver.RESERVATION_ACTION));
        // Calls the receiver directly with the extras an alarm for the second reserve would carry.
        new ReserveTimeUpReciver().onReceive(ctx, new Intent().putExtra("_id", second).putExtra("Reserved", 1));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(service, started.getComponent());
        assertEquals("Event 4", started.getStringExtra("EventName"));
        Cursor left = ctx.getContentResolver().query(Reserve.URI.RESERVED, null, null, null, null);
        // The first and weekly reserves were deleted earlier, so removing the second leaves the
        // table empty.
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void cancelledRecordingKeepsTheReminderAlarm() {
        Context ctx = OnBox.start();
        OnBox.scan(ctx);
        ReserveHelper reserves = ReserveHelper.getInstance(ctx);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ArrayList<ReserveHelper.ReserveInfo> conflicts = new ArrayList<ReserveHelper.ReserveInfo>();
        StEitEvent ev = event(101, 2, 3600000L);
        withKey(ev, reserves.addReserve(ev, 1, "CCTV-1", ReserveHelper.ReserveType.Reserve, conflicts));
        // A recording of the same event is accepted next to its reminder.
        assertTrue(reserves.addReserve(ev, 1, "CCTV-1", ReserveHelper.ReserveType.PvrRecord, conflicts) > 0);
        ev.bPvrRecord = true;
        // bPvrRecord marks ev as the recording, so only that entry is deleted.
        assertEquals(1, reserves.delReserve(ev, ReserveHelper.ReserveType.PvrRecord));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The remaining alarm still carries Reserved = 1, the reminder's flag.
        assertEquals(1, shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getIntExtra("Reserved", 0));
    }

    private static StEitEvent withKey(StEitEvent e, int key) {
        // Mutates and returns the same event, so from here on ev in the second test carries the
        // key.
        e.reserveId = key;
        e.bReserve = true;
        return e;
    }
}
