// Stand-in for the system-control natives of the box's middleware (libJniNative).
package stb.host;

import android.ccdt.dvb.data.StTextContent;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.dvb.jni.JniSystemConfig;
import android.os.Parcel;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the system-control part of the box's native middleware (JniSystemConfig's
 * natives): volume, mute, audio mode, video mute and window per video window, the front-panel
 * LED text and the DiSEqC commands, kept in Box; the other display and locale settings
 * (screen ratio, aspect and stop mode per window, language and country code, LED background,
 * app UI state) are remembered by name in {@link #settings}. Natives not written here answer 0.
 */
@Implements(value = JniSystemConfig.class, isInAndroidSdk = false)
public class ShadowJniSystemConfig {

    @Implementation
    protected static int native_set_volume(int volume) {
        Box.volume = volume;
        return 0;
    }

    @Implementation
    protected static int native_set_volume_com(int volume, int compensation) {
        Box.volume = volume;
        return 0;
    }

    @Implementation
    protected static int native_get_volume() {
        return Box.volume;
    }

    @Implementation
    protected static int native_set_audio_mute(int mute) {
        Box.audioMute = mute;
        return 0;
    }

    @Implementation
    protected static int native_is_audio_mute() {
        return Box.audioMute;
    }

    @Implementation
    protected static int native_set_audio_mode(int mode) {
        Box.audioMode = mode;
        return 0;
    }

    @Implementation
    protected static int native_get_audio_mode() {
        return Box.audioMode;
    }

    @Implementation
    protected static int native_set_video_mute(int win, int mute) {
        Box.videoMute[win] = mute;
        return 0;
    }

    @Implementation
    protected static int native_is_video_mute(int win) {
        return Box.videoMute[win];
    }

    @Implementation
    protected static int native_set_video_window_size(int win, Parcel rect) {
        rect.setDataPosition(0);
        StWindowRect r = new StWindowRect(rect);
        Box.videoWindow[win] = new int[] {r.left, r.top, r.width, r.height};
        return 0;
    }

    @Implementation
    protected static Parcel native_get_video_window_size(int win) {
        int[] r = Box.videoWindow[win] == null ? new int[] {0, 0, 1280, 720} : Box.videoWindow[win];
        Parcel p = Box.ints(r);
        p.setDataPosition(0);
        return p;
    }

    @Implementation
    protected static int native_set_led_display(Parcel text, int lastingMs) {
        text.setDataPosition(0);
        Box.ledText = new StTextContent(text).toString();
        return 0;
    }

    @Implementation
    protected static int native_diseqcGotoSatAngle(int tunerId, int cmd1, int cmd2) {
        Box.calls.add("usals " + tunerId + " " + Integer.toHexString(cmd1) + " " + Integer.toHexString(cmd2));
        return 0;
    }

    /** Display and locale settings by native name ("aspect 0", "language", ...). */
    public static final Map<String, Integer> settings = new HashMap<String, Integer>();

    private static int put(String name, int value) {
        settings.put(name, value);
        return 0;
    }

    private static int get(String name) {
        Integer v = settings.get(name);
        return v == null ? 0 : v;
    }

    @Implementation
    protected static void native_set_app_ui_state(int state) {
        put("ui", state);
    }

    @Implementation
    protected static int native_set_screen_ratio(int ratio) {
        return put("ratio", ratio);
    }

    @Implementation
    protected static int native_get_screen_ratio() {
        return get("ratio");
    }

    @Implementation
    protected static int native_set_video_aspect_mode(int win, int mode) {
        return put("aspect " + win, mode);
    }

    @Implementation
    protected static int native_get_video_aspect_mode(int win) {
        return get("aspect " + win);
    }

    @Implementation
    protected static int native_set_video_stop_mode(int win, int mode) {
        return put("stop " + win, mode);
    }

    @Implementation
    protected static int native_get_video_stop_mode(int win) {
        return get("stop " + win);
    }

    @Implementation
    protected static int native_set_local_language_code(int code) {
        return put("language", code);
    }

    @Implementation
    protected static int native_get_local_language_code() {
        return get("language");
    }

    @Implementation
    protected static int native_set_local_country_code(int code) {
        return put("country", code);
    }

    @Implementation
    protected static int native_get_local_country_code() {
        return get("country");
    }

    @Implementation
    protected static int native_set_led_background_mode(int mode) {
        return put("led background", mode);
    }

    @Implementation
    protected static int native_diseqcSetSwitch(int tunerId, int port, int tone22k, int polar) {
        Box.calls.add("diseqc switch " + tunerId + " " + port + " " + tone22k + " " + polar);
        return 0;
    }
}
