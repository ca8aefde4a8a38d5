/*
 * Exercises channel search on the box: a network scan and how it numbers and saves, later
 * single-frequency and band searches, and recovery after a failed start. It also checks refusal of
 * a second native search and numbering of a service that appears while playing. The search helper
 * drives LiveSearchHelper through its listener and the main looper, and checks that progress never
 * goes backwards. logicNumbers reads ServiceId to LogicNumber back from the programs table, so
 * numbers can be compared before and after.
 */
package stb.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.ccdt.dvb.LivePlayHelper;
import android.ccdt.dvb.LiveSearchHelper;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.jni.JniLiveSearch;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.svc.SvcLiveSearch;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stb.host.Box;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static Map<Integer, Integer> logicNumbers(Context ctx) {
        // TreeMap, so two snapshots compare equal whatever the cursor order.
        Map<Integer, Integer> numbers = new TreeMap<Integer, Integer>();
        Cursor c = ctx.getContentResolver().query(Program.URI.TABLE_PROGRAMS, new String[] {"ServiceId", "LogicNumber"},
                null, null, null);
        while (c.moveToNext()) {
            numbers.put(c.getInt(0), c.getInt(1));
        }
        c.close();
        return numbers;
    }

    private static List<String> search(Context ctx, LiveSearchHelper.BaseSearchParam param) {
        final List<String> found = new ArrayList<String>();
        // Starts below 0 so the first progress report passes the check.
        final int[] progress = {-1};
        final boolean[] end = new boolean[1];
        LiveSearchHelper search = LiveSearchHelper.getInstance(ctx);
        search.setOnEventListener(new SvcLiveSearch.OnEventListener() {
            @Override
            public void onNewService(SvcLiveSearch s, int servKey, int servId, String servName, int servType) {
                found.add(servName);
            }

            @Override
            public void onProgress(SvcLiveSearch s, int percent) {
                // Progress may repeat a value but never go down.
                assertTrue(percent >= progress[0]);
                progress[0] = percent;
            }

            @Override
            public void onSearchEnd() {
                end[0] = true;
            }
        });
        assertEquals(0, search.startSearch(param));
        OnBox.waitFor(() -> end[0]);
        // A finished search must have reported 100 as its last progress.
        assertEquals(100, progress[0]);
        assertEquals(0, search.stopSearch());
        return found;
    }

    @Test
    public void networkScanNumbersAndSavesItsParameters() {
        Context ctx = OnBox.start();
        OnBox.scan(ctx);
        // the active profile numbers TV and radio apart, by service id
        Map<Integer, Integer> expected = new TreeMap<Integer, Integer>();
        // TV services 101, 102, 201 and 202 take 1 to 4, while radio 103 starts its own count at
        // 1.
        expected.put(101, 1);
        expected.put(102, 2);
        expected.put(103, 1);
        expected.put(201, 3);
        expected.put(202, 4);
        assertEquals(expected, logicNumbers(ctx));
        Cursor saved = ctx.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS_SEARCH_PARAM, null, null, null, null);
        // OnBox.scan stores three frequencies, but only 474000 and 482000 exist in this test's
        // catalogue, and two rows are expected.
        assertEquals(2, saved.getCount());
        saved.close();
    }

    @Test
    public void singleAndBandSearchAfterANetworkScan() {
        Context ctx = OnBox.start();
        OnBox.scan(ctx);
        Map<Integer, Integer> numbers = logicNumbers(ctx);
        LiveSearchHelper.SingleSearchParam single = new LiveSearchHelper.SingleSearchParam();
        single.setTransponderParam(482000, 6875, 3, 1);
        // 482000 carries ts 2, whose two services come back in this order.
        assertEquals(Arrays.asList("News", "Sports"), search(ctx, single));
        LiveSearchHelper.BoundSearchParam band = new LiveSearchHelper.BoundSearchParam();
        // 470000 to 480000 covers only 474000, so only ts 1's services are found.
        band.setTransponderParam(470000, 480000, 6875, 3, 1);
        assertEquals(Arrays.asList("CCTV-1", "CCTV-2", "Radio One"), search(ctx, band));
        // the services found again keep their one row and their numbers
        Cursor all = ctx.getContentResolver().query(Program.URI.TABLE_PROGRAMS, null, null, null, null);
        // Still five rows: the services found again update their existing rows.
        assertEquals(5, all.getCount());
        all.close();
        assertEquals(numbers, logicNumbers(ctx));
    }

    @Test
    public void failedStartDoesNotBlockTheNextSearch() {
        Context ctx = OnBox.start();
        OnBox.scan(ctx);
        // network 99 has no row, so the start fails after taking the program database lock
        LiveSearchHelper.SingleSearchParam unknown = new LiveSearchHelper.SingleSearchParam();
        unknown.setTransponderParam(482000, 6875, 3, 99);
        assertEquals(-1, LiveSearchHelper.getInstance(ctx).startSearch(unknown));
        // The lock setting must read back as 0; the default of 0 also passes if the key is absent.
        assertEquals("program database still locked", "0",
                DvbSystem.getString(ctx.getContentResolver(), "DVB.State.DB.Program.Lock", "0"));
        LiveSearchHelper.SingleSearchParam single = new LiveSearchHelper.SingleSearchParam();
        single.setTransponderParam(482000, 6875, 3, 1);
        // A normal search afterwards still runs to the end.
        assertEquals(Arrays.asList("News", "Sports"), search(ctx, single));
    }

    @Test
    public void openRefusesAMissingParamOrASecondSearch() {
        OnBox.start();
        JniLiveSearch.OnSearchEventListener first = (event, data) -> { };
        assertEquals(-1, JniLiveSearch.open(null, first));
        assertEquals(0, JniLiveSearch.open(new JniLiveSearch.SearchParam(), first));
        // While the first search is open, a second open fails even with a different listener.
        assertEquals(-1, JniLiveSearch.open(new JniLiveSearch.SearchParam(), (event, data) -> { }));
        // Closing releases the native search so later opens can succeed.
        JniLiveSearch.close();
    }

    @Test
    public void newServiceDuringPlayFillsTheNumberGap() throws Exception {
        Context ctx = OnBox.start();
        OnBox.scan(ctx);
        // the user has moved Sports from 4 to 5
        ContentValues moved = new ContentValues();
        moved.put("LogicNumber", 5);
        // Moving Sports to 5 leaves number 4 unused among the TV services.
        ctx.getContentResolver().update(Program.URI.TABLE_PROGRAMS, moved, "ServiceId = 202", null);
        LivePlayHelper live = LivePlayHelper.getInstance(ctx, LivePlayMode.Primary);
        final boolean[] updated = new boolean[1];
        live.setOnEventListener(new LivePlayHelper.OnEventListener() {
            @Override
            public void onTransponderServiceUpdateOver() {
                updated[0] = true;
            }
        });
        live.switchPlayList(LivePlayHelper.PlayListType.ServiceType, 1, 0, LivePlayHelper.PlayListOrder.ByLogicNumber);
        assertNotNull(live.StartProgram());
        OnBox.waitFor(() -> Box.playing[0] != null);

        // CCTV-4, service 104, joins ts 1 in the catalogue; tpServicesChanged then reports that
        // transponder's services as changed while a service plays.
        Box.addService(Box.catalogue.get(0), 104, "CCTV-4", 1, 9);
        Box.tpServicesChanged(Box.catalogue.get(0));
        // onTransponderServiceUpdateOver marks the end of storing the change.
        OnBox.waitFor(() -> updated[0]);
        // the others keep their numbers, the new channel takes the free 4
        Map<Integer, Integer> numbers = logicNumbers(ctx);
        assertEquals(Integer.valueOf(3), numbers.get(201));
        assertEquals(Integer.valueOf(5), numbers.get(202));
        assertEquals(Integer.valueOf(4), numbers.get(104));
    }
}
