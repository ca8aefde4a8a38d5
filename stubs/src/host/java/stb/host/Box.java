// Stand-in for the set-top box itself (its native DVB middleware's state and its firmware's providers), which is not here.
package stb.host;

import android.ccdt.dvb.data.StAudioTrack;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTransponder;
import android.ccdt.dvb.data.StVideoTrack;
import android.ccdt.dvb.jni.JniLivePlay;
import android.ccdt.dvb.jni.JniSystemConfig;
import android.ccdt.dvb.provider.DvbSystemProvider;
import android.ccdt.dvb.provider.Epg;
import android.ccdt.dvb.provider.EpgProvider;
import android.ccdt.dvb.provider.NotificationProvider;
import android.ccdt.dvb.provider.ProgramProvider;
import android.ccdt.dvb.provider.ReserveProvider;
import android.ccdt.dvb.provider.UsersDataProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the set-top box itself: the state of its native DVB middleware (libJniNative),
 * which the Shadow* classes of this folder answer from, and the installation of the box
 * firmware's content providers. The state is a transponder catalogue with its services (what the
 * tuner finds on air), a play state per play mode, the audio and video settings, the box ids and
 * the tuner counts. Callbacks go to the SDK's CallBackFunc methods on the main looper, as the
 * box's event thread would deliver them, with parcels size-prefixed and rewound.
 */
public final class Box {

    /** A transponder on air: its tuning values, its stream ids and its services. */
    public static final class Tp {
        public final StTransponder param = new StTransponder();
        public int tsId;
        public int orgNetId;
        /** Software version of the OTA image announced in this transponder's NIT, 0 for none. */
        public long otaSoftwareVersion;
        public final List<StChannel> services = new ArrayList<StChannel>();
    }

    public static final List<Tp> catalogue = new ArrayList<Tp>();
    /** The service each play mode (0 primary, 1 secondary) is playing, null when stopped. */
    public static final StChannel[] playing = new StChannel[2];
    public static final boolean[] paused = new boolean[2];
    public static int volume = 50;
    public static int audioMute;
    public static int audioMode;
    public static final int[] videoMute = new int[2];
    public static final int[][] videoWindow = new int[2][];
    public static int[] tunerCount = {2, 2};
    public static long boxId = 0x12345678L;
    public static long boxSn = 1001L;
    public static long hardwareVersion = 0x0100L;
    public static long softwareVersion = 0x0203L;
    public static String ledText;
    /** Natives called, in order, with their main arguments ("start 0 [sid=..]"). */
    public static final List<String> calls = new ArrayList<String>();

    private Box() {
    }

    public static Tp addTp(int freqKHz, int symbKHz, int modulation, int tsId, int orgNetId) {
        Tp tp = new Tp();
        tp.param.frequencyKHz = freqKHz;
        tp.param.symbolRateKHz = symbKHz;
        tp.param.modulation = modulation;
        tp.param.nPATVersion = 1;
        tp.param.nSDTVersion = 1;
        tp.param.nCATVersion = 1;
        tp.param.nNITVersion = 1;
        tp.tsId = tsId;
        tp.orgNetId = orgNetId;
        catalogue.add(tp);
        return tp;
    }

    /** A TV (type 1) or radio (type 2) service with one video and one audio stream. */
    public static StChannel addService(Tp tp, int serviceId, String name, int type, int logicNumber) {
        StChannel ch = new StChannel();
        ch.serviceIdent = new StServiceIdent(serviceId, tp.tsId, tp.orgNetId);
        ch.serviceName = name;
        ch.providerName = "Box";
        ch.serviceType = type;
        ch.logicNumber = logicNumber;
        ch.videoTrack = new StVideoTrack();
        if (type == 1) {
            ch.videoTrack.streamPid = 0x100 + serviceId;
            ch.videoTrack.pesType = 2;
            ch.videoTrack.ftaFlag = true;
        }
        StAudioTrack audio = new StAudioTrack();
        audio.streamPid = 0x200 + serviceId;
        audio.pesType = 3;
        audio.ftaFlag = true;
        ch.audioTrack = new StAudioTrack[] { audio };
        ch.pcrPid = 0x100 + serviceId;
        ch.pmtPid = 0x30 + serviceId;
        ch.ftaFlag = true;
        tp.services.add(ch);
        return ch;
    }

    public static Tp findTp(int freqKHz) {
        for (Tp tp : catalogue) {
            if (tp.param.frequencyKHz == freqKHz) {
                return tp;
            }
        }
        return null;
    }

    /**
     * Switches the box on: its clock shows the host's time (Robolectric's clock, which the SDK's
     * System.currentTimeMillis reads, starts at 1970 while new Date() reads the host's), and the
     * box firmware's providers are registered under their authorities.
     */
    public static void powerOn() {
        reset();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        installProviders();
    }

    /** Registers the box firmware's providers under their authorities. */
    public static void installProviders() {
        Robolectric.setupContentProvider(ProgramProvider.class, "android.ccdt.dvb.provider.ProgramProvider");
        Robolectric.setupContentProvider(EpgProvider.class, "android.ccdt.dvb.provider.EpgProvider");
        Robolectric.setupContentProvider(ReserveProvider.class, "android.ccdt.dvb.provider.ReserveProvider");
        Robolectric.setupContentProvider(DvbSystemProvider.class, "android.ccdt.dvb.provider.DvbSystemProvider");
        Robolectric.setupContentProvider(UsersDataProvider.class, "android.ccdt.dvb.provider.UsersDataProvider");
        Robolectric.setupContentProvider(NotificationProvider.class, "android.ccdt.dvb.provider.NotificationProvider");
    }

