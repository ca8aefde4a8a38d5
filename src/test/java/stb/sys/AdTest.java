/*
 * Drives the IVIP and Star advertising SDKs on a simulated box carrying service 101 on one
 * transponder. Each test opens an engine with a notify listener, sets a menu-ad listener, and
 * calls the SDK. It also pushes input through the AdEngine fakes, runs the main looper to deliver
 * what was posted, and compares the strings the listeners appended to one events list. Each test
 * closes its engine at the end.
 */
package stb.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.ccdt.ivip.IVIPControl;
import android.ccdt.ivip.jni.JniIVIPControl;
import android.ccdt.star.StarControl;
import android.ccdt.star.jni.JniStarControl;
import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stb.host.AdEngine;
import stb.host.Box;

/** IVIP and Star advertising on a box with one cable transponder. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Shared by the notify and menu-ad listeners, so the expected lists fix the order across both.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void powerOn() {
        Box.forgetSdkState("android.ccdt.ivip.IVIPControl", "android.ccdt.ivip.jni.JniIVIPControl",
                "android.ccdt.star.StarControl", "android.ccdt.star.jni.JniStarControl");
        Box.powerOn();
        // The transponder returned by addTp carries service 101 as CCTV-1, the service whose PIDs
        // the Star test reports.
        Box.addService(Box.addTp(474000, 6875, 3, 1, 1), 101, "CCTV-1", 1, 1);
        // Both fakes are reset after powerOn, so neither carries state over from an earlier test.
        AdEngine.IVIP.reset();
        AdEngine.STAR.reset();
    }

    private String ad(int type, Bitmap bmp) {
        // Turns a bitmap update into a string by checking pixel (0,0) against the colour AdEngine
        // gives that ad type, so a wrong image shows as "wrong" in the list.
        return "ad " + type + (bmp.getPixel(0, 0) == AdEngine.color(type) ? " shown" : " wrong");
    }

    @Test
    public void ivipMenuAdsMailsAndNotifications() {
        assertEquals(0, IVIPControl.systemOpen(new IVIPControl.OnNotifyListner() {
            @Override
            public boolean onEventNotify(int event) {
                // The notify methods returning boolean hand back the result of List.add, which is
                // true for an ArrayList.
                return events.add("event " + event);
            }

            @Override
            public boolean onMailNotify(int type, int totalMailNum) {
                return events.add("mail " + type + " " + totalMailNum);
            }

            @Override
            public void onServiceChangeNotify(int serviceId, int tsId, int orgNetId) {
            }

            @Override
            public void onNotificationNotify(int length, int loopNum, String text) {
                events.add(text + " x" + loopNum);
            }
        }));
        IVIPControl.setMenuAdEventListener(IVIPControl.AdType.MainMenu, new IVIPControl.OnMenuAdEventListener() {
            @Override
            public void onMenuAdEventUpdate(int adType, int eventType, Bitmap adBitmap) {
                events.add(ad(adType, adBitmap));
            }

            @Override
            public void onMenuAdEventUpdate(int adType, int eventType) {
                events.add("ad " + adType + " event " + eventType);
            }
        });
        // Before any menu ad is entered, asking for the Epg bitmap with a null config returns
        // null.
        assertNull(IVIPControl.getMenuAdBitmap(IVIPControl.AdType.Epg, null));
        assertTrue(IVIPControl.enterMenuAd(IVIPControl.AdType.MainMenu));
        // Ad updates are posted to the main looper and reach the listener only when it runs.
        ShadowLooper.idleMainLooper();
        Bitmap menu = IVIPControl.getMenuAdBitmap(IVIPControl.AdType.MainMenu, IVIPControl.AdBitmapConfig.RGB_565);
        // The requested AdBitmapConfig.RGB_565 comes back as Bitmap.Config.RGB_565.
        assertEquals(Bitmap.Config.RGB_565, menu.getConfig());
        assertEquals(0, IVIPControl.shutMenuAd(IVIPControl.AdType.MainMenu));
        assertEquals(0, IVIPControl.setStbStatus(IVIPControl.StbStatus.EnterMenu));
        // The status value the SDK passed down is read back from the IVIP fake.
        assertEquals(IVIPControl.StbStatus.EnterMenu.getValue(), AdEngine.IVIP.stbStatus);
        assertTrue(IVIPControl.keyClick(23));
        IVIPControl.showNewEmail();
        IVIPControl.hidePopAd();
        IVIPControl.shutPopAd();
        IVIPControl.displayRadioLogo();
        // Injects a notification text with loop count 3, which the listener logs as "Storm warning
        // x3".
        AdEngine.IVIP.text("Storm warning", 3);
        IVIPControl.notificationDisplayStatus(1);
        JniIVIPControl.transponderChange();
        ShadowLooper.idleMainLooper();
        // MainMenu ads arrive as type 4: two bitmap updates, then event 1 after the shut; three
        // event codes and the text follow the mail notice.
        assertEquals(Arrays.asList("ad 4 shown", "ad 4 shown", "ad 4 event 1", "mail 0 1", "event 1", "event 5", "event 0",
                "Storm warning x3"), events);
        // Box.calls records the notification display status and the transponder change.
        assertTrue(Box.calls.containsAll(Arrays.asList("ivip notification shown 1", "ivip transponder change")));
        IVIPControl.systemClose();
    }

    @Test
    public void starAdsSubtitlesAndServiceChange() {
        assertEquals(0, StarControl.systemOpen(new StarControl.OnNotifyListner() {
            @Override
            public boolean onMailNotify(int mailNew, int count) {
                return events.add("mail " + mailNew + " " + count);
            }

            @Override
            public boolean onEventNotify(int type) {
                return events.add("event " + type);
            }

            @Override
            public void onServiceChangeNotify(int videoPid, int audioPid, int serviceId) {
                events.add("service " + serviceId + " video " + videoPid + " audio " + audioPid);
            }

            @Override
            public void onSubtitleNotify(JniStarControl.StarSubtitleAttr txt) {
                events.add(txt.subtitle + " size " + txt.fontSize + " x" + txt.loopNum + " at " + txt.left + "," + txt.top);
            }
        }));
        StarControl.setMenuAdEventListener(StarControl.AdType.ProgramBar, new StarControl.OnMenuAdEventListener() {
            @Override
            public void onMenuAdEventUpdate(int id, int flag, Bitmap bmp) {
                // ProgramBar ads arrive here as id 0, as the expected list shows.
                events.add(ad(id, bmp));
            }

            @Override
            public void onMenuAdEventUpdate(int id, int flag) {
                events.add("ad " + id + " event " + flag);
            }
        });
        assertTrue(StarControl.enterMenuAd(StarControl.AdType.ProgramBar));
        ShadowLooper.idleMainLooper();
        // the live player tells Star the service by its PMT, video and audio PIDs
        assertEquals(0, JniStarControl.serviceChanged(0x30 + 101, 0x100 + 101, 0x200 + 101));
        // PIDs that belong to no known service return -1 and add no event.
        assertEquals(-1, JniStarControl.serviceChanged(0x1ff, 0x100, 0x200));
        // Of these arguments, 40 becomes the font size, 2 the loop count, 600 the top and 20 the
        // left, as logged by the listener.
        AdEngine.STAR.subtitle("Free weekend", 1, 40, 0, 2, 3, 600, 20);
        StarControl.showNewEmail();
        StarControl.shutMenuAd(StarControl.AdType.ProgramBar);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("ad 0 shown", "service 101 video 357 audio 613", "Free weekend size 40 x2 at 20,600",
                "mail 0 1", "ad 0 event 1"), events);
        StarControl.systemClose();
    }
}
