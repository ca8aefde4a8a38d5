/*
 * Java front end to a native mosaic capture engine that plays one channel in a window rectangle or
 * grabs a frame of it as a Bitmap. open, close, playProgram and stopProgram pass straight to
 * native calls and return their result, with 0 meaning success and -1 for rejected input. Channel
 * and rect arguments are flattened into Parcels, rewound to position 0 before the native call, and
 * recycled afterwards. Every member is static and the private constructor prevents instances.
 */
package android.ccdt.mosaic.jni;

import android.ccdt.dvb.data.StChannelWithTp;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.graphics.Bitmap;
import android.os.Parcel;

public final class JniMosaicCapture {
    private static final DvbLog sLog = new DvbLog(JniMosaicCapture.class);

    private JniMosaicCapture() {
    }

    static {
        // Loads the native libraries when the class is first used, so the native methods declared
        // below can link.
        LoadLibs.loadLibrarys();
    }
    
    public static int open() {
        int ret = -1;
        
        sLog.LOGD("open(), open mosaic capture");
        // A nonzero native result is logged and returned unchanged to the caller.
        if (0 != (ret = native_open())) {
            sLog.LOGE("open(), open failed! ret=" + ret);
        }
        
        return ret;
    }

    public static int close() {
        int ret = -1;
        
        sLog.LOGD("close(), close mosaic capture");
        if (0 != (ret = native_close())) {
            sLog.LOGE("close(), close failed! ret=" + ret);
        }
        
        return ret;
    }

    public static int playProgram(StChannelWithTp program, StWindowRect rect) {
        int ret = -1;
        
        // Null or invalid arguments are rejected with -1 before any Parcel is obtained, so nothing
        // needs recycling on this path.
        if ((null == program) || (null == rect) || !program.isValid() || !rect.isValid()) {
            sLog.LOGE("playProgram(), invalid param! program=" + program + ", rect=" + rect);
            return ret;
        }
        
        sLog.LOGD("playProgram(), play program. program=" + program + ", rect=" + rect);
        Parcel programParcel = Parcel.obtain();
        program.writeToParcel(programParcel, 0);
        // Rewinds so the native side reads the channel from the start of what was just written.
        programParcel.setDataPosition(0);
        Parcel rectParcel = Parcel.obtain();
        rect.writeToParcel(rectParcel, 0);
        rectParcel.setDataPosition(0);
        
        if (0 != (ret = native_playProgram(programParcel, rectParcel))) {
            sLog.LOGE("playProgram(), play program failed! ret=" + ret);
        }
        
        // Both Parcels are recycled whatever the native result was, and must not be touched after
        // this.
        programParcel.recycle();
        rectParcel.recycle();
        
        return ret;
    }

    public static int stopProgram() {
        int ret = -1;
        
        sLog.LOGD("stopProgram(), stop program");
        if (0 != (ret = native_stopProgram())) {
            sLog.LOGE("stopProgram(), stop program failed! ret=" + ret);
        }
        
        return ret;
    }

    public static Bitmap snapshotProgram(StChannelWithTp program, StWindowRect rect) {
        Bitmap srcBitmap = null;

        if ((null == program) || (null == rect) || !program.isValid() || !rect.isValid()) {
            sLog.LOGE("snapshotProgram(), invalid param!");
            return srcBitmap;
        }

        sLog.LOGD("snapshotProgram(), snapshot program. program=" + program + ", rect=" + rect);
        Parcel programParcel = Parcel.obtain();
        program.writeToParcel(programParcel, 0);
        programParcel.setDataPosition(0);
        Parcel rectParcel = Parcel.obtain();
        rect.writeToParcel(rectParcel, 0);
        rectParcel.setDataPosition(0);

        // The input Parcels are recycled straight after the native call, because only the returned
        // Parcel is needed from here on.
        Parcel srcBitmapParcel = native_snapshotProgram(programParcel, rectParcel);
        programParcel.recycle();
        rectParcel.recycle();

        // A returned Parcel smaller than 24 bytes gives no Bitmap and null is returned; the Parcel
        // itself is still recycled below.
        if ((null != srcBitmapParcel) && (srcBitmapParcel.dataSize() >= 24)) {
            srcBitmapParcel.setDataPosition(0);
            srcBitmap = Bitmap.CREATOR.createFromParcel(srcBitmapParcel);
        }
        if (null != srcBitmapParcel) {
            srcBitmapParcel.recycle();
        }

        return srcBitmap;
    }
    
    private static native int native_open();

    private static native int native_close();

    private static native int native_playProgram(Parcel programParcel, Parcel rectParcel);

    private static native int native_stopProgram();
    
    private static native Parcel native_snapshotProgram(Parcel programParcel, Parcel rectParcel);
}
