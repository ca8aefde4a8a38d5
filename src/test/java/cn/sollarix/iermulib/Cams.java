package cn.sollarix.iermulib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.host.CameraServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Test support: the camera stand-in server, a bound camera and a bounded wait on the main looper. */
final class Cams {
    static CameraServer server() throws Exception {
        return CameraServer.shared();
    }

    /** An InitParam of the given action for a camera bound to account bindId (added on the server). */
    static InitParam param(int action, String bindId, String deviceid) throws Exception {
        CameraServer s = server();
        InitParam p = new InitParam();
        p.action = action;
        p.deviceHost = s.url();
        p.setFenvavelHost(s.url());
        p.token = "TOKEN-" + bindId;
        p.bindType = "2";
        p.bindId = bindId;
        if (deviceid != null) {
            CameraServer.Cam c = s.addCamera("2", bindId, deviceid, "客厅" + deviceid, 3);
            p.cam = new com.google.gson.Gson().fromJson(
                    "{deviceid:'" + deviceid + "',description:'" + c.description + "',status:" + (c.online ? 5 : 0)
                            + ",token:'" + c.token + "',platform_type:1,cvr_day:'7'}", cn.sollarix.iermulib.bean.FenvavelCam.class);
        }
        return p;
    }

    /**
     * Starting an activity idles the main looper unbounded: first let running view animations
     * (the list's pull-to-refresh header) end, 2 s of clock in bounded steps.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        for (int i = 0; i < 100; i++) idle();
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    static Intent intent(Class<?> cls, InitParam p) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("init_param", p);
    }

    /**
     * Runs the main looper's due tasks with the clock moved on by 20 ms, one at a time and
     * bounded: a view animation that re-posts itself at once would keep idleFor from returning.
     */
    static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        for (int i = 0; i < 500 && !looper.isIdle(); i++) looper.runOneTask();
    }

    /** Idles the main looper until done holds (network replies arrive through it), at most 10 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(20);
        }
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle();
    }

    private Cams() {
    }
}
