/*
 * Checks SDK rules that need no box: USALS DiSEqC command bytes, MJD and BCD time conversion, and
 * the active profile's sort keys, logic numbers and search filter. It also covers bouquet and
 * search-parameter parcels, CA system names and the mosaic grid. Each test calls the SDK directly
 * and compares against fixed expected values, so none depends on another or on OnBox.
 */
package stb.dvb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.ccdt.cas.utils.CasNameMapper;
import android.ccdt.dvb.data.DiseqcType;
import android.ccdt.dvb.data.StBouquet;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.data.StLnb;
import android.ccdt.dvb.data.StTransponder;
import android.ccdt.dvb.jni.JniLiveSearch;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.dvb.satellite.SatellitePositioner;
import android.ccdt.dvb.utils.LiveSearchProgramFilter;
import android.ccdt.dvb.utils.LogicNumberGenerator;
import android.ccdt.dvb.utils.SortKeyGenerator;
import android.ccdt.mosaic.MosaicLayout;
import android.ccdt.utils.TimeUtils;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's pure rules: no box needed. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void usalsCommandBytes() {
        // The DiSEqC type is null here; the assertions look only at how the coordinates change the
        // result.
        DiseqcType t = null;
        int[] east = SatellitePositioner.calcDiseqcAnglarPositionCmd(t, 10000, 52500, 30000);
        int[] west = SatellitePositioner.calcDiseqcAnglarPositionCmd(t, 10000, 52500, -10000);
        // The high nibble of the first byte gives the turning direction, 0xE0 for one sign of the
        // last argument and 0xD0 for the other. The angle sits in the low nibble and the second
        // byte, and must match between the two.
        assertEquals(0xE0, east[0] & 0xF0);
        assertEquals(0xD0, west[0] & 0xF0);
        assertEquals(east[0] & 0x0F, west[0] & 0x0F);
        assertEquals(east[1], west[1]);
        // the same geometry south of the equator: the same angle, the other way
        int[] south = SatellitePositioner.calcDiseqcAnglarPositionCmd(t, 10000, -52500, 30000);
        assertEquals(0xD0, south[0] & 0xF0);
        assertArrayEquals(new int[] {east[0] & 0x0F, east[1]}, new int[] {south[0] & 0x0F, south[1]});
        // on the equator, 30 degrees from the satellite, the dish turns 34.9 degrees
        int[] equator = SatellitePositioner.calcDiseqcAnglarPositionCmd(t, 0, 0, 30000);
        // Whole degrees sit in the low nibble of the first byte and the high nibble of the second,
        // so 34.9 reads as 2 * 16 + 2 = 34.
        assertEquals(34, (equator[0] & 0x0F) * 16 + (equator[1] >> 4));
    }

    @Test
    public void mjdAndBcd() {
        TimeUtils.Mjd d = new TimeUtils.Mjd(45218);
        assertArrayEquals(new int[] {1982, 9, 6}, new int[] {d.year, d.month, d.day});
        assertEquals(51544, new TimeUtils.Mjd(2000, 1, 1).mjd);
        // 51603 is 51544 + 31 + 28, so February 2000 has its 29th day.
        assertEquals(51603, new TimeUtils.Mjd(2000, 2, 29).mjd);
        TimeUtils.HmsBcd t = new TimeUtils.HmsBcd(0x235959);
        assertArrayEquals(new int[] {23, 59, 59}, new int[] {t.hour, t.minute, t.second});
        // 0x012030 is 1 h 20 min 30 s: 3600 + 1200 + 30 = 4830.
        assertEquals(4830, TimeUtils.HmsBcd.getTotalSecondFromBcd(0x012030));
        // The result is UTC milliseconds: 2000-01-01 00:00 UTC is 946684800000, and adding 12 h 30
        // min (45000000 ms) gives 946729800000.
        assertEquals(946729800000L, TimeUtils.getEventBeginTime(51544, 0x123000));
    }

    @Test
    public void activeProfileNumbersSortsAndFilters() {
        StChannel ch = new StChannel();
        ch.serviceName = "CCTV-1";
        ch.serviceIdent = new StServiceIdent(12, 1, 1);
        // The sort key here is the service id zero-padded to four digits; the name only has to be
        // present.
        assertEquals("0012", SortKeyGenerator.getInstance().getProgramSortKey(ch));
        ch.serviceName = null;
        assertEquals(SortKeyGenerator.getInstance().InvalidSortKey, SortKeyGenerator.getInstance().getProgramSortKey(ch));
        SortKeyGenerator fta = (SortKeyGenerator) ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.ccdt.dvb.utils.SortKeyGenerator_V202R201HaiWaiFta"));
        assertEquals(fta.InvalidSortKey, fta.getProgramSortKey(null));
        assertEquals(1111, LogicNumberGenerator.getInstance().getProgramLogicNumber(ch));
        ch.serviceIdent.serviceId = 2000;
        // Service ids 2000 and 2001 sit on either side of the filter's discard boundary.
        assertEquals(LiveSearchProgramFilter.FilterResult.DoNothing,
                LiveSearchProgramFilter.getInstance().filterProcessProgram(ch));
        ch.serviceIdent.serviceId = 2001;
        assertEquals(LiveSearchProgramFilter.FilterResult.DiscardService,
                LiveSearchProgramFilter.getInstance().filterProcessProgram(ch));
    }

    @Test
    public void bouquetParcelRoundTrip() {
        StBouquet b = new StBouquet();
        b.bouquetId = 7;
        b.bouquetName = "Sports";
        b.batVersion = 3;
        b.serviceList = new StServiceIdent[] {new StServiceIdent(201, 2, 1)};
        Parcel p = Parcel.obtain();
        b.writeToParcel(p, 0);
        // Rewinds the parcel before reading; without it the constructor would start reading after
        // the written data.
        p.setDataPosition(0);
        StBouquet read = new StBouquet(p);
        assertEquals("Sports", read.bouquetName);
        assertEquals(3, read.batVersion);
        assertEquals(201, read.serviceList[0].serviceId);
    }

    @Test
    public void searchParametersSkipABadLnb() {
        JniLiveSearch.SearchParam param = new JniLiveSearch.SearchParam();
        for (int freq : new int[] {12000, 11000}) {
            JniLiveSearch.NetworkParam net = new JniLiveSearch.NetworkParam();
            JniLiveSearch.TpParam tp = new JniLiveSearch.TpParam();
            tp.frequencyKHz = freq;
            tp.symbolRateKHz = 27500;
            tp.modulation = 6;
            net.tpList.add(tp);
            net.bUseLnb = true;
            net.lnbParam = new StLnb();
            param.networks.add(net);
        }
        Parcel p = Parcel.obtain();
        param.writeToParcel(p, 0);
        p.setDataPosition(0);
        // The parcel starts with the number of networks.
        assertEquals(2, p.readInt());
        for (int freq : new int[] {12000, 11000}) {
            // Each network reads back as a 1, its transponder, four ints the test skips, and a 0,
            // even though bUseLnb was set on a default StLnb.
            assertEquals(1, p.readInt());
            assertEquals(freq, new StTransponder(p).frequencyKHz);
            p.readInt();
            p.readInt();
            p.readInt();
            p.readInt();
            assertEquals(0, p.readInt());
        }
    }

    @Test
    public void casNames() {
        CasNameMapper names = CasNameMapper.getInstance();
        assertEquals("ik", names.getCasNameFromCaSysId(0x4AE5));
        assertEquals("conax", names.getCasNameFromCaSysId(0x0B00));
        assertEquals("viaccess", names.getCasNameFromCaSysId(0x0500));
        // An id the mapper does not know gives null, not an empty name.
        assertNull(names.getCasNameFromCaSysId(0x7BE2));
    }

    @Test
    public void mosaicGrid() {
        MosaicLayout.OptionalParam opt = new MosaicLayout.OptionalParam();
        opt.ratio = MosaicLayout.Ratio.R16x9;
        opt.minBorderPixel = 6;
        opt.bottomTextHeightPixel = 0;
        MosaicLayout grid = new MosaicLayout(3, 2, opt);
        assertEquals(6, grid.getSlotCount());
        StWindowRect r = grid.getSlotRect(4);
        // The expected rectangle for slot 4 follows from the 16:9 ratio, the 6-pixel minimum
        // border and the zero text height set above.
        assertArrayEquals(new int[] {430, 401, 418, 235}, new int[] {r.left, r.top, r.width, r.height});
    }
}
