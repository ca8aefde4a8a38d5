/*
 * Wraps android.util.Log with filtering at global, per-tag and per-instance level. Each instance
 * normalizes its tag to begin with "android.ccdt" and registers a soft reference to itself in a
 * static map keyed by tag. Each map entry also holds that tag's class level. setClassLogLevel
 * walks the entry to push a level onto live instances, and finalize removes the instance again. A
 * message is written only when its level is at least both the global level and the instance's
 * local level. Every map access is synchronized on the map itself.
 */
package android.ccdt.utils;

import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class DvbLog {

    private static final String msTagPrefix = "android.ccdt";
    /**
     * Read on every LOGx call, so changing it takes effect immediately for all instances.
     */
    private static LogLevel msGlobalLogLevel = LogLevel.LogLevel_Verbose;
    /**
     * Keys are full tags such as "android.ccdt.utils.CursorHelper". setClassLogLevel(String) can
     * add keys that no instance uses yet.
     */
    private static Map<String, ClassLogCtrlInfo> msGlobalObjectRef = new HashMap<String, ClassLogCtrlInfo>();
    private static boolean msGlobalPrefixThreadId = false;
    private String mTag = "";
    /**
     * Starts at Verbose; setLocalLevel and setClassLogLevel are the only writers.
     */
    private LogLevel mLocalLogLevel = LogLevel.LogLevel_Verbose;

    /**
     * Ordered by mValue, higher meaning more severe. None (5) is above Error (4), so a level of
     * None blocks all five LOGx methods.
     */
    public enum LogLevel {

        LogLevel_Verbose(0), // Verbose level
        LogLevel_Debug(1), // Debug level
        LogLevel_Info(2), // Info level
        LogLevel_Warning(3), // Warning level
        LogLevel_Error(4), // error level
        LogLevel_None(5); // suppress all logs

        private final int mValue;

        private LogLevel(int value) {
            mValue = value;
        }

        int getValue() {
            return mValue;
        }
    }

    /**
     * Per-tag entry: mLogLevel is the level last set for the tag, and mObjRefs tracks its live
     * instances.
     */
    private static final class ClassLogCtrlInfo {

        public LogLevel mLogLevel = LogLevel.LogLevel_Verbose;
        public List<SoftReference<DvbLog>> mObjRefs = new LinkedList<SoftReference<DvbLog>>();
    }

    public static final class EscColor {
        // font color:

        public static final String EscFBlack = "\033[01;30m";
        public static final String EscFRed = "\033[01;31m";
        public static final String EscFGreen = "\033[01;32m";
        public static final String EscFYellow = "\033[01;33m";
        public static final String EscFBlue = "\033[01;34m";
        public static final String EscFPurple = "\033[01;35m";
        public static final String EscFDarkGreen = "\033[01;36m";
        public static final String EscFWhite = "\033[01;37m";
        // background color:
        public static final String EscBBlack = "\033[01;40m";
        public static final String EscBRed = "\033[01;41m";
        public static final String EscBGreen = "\033[01;42m";
        public static final String EscBYellow = "\033[01;43m";
        public static final String EscBBlue = "\033[01;44m";
        public static final String EscBPurple = "\033[01;45m";
        public static final String EscBDarkGreen = "\033[01;46m";
        public static final String EscBWhite = "\033[01;47m";
        // Reset color
        public static final String EscReset = "\033[0m";
    }

    // Constructor:
    protected DvbLog(String tagName) {
        // Tag examples: null gives "unknown" with no prefix; ".jni.X" gives "android.ccdt.jni.X";
        // "android.ccdt.utils.LoadLibs" stays as is; "com.a.B" gives "android.ccdt.com.a.B".
        if (tagName == null) {
            mTag = "unknown";
        } else if (tagName.startsWith(".")) {
            mTag = msTagPrefix + tagName;
        } else if (tagName.startsWith(msTagPrefix)) {
            mTag = tagName;
        } else {
            mTag = msTagPrefix + "." + tagName;
        }

        {
            // Only registration happens here. mLocalLogLevel is not read from the entry, so a new
            // instance starts at Verbose even when its tag has a stricter class level.
            ClassLogCtrlInfo ctrlInfo = null;
            synchronized (msGlobalObjectRef) {
                ctrlInfo = msGlobalObjectRef.get(mTag);
                if (ctrlInfo == null) {
                    ctrlInfo = new ClassLogCtrlInfo();
                    msGlobalObjectRef.put(mTag, ctrlInfo);
                }

                ctrlInfo.mObjRefs.add(new SoftReference<DvbLog>(this));
            }
        }
    }

    // Constructor:
    protected DvbLog(String tagName, LogLevel level) {
        this(tagName);
        // setLocalLevel may raise the requested level to the tag's class level.
        this.setLocalLevel(level);
    }

    /**
     * Instantiates a new DvbLog object tagged with the class name.
     *
     * @param clazz
     */
    public DvbLog(Class<?> clazz) {
        // Same normalization as the String constructor, so class names under "android.ccdt" are
        // used unchanged.
        this((clazz != null ? clazz.getName() : null));
    }

    /**
     * Instantiates a new DvbLog object tagged with the class name and with a log level
     *
     * @param clazz
     * @param level
     */
    public DvbLog(Class<?> clazz, LogLevel level) {
        this((clazz != null ? clazz.getName() : null), level);
    }

    /*
     * Finalize, called by java GC
     *
     */
    @Override
    protected void finalize() throws Throwable {
        {
            // Removes this instance and any cleared references. When none remain, the entry is
            // dropped along with the class level stored in it.
            ClassLogCtrlInfo ctrlInfo = null;
            synchronized (msGlobalObjectRef) {
                ctrlInfo = msGlobalObjectRef.get(mTag);
                if (ctrlInfo != null) {
                    Iterator<SoftReference<DvbLog>> iter = ctrlInfo.mObjRefs.iterator();
                    while (iter.hasNext()) {
                        SoftReference<DvbLog> srObj = iter.next();
                        if (srObj == null || srObj.get() == null || srObj.get() == this) {
                            iter.remove();
                        }
                    }

                    if (ctrlInfo.mObjRefs.size() <= 0) {
                        msGlobalObjectRef.remove(mTag);
                    }
                }
            }
        }

        super.finalize();
    }

    /**
     * Check whether the output method is enable or disable
     *
     * @param dstLevel
     * @return boolean
     */
    public boolean isOutputEnable(LogLevel dstLevel) {
        // Same rule as the LOGx methods; a null level gives false.
        return dstLevel != null && msGlobalLogLevel.getValue() <= dstLevel.getValue()
                && mLocalLogLevel.getValue() <= dstLevel.getValue();
    }

    /**
     * static: Set log level of a class and all its object instances.
     *
     * @param className
     * @param level
     */
    public static void setClassLogLevel(String className, LogLevel level) {
        // className is used as the map key exactly, without normalization, so it must be the full
        // tag. The loop assigns the level directly, overriding even a stricter level chosen
        // through setLocalLevel. An entry is created when absent, so the level is kept for later
        // setLocalLevel calls on that tag.
        if (className == null || className.length() <= 0 || level == null) {
            Log.e(DvbLog.class.getSimpleName(), "DvbLog.setClassLogLevel(), invalid param! className="
                    + className + ", level=" + level);
            return;
        }
        Log.i(DvbLog.class.getSimpleName(), DvbLog.class.getSimpleName()
                + ".setClassLogLevel(), set class " + className + "'s level to " + level);

        {
            ClassLogCtrlInfo ctrlInfo = null;
            synchronized (msGlobalObjectRef) {
                ctrlInfo = msGlobalObjectRef.get(className);
                if (ctrlInfo == null) {
                    // Add the object map info
                    ctrlInfo = new ClassLogCtrlInfo();
                    msGlobalObjectRef.put(className, ctrlInfo);
                }

                Iterator<SoftReference<DvbLog>> iter = ctrlInfo.mObjRefs.iterator();
                while (iter.hasNext()) {
                    SoftReference<DvbLog> srObj = iter.next();
                    // Cleared references are pruned while walking.
                    if (srObj == null || srObj.get() == null) {
                        iter.remove();
                        continue;
                    }

                    srObj.get().mLocalLogLevel = level;
                }

                ctrlInfo.mLogLevel = level;
            }
        }
    }

    /**
     * static: Set log level of multiple classes and their object instances.
     *
     * @param classNameArray
     * @param level
     */
    public static void setClassLogLevel(String[] classNameArray, LogLevel level) {
        if (classNameArray == null || classNameArray.length <= 0 || level == null) {
            Log.e(DvbLog.class.getSimpleName(), "DvbLog.setClassLogLevel(), invalid param! classNameArray="
                    + classNameArray + ", level=" + level);
            return;
        }

        // Each name goes through the single-name overload, which logs and skips null or empty
        // entries.
        for (String className : classNameArray) {
            setClassLogLevel(className, level);
        }
    }

    /**
     * static: Set log level of a class and all its object instances.
     *
     * @param clazz
     * @param level
     */
    public static void setClassLogLevel(Class<?> clazz, LogLevel level) {
        if (clazz == null || level == null) {
            Log.e(DvbLog.class.getSimpleName(), "DvbLog.setClassLogLevel(), invalid param! clazz="
                    + clazz + ", level=" + level);
            return;
        }

        // Prefixes names outside "android.ccdt" so they match the tag the constructor built for
        // the same class.
        setClassLogLevel(clazz.getName().startsWith(msTagPrefix) ? clazz.getName()
                : msTagPrefix + "." + clazz.getName(), level);
    }

    /**
     * static: Set log level of multiple classes and their object instances.
     *
     * @param clazzArray
     * @param level
     */
    public static void setClassLogLevel(Class<?>[] clazzArray, LogLevel level) {
        if (clazzArray == null || clazzArray.length <= 0 || level == null) {
            Log.e(DvbLog.class.getSimpleName(), "DvbLog.setClassLogLevel(), invalid param! clazzArray="
                    + clazzArray + ", level=" + level);
            return;
        }

        for (Class<?> clazz : clazzArray) {
            setClassLogLevel(clazz, level);
        }
    }

    /**
     * Returns null for a null or empty name or an unknown key; the name is not normalized.
     */
    public LogLevel getClassLogLevel(String className) {
        if (className == null || className.length() <= 0) {
            Log.e(DvbLog.class.getSimpleName(), "DvbLog.getClassLogLevel(), invalid param! className="
                    + className);
            return null;
        }

        LogLevel retLevel = null;
        {
            ClassLogCtrlInfo ctrlInfo = null;
            synchronized (msGlobalObjectRef) {
                ctrlInfo = msGlobalObjectRef.get(className);
                if (ctrlInfo == null) {
                    Log.e(DvbLog.class.getSimpleName(),
                            "DvbLog.getClassLogLevel(), class not found! className=" + className);
                    return null;
                }

                retLevel = ctrlInfo.mLogLevel;
            }
        }

        return retLevel;
    }

    public LogLevel getClassLogLevel(Class<?> clazz) {
        if (clazz == null) {
            Log.e(DvbLog.class.getSimpleName(), "DvbLog.getClassLogLevel(), invalid param! clazz="
                    + clazz);
            return null;
        }

        return getClassLogLevel(clazz.getName().startsWith(msTagPrefix) ? clazz.getName()
                : msTagPrefix + "." + clazz.getName());
    }

    /**
     * set local log level
     *
     * @param level
     */
    public void setLocalLevel(LogLevel level) {
        // Clamps to the more severe of the request and the tag's class level. With a class level
        // of Warning (3), requesting Debug (1) gives Warning, while requesting Error (4) gives
        // Error. A missing entry is created at Verbose, so the request stands.
        if (level == null) {
            return;
        }

        Log.i(DvbLog.class.getSimpleName(), DvbLog.class.getSimpleName()
                + ".setLocalLevel(), set local level to " + level);

        {
            ClassLogCtrlInfo ctrlInfo = null;
            synchronized (msGlobalObjectRef) {
                ctrlInfo = msGlobalObjectRef.get(mTag);
                if (ctrlInfo == null) {
                    // Add the object map info
                    ctrlInfo = new ClassLogCtrlInfo();
                    msGlobalObjectRef.put(mTag, ctrlInfo);
                }

                if (level.getValue() <= ctrlInfo.mLogLevel.getValue()) {
                    mLocalLogLevel = ctrlInfo.mLogLevel;
                } else {
                    mLocalLogLevel = level;
                }
            }
        }
    }

    public LogLevel getLocalLevel() {
        return mLocalLogLevel;
    }

    /**
     * set global log level, suggest call this function at the start of your program
     *
     * @param level
     */
    public static void setGlobalLevel(LogLevel level) {
        // Every instance reads this on each call, so the change applies at once.
        if (level == null) {
            return;
        }

        Log.i(DvbLog.class.getSimpleName(),
                DvbLog.class.getSimpleName() + ".setGlobalLevel(), set global log level to " + level);

        msGlobalLogLevel = level;
    }

    public static LogLevel getGlobalLevel() {
        return msGlobalLogLevel;
    }

    /**
     * set global level of whether prefix tid to the output log
     *
     * @param enable
     */
    public static void setGlobalPrefixThreadId(boolean enable) {
        Log.i(DvbLog.class.getSimpleName(), DvbLog.class.getSimpleName()
                + ".setGlobalPrefixThreadId(), set global prefix thread id to " + enable);

        msGlobalPrefixThreadId = enable;
    }

    /**
     * Falls back to -1 when no current thread object is available.
     */
    private long getCurrentThreadId() {
        Thread curThread = Thread.currentThread();
        return (curThread != null ? curThread.getId() : -1);
    }

    /**
     * The verbose level output messages, only be used for test cases.
     *
     * @param msg
     */
    public void LOGV(String msg) {
        // With a non-null message, output needs both the global and the local level at Verbose.
        // When thread prefixing is on, the line reads "[id] msg".
        if (msg == null || msGlobalLogLevel.getValue() > LogLevel.LogLevel_Verbose.getValue()
                || mLocalLogLevel.getValue() > LogLevel.LogLevel_Verbose.getValue()) {
            return;
        }

        if (!msGlobalPrefixThreadId) {
            Log.v(mTag, msg);
        } else {
            Log.v(mTag, "[" + Long.toString(getCurrentThreadId()) + "] " + msg);
        }

    }

    /**
     * The debug level output message, only for debug
     *
     * @param msg
     */
    public void LOGD(String msg) {
        // Passes when neither the global nor the local level is above Debug (1); Info or higher
        // drops the message.
        if (msg == null || msGlobalLogLevel.getValue() > LogLevel.LogLevel_Debug.getValue()
                || mLocalLogLevel.getValue() > LogLevel.LogLevel_Debug.getValue()) {
            return;
        }

        if (!msGlobalPrefixThreadId) {
            Log.d(mTag, msg);
        } else {
            Log.d(mTag, "[" + Long.toString(getCurrentThreadId()) + "] " + msg);
        }
    }

    /**
     * The info level output messages. These are useful to print key logs
     *
     * @param msg
     */
    public void LOGI(String msg) {
        // Passes when neither level is above Info (2).
        if (msg == null || msGlobalLogLevel.getValue() > LogLevel.LogLevel_Info.getValue()
                || mLocalLogLevel.getValue() > LogLevel.LogLevel_Info.getValue()) {
            return;
        }

        if (!msGlobalPrefixThreadId) {
            Log.i(mTag, msg);
        } else {
            Log.i(mTag, "[" + Long.toString(getCurrentThreadId()) + "] " + msg);
        }
    }

    /**
     * The warning level output messages. Use it with caution!
     *
     * @param msg
     */
    public void LOGW(String msg) {
        // Prefixes "[warn] ", with the thread id after it when prefixing is on.
        if (msg == null || msGlobalLogLevel.getValue() > LogLevel.LogLevel_Warning.getValue()
                || mLocalLogLevel.getValue() > LogLevel.LogLevel_Warning.getValue()) {
            return;
        }

        if (!msGlobalPrefixThreadId) {
            Log.w(mTag, "[warn] " + msg);
        } else {
            Log.w(mTag, "[warn] [" + Long.toString(getCurrentThreadId()) + "] " + msg);
        }
    }

    /**
     * The error level output messages. Use it carefully!
     *
     * @param msg
     */
    public void LOGE(String msg) {
        // Wraps the text in the red escape and the reset code, so the message shows in red on
        // terminals that honor those escapes and the colour does not bleed into later output.
        if (msg == null || msGlobalLogLevel.getValue() > LogLevel.LogLevel_Error.getValue()
                || mLocalLogLevel.getValue() > LogLevel.LogLevel_Error.getValue()) {
            return;
        }

        if (!msGlobalPrefixThreadId) {
            Log.e(mTag, EscColor.EscFRed + "[error] " + msg + EscColor.EscReset);
        } else {
            Log.e(mTag, EscColor.EscFRed + "[error] [" + Long.toString(getCurrentThreadId()) + "] "
                    + msg
                    + EscColor.EscReset);
        }
    }

}
