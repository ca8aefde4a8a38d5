/*
 * Drives the transponder and network editing helper on a box that has been started and scanned. It
 * adds a satellite network and a transponder under it, checks the transponder's logic number and
 * listed text, then edits and renames them. It guards deletion through DeleteLevel and finally
 * asks which motor position is free. The steps run in order on one helper instance, since later
 * steps use the keys returned by earlier ones.
 */
package stb.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.ccdt.dvb.TpNetworkEditHelper;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.satellite.SatellitePositioner;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TpEditTest {

    /**
     * Reads the LogicNumber column of one transponder row by its _id; the row must exist, because
     * the cursor's first row is read without a check.
     */
    private static int logicNumber(Context ctx, int tpKey) {
        Cursor c = ctx.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS, new String[] {"LogicNumber"},
                "_id = " + tpKey, null, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void satellitesAndTheirTransponders() {
        Context ctx = OnBox.start();
        OnBox.scan(ctx);
        TpNetworkEditHelper edit = TpNetworkEditHelper.getInstance(ctx);
        // the scan reset the shared numbering; new entries still get numbers
        ContentValues sat = new ContentValues();
        sat.put("NetworkName", "AsiaSat 7");
        sat.put("SatelliteLongitude", 1055);
        int satKey = edit.addNewSatellite(sat);
        assertTrue(satKey >= 3);
        int tpKey = edit.addTp(12000, 27500, 6, satKey);
        assertNotEquals(-1, logicNumber(ctx, tpKey));
        // The top 16 bits of the logic number carry the satellite key: with satKey 3 they must
        // equal 0x00030000, whatever the low half holds.
        assertEquals(satKey << 16, logicNumber(ctx, tpKey) & 0xFFFF0000);
        // The listed text is the frequency, then H or V from the polarisation code (6 gives H, 7
        // gives V), then the symbol rate.
        assertEquals("12000/H   27500", edit.getTPInfo(satKey).get(0).second);
        assertEquals(1, edit.editTp(12020, 27500, 7, tpKey));
        assertEquals("12020/V   27500", edit.getTPInfo(satKey).get(0).second);

        assertEquals(1, edit.reNameNetwork("AsiaSat 7 (105.5E)", satKey));
        Settings.System.putInt(ctx.getContentResolver(), TpNetworkEditHelper.DEFAULT_NETWORK_ID, satKey);
        assertEquals("AsiaSat 7 (105.5E)", edit.getDefaultSNetwork().networkName);

        ContentValues kept = new ContentValues();
        kept.put("DeleteLevel", 7);
        assertEquals(1, edit.editNetwork(kept, satKey));
        // With DeleteLevel 7 stored on the network, deleteNetwork removes no row, so the
        // transponder is then deleted on its own.
        assertEquals(0, edit.deleteNetwork(satKey));
        assertEquals(1, edit.deleteTp(tpKey));
        assertEquals(0, edit.getTPInfo(satKey).size());

        // the first free motor position, counting from 1
        for (int position : new int[] {1, 2, 5}) {
            ContentValues motor = new ContentValues();
            motor.put("NetworkName", "Sat " + position);
            motor.put("Positioner", position);
            edit.addNewSatellite(motor);
        }
        // Positions 1, 2 and 5 are taken, so the lowest unused one is 3.
        assertEquals(3, SatellitePositioner.getIdlePositioner(ctx));
    }
}
