/*
 * Loads the native library "JniNative" at most once; the flag is set even when loading throws, so
 * a failure is logged but never retried. It always returns 0, and synchronized makes concurrent
 * callers wait for the first one.
 */
package android.ccdt.utils;

public final class LoadLibs {

    private static final DvbLog sLog = new DvbLog(LoadLibs.class);
    private static boolean bLibLoaded = false;
    public static final String defaultLibrary = "JniNative";

    private LoadLibs() {

    }

    public static synchronized int loadLibrarys() {
        if (!bLibLoaded) {
            sLog.LOGI("loadLibrarys()@@, request to load library: " + defaultLibrary);

            try {
                System.loadLibrary(defaultLibrary);
            } catch (Throwable e) {
                sLog.LOGI("loadLibrarys() Exception !!");
                e.printStackTrace();
            }
            bLibLoaded = true;
        }
        return 0;
    }
}
