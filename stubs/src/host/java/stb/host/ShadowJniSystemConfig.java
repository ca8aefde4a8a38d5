package stb.host;

import android.ccdt.dvb.data.StTextContent;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.dvb.jni.JniSystemConfig;
import android.os.Parcel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the system-control part of the box's native middleware (JniSystemConfig's
 * natives): volume, mute, audio mode, video mute and window per video window, the front-panel
 * LED text and the DiSEqC commands, kept in Box. Natives not written here answer 0.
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
}
