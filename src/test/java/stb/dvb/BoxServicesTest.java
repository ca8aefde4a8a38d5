/*
 * Tests three box services on the simulated host: resource arbitration between users of decoders
 * and tuners, XML channel import alongside scanned channels, and the sub-menu popup. The
 * arbitration test plays the helper against the static JNI manager. It idles the main looper
 * before counting callbacks, because the loss and grab notices only arrive after that. The import
 * test calls prepare, update and finish in that order, then reads the merged result back through
 * the programs content provider.
 */
package stb.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.ccdt.dvb.ResourceManagerHelper;
import android.ccdt.dvb.jni.JniResourceManager;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.update.ProgramXmlUpdate;
import android.ccdt.dvb.view.menu.MenuBuilder;
import android.ccdt.dvb.view.menu.MenuItemImpl;
import android.ccdt.dvb.view.menu.SubMenuBuilder;
import android.ccdt.dvb.view.menu.SubMenuHelper;
import android.content.Context;
import android.database.Cursor;
import android.widget.FrameLayout;
import android.widget.ListView;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Resource arbitration, XML channel import and the sub-menu popup. */
@RunWith(RobolectricTestRunner.class)
public class BoxServicesTest {

    @Test
    public void resourceArbitration() throws Exception {
        Context ctx = OnBox.start();
        // A one-element array lets the lambda change a count; a captured local int cannot be
        // assigned from inside it.
        final int[] grabbed = new int[1];
        ResourceManagerHelper voip = ResourceManagerHelper.getInstance(ctx, JniResourceManager.UserName.VoipCallee);
        // A return of 0 means the resource was granted; the lambda runs once the resource is taken
        // away.
        assertEquals(0, voip.acquireResource(JniResourceManager.UserName.VoipCallee, () -> grabbed[0]++));
        // the main player outranks the call: the call is told it lost a decoder
        assertTrue(JniResourceManager.acquireResource(JniResourceManager.UserName.LivePlayMain,
                JniResourceManager.ResourceName.VideoDecoder_0, null) > 0);
        // The loss notice for the call is queued on the main looper, so grabbed stays 0 until the
        // looper idles.
        ShadowLooper.idleMainLooper();
        assertEquals(1, grabbed[0]);
        // and a grab names the handle that was taken
        final List<Integer> handles = new ArrayList<Integer>();
        // Gateway registers a listener only so the forced grab can be recorded with its handle.
        JniResourceManager.open(JniResourceManager.UserName.Gateway, new JniResourceManager.OnEventListener() {
            @Override
            public void requestRealseResource(int handle) {
            }

            @Override
            public void resourceForceGrab(int handle) {
                handles.add(handle);
            }
        });
        // The handle returned to Gateway is kept so the forced grab can be matched against it.
        int tuner = JniResourceManager.acquireResource(JniResourceManager.UserName.Gateway,
                JniResourceManager.ResourceName.Tuner_2, null);
        // NVOD asks for the same tuner and wins it, so Gateway is expected to get exactly one
        // forced-grab callback.
        JniResourceManager.acquireResource(JniResourceManager.UserName.NVOD, JniResourceManager.ResourceName.Tuner_2, null);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(tuner), handles);
        // the helper takes a PVR recorder, a media player is none of its users
        assertEquals(0, voip.acquireResource(JniResourceManager.UserName.PvrRecord, null));
        // -1 is the helper's refusal for a user it does not serve, distinct from the 0 of a
        // granted request.
        assertEquals(-1, voip.acquireResource(JniResourceManager.UserName.MediaPlayer, null));
    }

    /**
     * Two programs on one DVB-C transponder at 506000. Movies has one elementary stream, whose pid
     * equals its video pid and whose PesType is 2. Music has no stream at all.
     */
    private static final String CHANNELS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<dvb>"
            + "<network type=\"dvb-c\"><transponder Frequency=\"506000\" SymbolRate=\"6875\" Modulation=\"3\">"
            + "<program ServiceId=\"301\" TsId=\"3\" OrgNetId=\"1\" ServiceName=\"Movies\" ServiceType=\"1\" LogicNumber=\"6\""
            + " VideoStreamPid=\"357\" AudioStreamPid=\"613\"><elementstream Type=\"0\" StreamPid=\"357\" PesType=\"2\""
            + " LangCode=\"0\" FTAFlag=\"1\"/></program>"
            + "<program ServiceId=\"302\" TsId=\"3\" OrgNetId=\"1\" ServiceName=\"Music\" ServiceType=\"1\" LogicNumber=\"7\"/>"
            + "</transponder></network></dvb>";

    @Test
    public void xmlChannelImportBesideScannedChannels() {
        Context ctx = OnBox.start();
        // The box is scanned first, so the import has to sit beside existing channels rather than
        // into an empty table.
        OnBox.scan(ctx);
        ProgramXmlUpdate xml = ProgramXmlUpdate.getInstance();
        // prepare must succeed before any update is applied.
        assertTrue(xml.prepare(ctx));
        assertTrue(xml.update(new ByteArrayInputStream(CHANNELS.getBytes(StandardCharsets.UTF_8))));
        // a broken file is not reported as imported
        assertFalse(xml.update(new ByteArrayInputStream(CHANNELS.substring(0, 120).getBytes(StandardCharsets.UTF_8))));
        // finish closes the import; the provider is queried only after it.
        xml.finish();
        // Filtering on the imported frequency leaves out scanned channels, and ordering by
        // LogicNumber puts Movies (6) before Music (7).
        Cursor c = ctx.getContentResolver().query(Program.URI.VIEW_PROGRAMS,
                new String[] {"_id", "ServiceName", "NetworkName", "VideoPesType"}, "Frequency = 506000", null, "LogicNumber");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Movies", c.getString(1));
        // The network type attribute "dvb-c" is read back as "DVB-C".
        assertEquals("DVB-C", c.getString(2));
        // its stream went to it, and was copied into it
        assertEquals(2, c.getInt(3));
        // Element streams are linked by ProgramId, so exactly one row points at Movies' _id.
        Cursor es = ctx.getContentResolver().query(Program.URI.TABLE_ELEMENT_STREAM, null, "ProgramId = " + c.getInt(0), null, null);
        assertEquals(1, es.getCount());
        es.close();
        c.close();
    }

    @Test
    public void subMenuPopup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout menuView = new FrameLayout(activity);
        // The popup is expected to fill the ListView with id android.R.id.list inside the view
        // given to MenuBuilder.
        ListView list = new ListView(activity);
        list.setId(android.R.id.list);
        menuView.addView(list);
        activity.setContentView(new FrameLayout(activity));
        // Records callbacks in arrival order, so the final assertion also checks their sequence.
        final List<String> told = new ArrayList<String>();
        MenuBuilder menu = new MenuBuilder(menuView);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder m, MenuItemImpl item) {
                told.add("selected " + item.getTitle());
                return true;
            }

            @Override
            public void onCloseSubMenu(SubMenuBuilder m) {
                told.add("closed " + m.getItem().getTitle());
            }
        });
        SubMenuBuilder sound = menu.addSubMenu(1, "Sound");
        sound.add(11, "Stereo");
        sound.add(12, "Mono");
        SubMenuHelper helper = new SubMenuHelper(menu);
        helper.setOnSubItemClickListener((parent, view, position, id) -> told.add("clicked " + position));
        // Showing the Sound sub-menu fills the list with its two items, Stereo and Mono.
        helper.show(activity.getWindow().getDecorView(), sound);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 (id 12) must call the click listener, then select Mono, then close
        // the Sound sub-menu, in that order.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 12);
        assertEquals(List.of("clicked 1", "selected Mono", "closed Sound"), told);
    }
}