    /** A parcel as the box sends it: the payload size, then the payload, rewound. */
    public static Parcel event(Parcel payload) {
        Parcel p = Parcel.obtain();
        int size = payload == null ? 0 : payload.dataSize();
        p.writeInt(size);
        if (payload != null) {
            p.appendFrom(payload, 0, size);
            payload.recycle();
        }
        p.setDataPosition(0);
        return p;
    }

    public static Parcel ints(int... values) {
        Parcel p = Parcel.obtain();
        for (int v : values) {
            p.writeInt(v);
        }
        return p;
    }

    /** Calls a private static CallBackFunc of the SDK from the box's event thread (the main looper). */
    public static void fire(final Class<?> jni, final ClassParameter<?>... args) {
        post(new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callStaticMethod(jni, "CallBackFunc", args);
            }
        });
    }

    /**
     * The stream's time (TDT) reaches the box: JniSystemConfig's time event with today's MJD and
     * the UTC time in BCD, taken from the host's clock.
     */
    public static void streamTime() {
        streamTime(0);
    }

    /** The stream's time offsetMs away from the host's. */
    public static void streamTime(long offsetMs) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(System.currentTimeMillis() + offsetMs);
        int mjd = (int) (utc.getTimeInMillis() / 86400000L) + 40587;
        int bcd = (bcd(utc.get(Calendar.HOUR_OF_DAY)) << 16) | (bcd(utc.get(Calendar.MINUTE)) << 8)
                | bcd(utc.get(Calendar.SECOND));
        fire(JniSystemConfig.class, ClassParameter.from(int.class, JniSystemConfig.SystemConfigType.SysCtrlEvent_TimeAdjust),
                ClassParameter.from(Parcel.class, event(ints(mjd, bcd))));
    }

    /**
     * The box harvests an EIT event of ch: present (eventType 0), following (1) or scheduled (2),
     * written where the firmware's EPG provider keeps it (its Pf or Epg path).
     */
    public static void eit(ContentResolver resolver, StChannel ch, int eventType, int eventId, String name,
            long startMs, int minutes) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(startMs);
        ContentValues v = new ContentValues();
        v.put("ServiceId", ch.serviceIdent.serviceId);
        v.put("TsId", ch.serviceIdent.transportStreamId);
        v.put("OrgNetId", ch.serviceIdent.originalNetworkId);
        v.put("EventId", eventId);
        v.put("EventName", name);
        v.put("EventType", eventType);
        v.put("StartMjd", (int) (startMs / 86400000L) + 40587);
        v.put("StartUtc", (bcd(utc.get(Calendar.HOUR_OF_DAY)) << 16) | (bcd(utc.get(Calendar.MINUTE)) << 8)
                | bcd(utc.get(Calendar.SECOND)));
        v.put("DurationUtc", (bcd(minutes / 60) << 16) | (bcd(minutes % 60) << 8));
        v.put("ParentRating", 0);
        resolver.insert(eventType < 2 ? Epg.URI.PF : Epg.URI.EPG, v);
    }

    /** The stream's local time offset (minutes east of UTC) reaches the box: JniSystemConfig's time-zone event. */
    public static void streamTimeZone(int minutes) {
        fire(JniSystemConfig.class, ClassParameter.from(int.class, JniSystemConfig.SystemConfigType.SysCtrlEvent_TimeZoneAdjust),
                ClassParameter.from(Parcel.class, event(ints(minutes))));
    }

    private static int bcd(int v) {
        return ((v / 10) << 4) | (v % 10);
    }

    /** A play event of the box without data (stream lost 3, stream back 4, ...) to play mode. */
    public static void playEvent(int mode, int event) {
        fire(JniLivePlay.class, ClassParameter.from(int.class, mode), ClassParameter.from(int.class, event),
                ClassParameter.from(Parcel.class, event(null)));
    }

    /** The services on tp changed while the main player is on it: play event 11 with the transponder. */
    public static void tpServicesChanged(Tp tp) {
        Parcel p = Parcel.obtain();
        tp.param.writeToParcel(p, 0);
        fire(JniLivePlay.class, ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 11),
                ClassParameter.from(Parcel.class, event(p)));
    }

    /** Runs r on the box's event thread, which is the main looper here. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Back to a box just switched on: empty catalogue, nothing playing, default settings. */
    public static void reset() {
        catalogue.clear();
        playing[0] = playing[1] = null;
        paused[0] = paused[1] = false;
        volume = 50;
        audioMute = 0;
        audioMode = 0;
        videoMute[0] = videoMute[1] = 0;
        videoWindow[0] = videoWindow[1] = null;
        tunerCount = new int[] {2, 2};
        ledText = null;
        calls.clear();
        ShadowJniResourceManager.reset();
    }

    private static final List<Object> FORGOTTEN = new ArrayList<Object>();

    /**
     * The SDK keeps its services in static singletons, which outlive one test in Robolectric's
     * sandbox; this forgets them (instances and maps) so that each run starts on a new box. The
     * forgotten ones stay reachable: a garbage-collected SvcLivePlay's finalize would stop the
     * player of a later test.
     */
    public static void forgetSdkState(String... classNames) {
        for (String name : classNames) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field f : cls.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) || f.getType().isPrimitive()) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object v = f.get(null);
                    FORGOTTEN.add(v instanceof Map ? new ArrayList<Object>(((Map<?, ?>) v).values())
                            : v instanceof Collection ? new ArrayList<Object>((Collection<?>) v) : v);
                    if (v instanceof Map) {
                        ((Map<?, ?>) v).clear();
                    } else if (v instanceof Collection && !Modifier.isFinal(mod)) {
                        ((Collection<?>) v).clear();
                    } else if (!Modifier.isFinal(mod) && f.getType() != Object.class && f.getType().isAssignableFrom(cls)) {
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }
}
