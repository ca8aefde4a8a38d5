/*
 * Holds one process-wide notifier for program and transponder changes, created on the first
 * getInstance call that supplies a Context and reused afterwards. The notification methods only
 * log invalid arguments and otherwise do nothing.
 */
package android.ccdt.dvb.utils;

import android.ccdt.config.Config;
import android.ccdt.utils.DvbLog;
import android.content.Context;

public class ProgramChangedNotify {
    protected static final DvbLog sLog = new DvbLog(ProgramChangedNotify.class);

    private static ProgramChangedNotify msInstance = null;
    private Context mContext = null;

    protected ProgramChangedNotify() {
    }

    public static ProgramChangedNotify getInstance(Context theContext) {
        // On this unlocked fast path, an existing instance is returned, and a non-null Context
        // replaces the stored one, so the latest caller's Context wins.
        if (msInstance != null) {
            if (theContext != null) {
                msInstance.mContext = theContext;
            }
            return msInstance;
        }

        synchronized (ProgramChangedNotify.class) {
            if (msInstance == null) {
                // Before any instance exists, a null Context yields null, so callers must check
                // the result.
                if (theContext == null) {
                    sLog.LOGE("getInstance(), invalid context!");
                    return null;
                }

                String projectName = Config.getInstance().getProjectName();
                sLog.LOGD("getInstance(), ========= create instance of ProgramChangedNotify =========. projectName=" + projectName);
                // Both branches build the same class; the project name only changes what is
                // logged.
                if ("Common".equalsIgnoreCase(projectName)) {
                    msInstance = new ProgramChangedNotify();
                } else {
                    sLog.LOGE("getInstance(), unknown project name!!! just use common.");
                    msInstance = new ProgramChangedNotify();
                }
            }

            if (msInstance != null) {
                if (theContext != null) {
                    msInstance.mContext = theContext;
                }
            }

            return msInstance;
        }
    }

    public enum ChangeStyle {
        Change,
        Add,
        Delete,
        Update,
    }

    public void ProgramChanged(int programKey, ChangeStyle style) {
        // Keys of zero or below and a null style are only logged; the call returns normally either
        // way.
        if ((programKey <= 0) || (style == null)) {
            sLog.LOGE("ProgramChanged(), invalid param! programKey=" + programKey + ", style=" + String.valueOf(style));
        }
    }

    public void TransponderChanged(int transponderKey) {
        if (transponderKey <= 0) {
            sLog.LOGE("TransponderChanged(), invalid param! transponderKey=" + transponderKey);
        }
    }

    public void AllChanged() {
    }
}
