package android.ccdt.pvr;

import android.ccdt.utils.DvbLog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the per-minute thumbnails that PvrRecord writes under <pvrPath>/thumbnails.
 */
public final class PvrThumbnail {
    private static final DvbLog sLog = new DvbLog(PvrThumbnail.class);

    private static PvrThumbnail sInstance = null;

    public static synchronized PvrThumbnail getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        sInstance = new PvrThumbnail();

        return sInstance;
    }

    private PvrThumbnail() {
        sLog.LOGD("PvrThumbnail(), enter!");
    }

    /**
     * Gets the thumbnail of a pvr recording for the minute that contains the
     * given time offset.
     *
     * @param pvrPath absolute path of the pvr recording root directory
     * @param second  time offset in the recording, in seconds
     * @return the thumbnail, or null if the parameters are invalid or the
     * thumbnail file is missing or cannot be read
     */
    public Bitmap getThumbnail(String pvrPath, int second) {
        Bitmap bitmap = null;

        // The path must be absolute and the offset non-negative, otherwise null is returned.
        if (pvrPath == null || pvrPath.length() <= 0 || !pvrPath.startsWith("/")
                || second < 0) {
            sLog.LOGE("getThumbnail(), invalid param! fileName=" + pvrPath
                    + ", second=" + second);
            return bitmap;
        }

        // One thumbnail per minute, so second 125 maps to thumbnail-2.png.
        long fileIndex = (second / 60);

        String filePath = pvrPath + "/thumbnails/thumbnail-" + fileIndex + ".png";
        sLog.LOGD("getThumbnail(), filePath=" + filePath);

        try {
            File file = new File(filePath);
            // A missing file yields null without error. An undecodable file also leaves bitmap
            // null.
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            sLog.LOGE("getThumbnail(), get thumbnail failed! pvrPath=" + pvrPath
                    + ", second=" + second);
            e.printStackTrace();
        }

        return bitmap;
    }
}
