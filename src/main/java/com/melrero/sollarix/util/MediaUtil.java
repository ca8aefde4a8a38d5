package com.melrero.sollarix.util;

import android.media.MediaPlayer;

/**
 * 提示音：WarningDialogUtil 关闭弹框时停止正在响的铃声
 */
public class MediaUtil {
    private static MediaPlayer mRing;

    /**
     * Stops and releases the ring if one is playing; does nothing otherwise.
     */
    public static void stopRing() {
        if (mRing != null) {
            mRing.stop();
            mRing.release();
            mRing = null;
        }
    }
}
