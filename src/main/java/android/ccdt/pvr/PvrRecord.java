/*
 * Wraps one native PVR recording device per device id. Callers get an instance from the static
 * registry, open it with a recording parameter, then start, stop and close it, while native events
 * come back through a listener. Native callbacks are posted to a Handler and handled under the
 * instance lock: async results go to an OnEventListener, and failure or limit events stop and
 * close the recording. While recording, the same Handler takes a frame from the recording's
 * data.mpg about once a minute and saves it as thumbnails/thumbnail-N.png, which PvrThumbnail
 * reads back by minute. Calls must go open, start, stop, close, and each step checks mbOpen and
 * mbStart.
 */
package android.ccdt.pvr;

import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.pvr.data.PvrEvent;
import android.ccdt.pvr.data.PvrListEntry;
import android.ccdt.pvr.data.PvrRecordParam;
import android.ccdt.pvr.jni.JniPvrRecord;
import android.ccdt.utils.DvbLog;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class PvrRecord {
    private static final DvbLog sLog = new DvbLog(PvrRecord.class);

    /**
     * Registry of instances keyed by device id, guarded by the class lock of the static
     * synchronized methods. At most MAX_INSTANCE_COUNT keys are stored, whether their instances
     * are open or not.
     */
    private static final Map<Integer, PvrRecord> sInstances = new HashMap<Integer, PvrRecord>();

    /**
     * Values used as Message.what on mHandler to pick the branch in handleMessage.
     */
    private static final class MsgId {
        public static final int JniPvrRecordEvent = 0x01;
        public static final int SnapshotThumbnail = 0x02;
    };

    /**
     * Delays in milliseconds as passed to sendMessageDelayed. The first thumbnail is taken 10 s
     * after start, and each later one 60 s after the previous attempt.
     */
    private static final class MsgDelay {
        public static final int JniPvrRecordEvent = 0;
        public static final int FirstThumbNail = 10000;
        public static final int OtherThumbNail = 60000;
    };

    private static final int MAX_INSTANCE_COUNT = 10;

    private final int mDevId;
    private boolean mbOpen = false;
    private boolean mbStart = false;
    private OnEventListener mListener = null;
    /**
     * Index of the next thumbnail file, also used as the minute count when computing the snapshot
     * position. open resets it to 0.
     */
    private int mThumbNailCount = 0;

    /**
     * Set by open and cleared by close or a failed open. The getters return null or -1 while it is
     * null.
     */
    private PvrRecordParam mOpenParam = null;

    /**
     * The no-arg Handler binds to the Looper of the thread that constructs this instance, so
     * native events and snapshots run on that thread one at a time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Takes the same lock as open, close, start and stop, so a message never runs in the
            // middle of one of those calls.
            synchronized (PvrRecord.this) {
                sLog.LOGD("handleMessage(), enter! devId=" + mDevId + ", msg=" + msg);
                // Messages still queued after close are dropped here, since the recording path
                // they would act on has been cleared.
                if (!mbOpen) {
                    sLog.LOGE("handleMessage(), already closed! devId=" + mDevId
                            + ", msg=" + msg);
                    return;
                }
                switch (msg.what) {
                    case MsgId.JniPvrRecordEvent: {
                        int msgId = msg.arg1;
                        Parcel args = (Parcel) msg.obj;
                        msgProc_JniPvrRecordEvent(msgId, args);
                        break;
                    }

                    case MsgId.SnapshotThumbnail: {
                        msgProc_SnapshotThumbnail();
                        // Calling removeMessages before re-posting keeps at most one snapshot
                        // pending, so one posted by start cannot double up with this one.
                        mHandler.removeMessages(MsgId.SnapshotThumbnail);
                        mHandler.sendEmptyMessageDelayed(MsgId.SnapshotThumbnail, MsgDelay.OtherThumbNail);
                        break;
                    }
                    default:
                        sLog.LOGE("handleMessage(), unexpect message! msg=" + msg);
                        break;
                }
            }
        }
    };

    private final JniPvrRecord.OnRecordEventListener JniPvrRecordListener =
            new JniPvrRecord.OnRecordEventListener() {

                @Override
                public void onRecordEventOccured(int msgId, Parcel args) {
                    // May be called from native code on another thread. The event id goes in arg1
                    // and its Parcel payload in obj, so all processing moves onto the handler
                    // thread.
                    Message msg = mHandler.obtainMessage(MsgId.JniPvrRecordEvent, msgId, -1, args);
                    mHandler.sendMessageDelayed(msg, MsgDelay.JniPvrRecordEvent);
                }
            };

    private PvrRecord(int devId) {
        sLog.LOGD("PvrRecord(), enter! devId=" + devId);

        mDevId = devId;
    }

    /**
     * Returns the cached instance for devId, creating it on first request. Returns null when
     * MAX_INSTANCE_COUNT other ids are already stored. Example: with ids 0 to 9 stored,
     * getInstance(3) returns the cached one and getInstance(10) returns null.
     */
    public static synchronized PvrRecord getInstance(int devId) {
        PvrRecord rec = sInstances.get(devId);
        if (rec == null) {
            int existCnt = sInstances.size();
            if (existCnt >= MAX_INSTANCE_COUNT) {
                // here is an error
                sLog.LOGE("getInstance(), too many instance exist! count="
                        + existCnt + ", existDevId="
                        + sInstances.keySet().toArray(new Integer[existCnt]));
                return null;
            }

            rec = new PvrRecord(devId);
            if (rec != null) {
                sInstances.put(devId, rec);
            }

            sLog.LOGD("getInstance(), rec" + rec
                    + ", existDevId="
                    + sInstances.keySet().toArray(new Integer[existCnt]));
        }

        return rec;
    }

    /**
     * Returns null if the stored instance for devId is recording. Otherwise a new instance is
     * built and put under devId, replacing any stored one, so the caller gets a fresh, unopened
     * object.
     */
    public static synchronized PvrRecord getFreeInstance(int devId) {
        PvrRecord rec = sInstances.get(devId);

        if (rec != null && rec.mbStart) {
            // busy
            rec = null;
        } else {
            int existCnt = sInstances.size();
            if (existCnt >= MAX_INSTANCE_COUNT) {
                // here is an error
                sLog.LOGE("getInstance(), too many instance exist! count="
                        + existCnt + ", existDevId="
                        + sInstances.keySet().toArray(new Integer[existCnt]));
                return null;
            }
            rec = new PvrRecord(devId);
            if (rec != null) {
                sInstances.put(devId, rec);
            }

            sLog.LOGD("getInstance(), rec" + rec
                    + ", existDevId="
                    + sInstances.keySet().toArray(new Integer[existCnt]));
        }

        return rec;
    }

    /**
     * Linear search over open instances for the one whose open parameter filename equals pvrPath.
     * Returns null when none match.
     */
    public static synchronized PvrRecord getInstanceByPath(String pvrPath) {
        for (Map.Entry<Integer, PvrRecord> entry : sInstances.entrySet()) {
            final PvrRecord obj = entry.getValue();
            if (!obj.mbOpen) {
                continue;
            }

            sLog.LOGD("obj.mOpenParam.filename:" + obj.mOpenParam.filename);
            if (obj.mOpenParam != null && obj.mOpenParam.filename.equals(pvrPath)) {
                return obj;
            }
        }

        sLog.LOGE("getInstanceByPath(), invalid path! pvrPath=" + pvrPath);

        return null;
    }

    /**
     * Dispatches a native event. Plain results are passed to onAsyncRequestResult. Failure, file
     * system, disk full, limit and tuner-grab events notify the listener first and only then stop
     * and close, because close clears mListener.
     */
    private void msgProc_JniPvrRecordEvent(int msgId, Parcel args) {
        Integer intParam = null;

        sLog.LOGD("msgProc_JniPvrRecordEvent(), enter! devId=" + mDevId
                + ", msgId=" + msgId
                + ", msg=" + PvrEvent.getEventName(msgId)
                + ", args=" + args
                + ", args.size=" + (args != null ? args.dataSize() : 0));

        switch (msgId) {

            case PvrEvent.OpenOk:
            case PvrEvent.CloseOk:
            case PvrEvent.CloseFailed:
            case PvrEvent.StartOk:
            case PvrEvent.StopOk:
            case PvrEvent.StopFailed:
                if (mListener != null) {
                    mListener.onAsyncRequestResult(mDevId, msgId, null);
                }
                break;

            case PvrEvent.OpenFailed:
                // open failed
                sLog.LOGE("msgProc_JniPvrRecordEvent(), open failed! devId=" + mDevId);
                if (mListener != null) {
                    mListener.onAsyncRequestResult(mDevId, msgId, null);
                }
                // stop and close are guarded by the flags because each of them logs and returns -1
                // when the state does not match.
                if (mbStart) {
                    stop();
                }
                if (mbOpen) {
                    close();
                }
                break;

            case PvrEvent.StartFailed:
                // start failed
                sLog.LOGE("msgProc_JniPvrRecordEvent(), start failed! devId=" + mDevId);
                if (mListener != null) {
                    mListener.onAsyncRequestResult(mDevId, msgId, null);
                }
                if (mbStart) {
                    stop();
                }
                if (mbOpen) {
                    close();
                }
                break;

            case PvrEvent.ConfigOk:
            case PvrEvent.ConfigFailed:
                // these events carry an int parameter
                if ((args != null) && (args.dataAvail() >= 4)) {
                    intParam = args.readInt();
                } else {
                    sLog.LOGE("msgProc_JniPvrRecordEvent(), invalid param. args=" + args);
                    break;
                }

                if (mListener != null) {
                    mListener.onAsyncRequestResult(mDevId, msgId, intParam);
                }
                break;

            case PvrEvent.FsInvalid:
                // file system error
                sLog.LOGD("msgProc_JniPvrRecordEvent(), file system invalid! devId=" + mDevId);
                if (mListener != null) {
                    mListener.onRecFsInvalid(mDevId);
                }
                if (mbStart) {
                    stop();
                }
                if (mbOpen) {
                    close();
                }
                break;

            // Losing and regaining tuner lock only notifies the listener; the recording stays open
            // and running.
            case PvrEvent.Rec_TunerUnlock:
                // tuner lock failed
                sLog.LOGE("msgProc_JniPvrRecordEvent(), tuner unlock! devId=" + mDevId);
                if (mListener != null) {
                    mListener.onTunerLockFailed(mDevId);
                }
                break;

            case PvrEvent.Rec_TunerLocked:
                if (mListener != null) {
                    mListener.onTunerLockResume(mDevId);
                }
                break;

            case PvrEvent.Rec_DiskFull:
                sLog.LOGE("msgProc_JniPvrRecordEvent(), disk full! devId=" + mDevId);
                if (mListener != null) {
                    mListener.onRecDiskFull(mDevId);
                }
                if (mbStart) {
                    stop();
                }
                if (mbOpen) {
                    close();
                }
                break;

            case PvrEvent.Rec_ReachTimeLimit:
                // when the time limit reached!
                sLog.LOGD("msgProc_JniPvrRecordEvent(), reach time limit! devId=" + mDevId);
                if (mListener != null) {
                    mListener.onRecReachTimeLimit(mDevId);
                }
                if (mbStart) {
                    stop();
                }
                if (mbOpen) {
                    close();
                }
                break;

            case PvrEvent.Rec_ReachSizeLimit:
                // when the size limit reached
                sLog.LOGD("msgProc_JniPvrRecordEvent(), reach size limit! devId=" + mDevId);
                if (mListener != null) {
                    mListener.onRecReachSizeLimit(mDevId);
                }
                if (mbStart) {
                    stop();
                }
                if (mbOpen) {
                    close();
                }
                break;

            case PvrEvent.Rec_TunerGrabbed:
                sLog.LOGD("msgProc_JniPvrRecordEvent(), on tuner grabbed! devId=" + mDevId);
                if (mListener != null) {
                    mListener.onRecTunerGrabbed(mDevId);
                }
                if (mbStart) {
                    stop();
                }
                if (mbOpen) {
                    close();
                }
                break;

            default:
                sLog.LOGE("msgProc_JniPvrRecordEvent(), unexpect event! msgId=" + msgId);
                // unexpect message!
                break;
        }
    }

    /**
     * Runs on the handler thread while recording. Position trace: for mThumbNailCount 0 it is
     * 0*60000+10000-3000 = 7000 ms, and for count 2 it is 120000+10000-3000 = 127000 ms.
     */
    private void msgProc_SnapshotThumbnail() {
        String tsFilePath = mOpenParam.filename + "/data.mpg";
        // position in milliseconds, taken 3 seconds before the scheduled thumbnail time
        int snapshotPosi = (MsgDelay.OtherThumbNail * mThumbNailCount
                            + MsgDelay.FirstThumbNail - 3000);

        sLog.LOGD("msgProc_SnapshotThumbnail(), enter! tsFilePath=" + tsFilePath
                + ", snapshotPosi=" + snapshotPosi);

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(tsFilePath);
            // getFrameAtTime takes microseconds, so the millisecond position is multiplied by 1000
            // as a long. An int product would pass Integer.MAX_VALUE from 2147484 ms, about 36
            // minutes, onward.
            bitmap = retriever.getFrameAtTime(snapshotPosi * 1000L);
            if (bitmap != null) {
                sLog.LOGD("msgProc_SnapshotThumbnail(), snapshot ok. tsFilePath="
                        + tsFilePath + ", snapshotPosi=" + snapshotPosi);
            } else {
                sLog.LOGE("msgProc_SnapshotThumbnail(), snapshot failed! tsFilePath="
                        + tsFilePath + ", snapshotPosi=" + snapshotPosi);
                // Returning before the increment leaves mThumbNailCount unchanged, so the next
                // attempt 60 s later retries the same index and the same position.
                return;
            }
        } catch (Exception e) {
            sLog.LOGE("msgProc_SnapshotThumbnail(), snapshot failed! tsPath="
                    + tsFilePath);
            e.printStackTrace();
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
            return;
        } finally {
            try {
                // The retriever is released on every path. If release throws, the frame is
                // discarded and nothing is written.
                retriever.release();
            } catch (Exception e) {
                sLog.LOGE("msgProc_SnapshotThumbnail(), release retriever failed!");
                e.printStackTrace();
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return;
            }
        }

        // The index is read before incrementing, so the first saved file is thumbnail-0.png, which
        // PvrThumbnail returns for seconds 0 to 59.
        String thumbnailFilePath = mOpenParam.filename + "/thumbnails/thumbnail-"
                + mThumbNailCount + ".png";
        ++mThumbNailCount;

        FileOutputStream fos = null;
        try {
            File file = new File(thumbnailFilePath);
            file.createNewFile();
            fos = new FileOutputStream(file);
            // The PNG is encoded into memory and written in one call. The bitmap is recycled right
            // after encoding, since only the bytes are needed from then on.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            bitmap.recycle();
            fos.write(bos.toByteArray());
            fos.close();
        } catch (Exception e) {
            sLog.LOGE("msgProc_SnapshotThumbnail(), save thumbnail to file failed! filename="
                    + thumbnailFilePath);
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    sLog.LOGE("msgProc_SnapshotThumbnail(), close file output stream failed");
                    e1.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Returns null once closed, because close clears mOpenParam.
     */
    public final String getPvrRecPath() {
        return mOpenParam != null ? mOpenParam.filename : null;
    }

    public final StServiceIdent getPvrRecServiceIdent() {
        return mOpenParam != null && mOpenParam.servInfo != null ? mOpenParam.servInfo.servIdent : null;
    }

    /**
     * Returns -1 when not open or when the open parameter carries no service info.
     */
    public final int getPvrRecServiceKey() {
        return mOpenParam != null && mOpenParam.servInfo != null ? mOpenParam.servInfo.servKey : -1;
    }

    public final int getDevId() {
        return mDevId;
    }

    public static synchronized List<PvrListEntry> getRecList() {
        return getRecList(false);
    }

    /**
     * Returns null when the native call gives no Parcel, otherwise a list that may be empty. The
     * Parcel holds an int count followed by that many entries, each consumed in order by the
     * PvrListEntry constructor. The Parcel is recycled afterwards.
     */
    public static synchronized List<PvrListEntry> getRecList(boolean needTmRec) {
        sLog.LOGD("getRecList(), enter!");

        List<PvrListEntry> retRecList = null;
        Parcel recordList = JniPvrRecord.getRecList(needTmRec);
        if (recordList == null) {
            sLog.LOGE("getRecList(), get record list failed! ");
            return retRecList;
        }

        retRecList = new LinkedList<PvrListEntry>();
        // Rewinds so that reading starts at the first byte, whatever position the Parcel was left
        // at.
        recordList.setDataPosition(0);

        int listCnt = recordList.readInt();
        sLog.LOGD("getRecList(), get record list ok. listCnt=" + listCnt);
        for (int idx = 0; idx < listCnt; ++idx) {
            PvrListEntry entry = new PvrListEntry(recordList);
            sLog.LOGD("getRecList(), index=" + idx
                    + ", devId=" + entry.recDevId
                    + ", path=" + entry.path
                    + ", serviceId=" + entry.servInfo.servIdent.serviceId
                    + ", serviceName=" + entry.servInfo.servName
                    + ", videoPid=" + entry.servInfo.esInfo.videoPid
                    + ", audioPid=" + entry.servInfo.esInfo.audioPid
                    + ", pcrPid=" + entry.servInfo.esInfo.pcrPid
                    + ", sizeInSecond=" + entry.servInfo.sizeInSecond);
            retRecList.add(entry);
        }
        recordList.recycle();

        return retRecList;
    }

    /**
     * Returns 0 on success, or -1 for a null param, an instance that is already open, or a native
     * failure. The listener may be null, in which case events are only logged.
     */
    public synchronized int open(PvrRecordParam param, OnEventListener listener) {
        sLog.LOGD("open(), enter! devId=" + mDevId
                + ", param=" + param
                + ", listener=" + listener);
        int ret = 0;
        if (param == null) {
            sLog.LOGE("open(), invalid param! param=" + param
                    + ", listener=" + listener);
            return -1;
        }

        // check state
        if (mbOpen) {
            sLog.LOGE("open(), already opened! devId=" + mDevId);
            return -1;
        }

        // Stored before the native call because the thumbnail setup below reads mOpenParam. Both
        // are reset to null if the native open fails.
        mListener = listener;
        mOpenParam = param;

        // The parameter is marshalled into a temporary Parcel for the native layer and recycled as
        // soon as the call returns.
        Parcel openParam = Parcel.obtain();
        param.writeToParcel(openParam, 0);

        ret = JniPvrRecord.open(mDevId, openParam, JniPvrRecordListener);
        openParam.recycle();
        if (ret != 0) {
            sLog.LOGE("open(), open failed! ret=" + ret + ", devId=" + mDevId);
            mListener = null;
            mOpenParam = null;
            mbOpen = false;
            return -1;
        }

        // create 'thumbnails' directory under the folder, or clear the existing one
        String thumbnailDirPath = mOpenParam.filename + "/thumbnails";
        File fdir = new File(thumbnailDirPath);
        if (!fdir.exists()) {
            fdir.mkdirs();
        } else if (!fdir.isDirectory()) {
            fdir.delete();
            fdir.mkdirs();
        } else {
            // Only direct entries are deleted; File.delete does not remove a subdirectory that
            // still has contents.
            String[] filenames = fdir.list();
            if (filenames != null && filenames.length > 0) {
                for (String filename : filenames) {
                    if (filename == "." || filename == "..") {
                        continue;
                    }
                    File file = new File(fdir, filename);
                    file.delete();
                }
            }
        }

        mThumbNailCount = 0;
        // mbOpen is set last. handleMessage waits on this lock and then sees it as true, so events
        // raised during open are handled only once open has returned.
        mbOpen = true;
        return 0;
    }

    public OnEventListener getListener() {
        return mListener;
    }

    /**
     * Stops first if recording, then closes natively. Returns -1 only when not open and 0
     * otherwise; native errors are just logged. Clearing mListener means no later event reaches
     * the old listener.
     */
    public synchronized int close() {
        sLog.LOGD("close(), enter! devId=" + mDevId);
        int ret = 0;
        if (!mbOpen) {
            sLog.LOGE("close(), not opened! devId=" + mDevId);
            return -1;
        }

        if (mbStart) {
            sLog.LOGD("close(), stop before close. devId=" + mDevId);
            ret = stop();
            if (ret != 0) {
                sLog.LOGE("close(), stop failed! ret=" + ret + ", devId=" + mDevId);
            }
        }

        ret = JniPvrRecord.close(mDevId);

        if (ret != 0) {
            sLog.LOGE("close(), close failed! ret=" + ret + ", devId=" + mDevId);
        }

        mListener = null;
        mOpenParam = null;
        mbOpen = false;

        return 0;
    }

    /**
     * Returns 0 on success; -1 when not open or already recording; otherwise the native error
     * code. On success the first thumbnail is scheduled 10 s later.
     */
    public synchronized int start() {
        int ret = -1;

        sLog.LOGD("start(), enter! devId=" + mDevId);

        if (!mbOpen) {
            sLog.LOGE("start(), not opened! devId=" + mDevId);
        } else if (mbStart) {
            sLog.LOGE("start(), already start! devId=" + mDevId);
        } else {
            ret = JniPvrRecord.start(mDevId);
            if (ret != 0) {
                sLog.LOGE("start(), start failed! ret=" + ret + ", devId=" + mDevId);
            } else {
                mbStart = true;
                ret = 0;
                mHandler.removeMessages(MsgId.SnapshotThumbnail);
                mHandler.sendEmptyMessageDelayed(MsgId.SnapshotThumbnail, MsgDelay.FirstThumbNail);
            }
        }

        return ret;
    }

    public synchronized int stop() {
        int ret = -1;

        sLog.LOGD("stop(), enter! devId=" + mDevId);

        if (!mbOpen) {
            sLog.LOGE("stop(), not opened! devId=" + mDevId);
        } else if (!mbStart) {
            sLog.LOGE("stop(), not start! devId=" + mDevId);
        } else {
            // The flag and any pending snapshot are cleared before the native call. So even when
            // the native stop fails, the instance counts as stopped and a later close skips stop.
            mbStart = false;
            mHandler.removeMessages(MsgId.SnapshotThumbnail);
            ret = JniPvrRecord.stop(mDevId);
            if (ret != 0) {
                sLog.LOGE("stop(), stop failed! ret=" + ret + ", devId=" + mDevId);
            } else {
                ret = 0;
            }
        }

        return ret;
    }

    /**
     * Returns the native position while recording, or -1 when not open or not started.
     */
    public synchronized int getPosition() {
        int ret = -1;

        sLog.LOGD("getPosition(), enter! devId=" + mDevId);

        if (!mbOpen) {
            sLog.LOGE("getPosition(), not opened! devId=" + mDevId);
        } else if (!mbStart) {
            sLog.LOGE("getPosition(), not start! devId=" + mDevId);
        } else {
            ret = JniPvrRecord.getPosition(mDevId);
            sLog.LOGE("getPosition(), pos:" + ret + ", devId=" + mDevId);
        }

        return ret;
    }

    /**
     * Works whenever the instance is open, recording or not. ConfigOk and ConfigFailed events,
     * handled in msgProc_JniPvrRecordEvent, pass their int payload to onAsyncRequestResult.
     */
    public synchronized int userConfig(int configId) {
        int ret = -1;

        sLog.LOGD("userConfig(), enter! devId=" + mDevId + ", configId=" + configId);

        if (!mbOpen) {
            sLog.LOGE("userConfig(), not opened! devId=" + mDevId);
        } else {
            ret = JniPvrRecord.userConfig(mDevId, configId, null);
            if (ret != 0) {
                sLog.LOGE("userConfig(), user config failed! ret=" + ret + ", devId=" + mDevId
                        + ", configId=" + configId);
            } else {
                ret = 0;
            }
        }

        return ret;
    }

    /**
     * Empty defaults let a subclass override only the callbacks it needs. Every callback runs on
     * the handler thread while the PvrRecord lock is held, and devId tells instances apart when
     * one listener serves several.
     */
    public static abstract class OnEventListener {
        /**
         * param is null for open, close, start and stop results, and is the Integer read from the
         * event for ConfigOk and ConfigFailed.
         */
        public void onAsyncRequestResult(int devId, int msgId, Object param) {
        }

        public void onTunerLockFailed(int devId) {
        }

        public void onTunerLockResume(int devId) {
        }

        public void onRecFsInvalid(int devId) {
        }

        public void onRecDiskFull(int devId) {
        }

        public void onRecReachTimeLimit(int devId) {
        }

        public void onRecReachSizeLimit(int devId) {
        }

        public void onRecTunerGrabbed(int devId) {
        }
    }
}
