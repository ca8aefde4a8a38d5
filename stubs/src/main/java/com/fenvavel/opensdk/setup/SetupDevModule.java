// Stand-in for the camera vendor SDK's setup module (ErmuOpenSDK.getSetupDevModule(), not served
// by any registry). The real SDK sends the Wi-Fi settings over the air to a camera in setup mode
// and finds it; here the cameras in setup mode within reach are the ids a host put in
// with putCamInSetupMode (a camera after its reset button). scanCam looks for one until quit;
// connectCam hands it the Wi-Fi settings, after which it leaves setup mode.
package com.fenvavel.opensdk.setup;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.cms.iermu.cms.WifiType;
import com.fenvavel.opensdk.ErmuOpenSDK;
import com.fenvavel.opensdk.setup.model.CamDevConf;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SetupDevModule {

    /** Results of scanCam and connectCam, on the main thread. */
    public interface OnSetupDevListener {
        void onScanned(String deviceid);

        void onConnected(String deviceid);

        void onFailed(String msg);
    }

    private static final ConcurrentLinkedQueue<String> inSetupMode = new ConcurrentLinkedQueue<>();
    /** The Wi-Fi settings each camera was given (by device id). */
    private static final Map<String, CamDevConf> configured = new ConcurrentHashMap<>();

    private final ErmuOpenSDK sdk;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean sending, scanning;

    public SetupDevModule(ErmuOpenSDK sdk) {
        this.sdk = sdk;
    }

    /** A camera with this id is in setup mode within reach. */
    public static void putCamInSetupMode(String deviceid) {
        inSetupMode.add(deviceid);
    }

    public static CamDevConf getConfiguration(String deviceid) {
        return configured.get(deviceid);
    }

    /** The security of the network with this BSSID from the last Wi-Fi scan (WPA when unknown). */
    public int getWifiType(Context context, String bssid) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wm.getScanResults();
        for (ScanResult r : results == null ? Collections.<ScanResult>emptyList() : results) {
            if (r.BSSID != null && r.BSSID.equalsIgnoreCase(bssid)) {
                String c = r.capabilities == null ? "" : r.capabilities;
                return c.contains("EAP") ? WifiType.EAP : c.contains("WPA") ? WifiType.WPA
                        : c.contains("WEP") ? WifiType.WEP : WifiType.OPEN;
            }
        }
        return WifiType.WPA;
    }

    /** Sends conf over the air and looks for a camera in setup mode until one answers or a quit. */
    public void scanCam(final CamDevConf conf, final OnSetupDevListener listener) {
        if (sdk.getAccessToken() == null) {
            listener.onFailed("no token");
            return;
        }
        sending = true;
        scanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (sending && scanning) {
                    final String id = inSetupMode.peek();
                    if (id != null) {
                        configured.put(id, conf);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (scanning) listener.onScanned(id);
                            }
                        });
                        return;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "scanCam").start();
    }

    /** The camera joins the Wi-Fi it was sent and leaves setup mode. */
    public void connectCam(final String deviceid, final OnSetupDevListener listener) {
        final boolean ok = configured.containsKey(deviceid) && inSetupMode.remove(deviceid);
        sending = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) listener.onConnected(deviceid);
                else listener.onFailed(deviceid);
            }
        });
    }

    public void quitScanWifi() {
        sending = false;
    }

    public void quitScanCam() {
        scanning = false;
    }

    public void quitSetupDev() {
        sending = false;
        scanning = false;
    }
}
