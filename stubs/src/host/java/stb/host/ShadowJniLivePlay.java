// Stand-in for the live-play natives of the box's middleware (libJniNative).
package stb.host;

import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.data.StTunerState;
import android.ccdt.dvb.jni.JniLivePlay;
import android.os.Parcel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the live-play part of the box's native middleware (JniLivePlay's natives in
 * libJniNative): a start tunes the transponder of the lock parameters in Box's catalogue and
 * plays the channel (events lock ok, signal, play start, and for the main player the stream's
 * clock as JniSystemConfig's time event), or reports lock failed when nothing is on air there.
 */
@Implements(value = JniLivePlay.class, isInAndroidSdk = false)
public class ShadowJniLivePlay {

    @Implementation
    protected static int native_open(int type, int mode) {
        Box.calls.add("open " + mode);
        return 0;
    }

    @Implementation
    protected static int native_close(int mode) {
        Box.calls.add("close " + mode);
        Box.playing[mode] = null;
        return 0;
    }

    @Implementation
    protected static int native_start(int mode, Parcel param) {
        param.setDataPosition(0);
        StTunerLockParam lock = new StTunerLockParam(param);
        StChannel ch = new StChannel(param);
        Box.calls.add("start " + mode + " " + lock.tpParam.frequencyKHz + " " + ch.serviceIdent);
        Box.Tp tp = Box.findTp(lock.tpParam.frequencyKHz);
        if (tp == null) {
            Box.playing[mode] = null;
            play(mode, JniLivePlay.PlayEvent.TUNER_LOCK_FAILED, null);
            return 0;
        }
        Box.playing[mode] = ch;
        Box.paused[mode] = false;
        play(mode, JniLivePlay.PlayEvent.TUNER_LOCK_OK, null);
        play(mode, JniLivePlay.PlayEvent.TUNER_SIGNAL_CHANGED, state(tp));
        play(mode, JniLivePlay.PlayEvent.PLAY_START, null);
        if (mode == JniLivePlay.PlayMode.PRIMARY) {
            Box.streamTime();
        }
        return 0;
    }

    @Implementation
    protected static int native_stop(int mode, int videoStopMode) {
        Box.calls.add("stop " + mode + " " + videoStopMode);
        if (Box.playing[mode] != null) {
            Box.playing[mode] = null;
            play(mode, JniLivePlay.PlayEvent.PLAY_STOP, null);
        }
        return 0;
    }

    @Implementation
    protected static int native_pause(int mode) {
        if (Box.playing[mode] == null) {
            return -1;
        }
        Box.paused[mode] = true;
        play(mode, JniLivePlay.PlayEvent.PLAY_PAUSE, null);
        return 0;
    }

    @Implementation
    protected static int native_resume(int mode) {
        if (Box.playing[mode] == null) {
            return -1;
        }
        Box.paused[mode] = false;
        play(mode, JniLivePlay.PlayEvent.PLAY_RESUME, null);
        return 0;
    }

    @Implementation
    protected static int native_start_subtitle(int mode, int pid) {
        Box.calls.add("subtitle " + mode + " " + pid);
        return 0;
    }

    @Implementation
    protected static int native_stop_subtitle(int mode) {
        Box.calls.add("subtitle " + mode + " stop");
        return 0;
    }

    @Implementation
    protected static int native_start_teletext(int mode, int pid, int magazine, int page) {
        Box.calls.add("teletext " + mode + " " + pid + " " + magazine + " " + page);
        return 0;
    }

    @Implementation
    protected static int native_stop_teletext(int mode) {
        Box.calls.add("teletext " + mode + " stop");
        return 0;
    }

    /** Three services in the decoder: the one playing and its two neighbours. */
    @Implementation
    protected static int native_fcc_capability(int mode) {
        return 3;
    }

    /** Fast channel change: the services prepared in the decoder beside the one playing. */
    @Implementation
    protected static int native_fcc_prepare(int mode, Parcel services) {
        services.setDataPosition(0);
        StringBuilder sb = new StringBuilder("fcc prepare " + mode);
        for (int n = services.readInt(); n > 0; n--) {
            sb.append(' ').append(new android.ccdt.dvb.data.StChannelWithTp(services).channel.serviceIdent.serviceId);
        }
        Box.calls.add(sb.toString());
        return 0;
    }

    @Implementation
    protected static int native_fcc_cancel(int mode) {
        Box.calls.add("fcc cancel " + mode);
        return 0;
    }

    /** The 90 kHz presentation time of the picture on screen, 0 when nothing plays. */
    @Implementation
    protected static int native_get_pts_value(int mode) {
        return Box.playing[mode] == null ? 0 : (int) (android.os.SystemClock.uptimeMillis() * 90 & 0x7fffffff);
    }

    static Parcel state(Box.Tp tp) {
        StTunerState s = new StTunerState();
        s.lockState = true;
        s.frequencyKHz = tp.param.frequencyKHz;
        s.symbolRateKHz = tp.param.symbolRateKHz;
        s.modulation = tp.param.modulation;
        s.signalStrength = 80;
        s.signalQuality = 70;
        s.bitErrorRate = 0;
        Parcel p = Parcel.obtain();
        s.writeToParcel(p, 0);
        return p;
    }

    private static void play(int mode, int event, Parcel payload) {
        Box.fire(JniLivePlay.class, ClassParameter.from(int.class, mode), ClassParameter.from(int.class, event),
                ClassParameter.from(Parcel.class, Box.event(payload)));
    }
}
