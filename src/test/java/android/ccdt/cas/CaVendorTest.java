package android.ccdt.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stb.host.ShadowJniCas;

/** Vendor choice per CA category, the start, and AccessCam's events. */
@RunWith(RobolectricTestRunner.class)
public class CaVendorTest {

    private static String name(Object o) {
        return o == null ? null : o.getClass().getSimpleName();
    }

    @Test
    public void eachCategoryPicksItsVendor() {
        String[][] cases = {
            {"IrdetoCAS", "IrdetoCASHelper", "IrdetoCASNotify", "IrdetoCasEventDescription"},
            {"ShumaCAS", "ShumaCASHelper", "ShumaCASNotify", "ShumaCasEventDescription"},
            {"CDCAS", "CDCASHelper", "CDCASNotify", "CDCasEventDescription"},
            {"TaiXinCAS", "TaiXinCASHelper", "TaiXinCASNotify", "TaiXinCASEventDescription"},
            {"AccessCam", null, "AccessCamCASNotify", null},
            {"ConaxCAS", null, null, null},
            {null, "ShumaCASHelper", "ShumaCASNotify", "ShumaCasEventDescription"},
        };
        for (String[] c : cases) {
            Context ctx = Cas.start(c[0]);
            String[] got = {c[0], name(CasHelper.getInstance(ctx)), name(CasNotify.getInstance(ctx)),
                name(CasEventDescription.getInstance(ctx))};
            assertEquals(Arrays.toString(c), Arrays.toString(got));
            assertEquals(c[2] != null, ShadowJniCas.initialized);
        }
    }

    @Test
    public void accessCamTellsDescramblingFailureAndResume() {
        Cas.Heard heard = Cas.listen("AccessCam");
        ShadowJniCas.fire(0);
        ShadowJniCas.fire(1);
        assertEquals(Arrays.asList("notEntitled", "clear"), heard.take());
        assertTrue(ShadowJniCas.initialized);
    }
}
