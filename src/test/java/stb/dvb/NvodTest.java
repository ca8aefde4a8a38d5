/*
 * Builds an NVOD transponder at 490000 with a reference service 301 and a time-shifted service 302
 * that points back to it, then scans it. It puts one running event on each service and links the
 * shifted event to reference event 10 in the time-shift table. It then walks the NVOD calls from
 * the reference list to the time-shift list to playback, with each cursor feeding the next call.
 * The test stops playback before it closes NVOD.
 */
package stb.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.ccdt.dvb.LivePlayHelper;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.provider.Epg;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stb.host.Box;

@RunWith(RobolectricTestRunner.class)
public class NvodTest {

    @Test
    public void referenceAndTimeShiftedEventsThenPlay() throws Exception {
        Context ctx = OnBox.start();
        Box.Tp nvod = Box.addTp(490000, 6875, 3, 3, 1);
        StChannel ref = Box.addService(nvod, 301, "Film Channel", 4, 6);
        StChannel shifted = Box.addService(nvod, 302, "Film Channel 1", 5, 7);
        // Set before the scan, so the link to 301 is in place when the box reports this service.
        shifted.RefServiceId = 301;
        OnBox.scan(ctx);

        long now = System.currentTimeMillis();
        // Both events began 300000 ms (five minutes) before now, so queries made at now fall
        // inside them.
        Box.eit(ctx.getContentResolver(), ref, 2, 10, "Film A", now - 300000, 90);
        Box.eit(ctx.getContentResolver(), shifted, 2, 20, "Film A", now - 300000, 90);
        ContentValues link = new ContentValues();
        link.put("RefServiceId", 301);
        link.put("RefEventId", 10);
        ctx.getContentResolver().update(Epg.URI.TIMESHIFT, link, "ServiceId = 302", null);

        LivePlayHelper live = LivePlayHelper.getInstance(ctx, LivePlayMode.Primary);
        live.switchPlayList(LivePlayHelper.PlayListType.ServiceType, 1, 0, LivePlayHelper.PlayListOrder.ByLogicNumber);
        live.openNvod();
        Cursor refs = live.getNvodRef(new Date(now), 0);
        assertEquals(1, refs.getCount());
        assertTrue(refs.moveToFirst());
        Cursor times = live.getNvodTs(new Date(now), 0, 1, refs);
        assertEquals(1, times.getCount());
        assertTrue(live.startProgramForNvod(times, 0));
        OnBox.waitFor(() -> Box.playing[0] != null && Box.playing[0].serviceIdent.serviceId == 302);
        live.StopProgramForNvod();
        live.closeNvod();
    }
}
