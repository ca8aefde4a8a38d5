// Stand-in for the dooland BP monitor SDK (com.dooland.health.ble): the link to the monitor, and the monitor itself.
// The SDK reports to public methods of the activity it is given (getConnetState, getDeviceInfo, checkCmdOk,
// getBatteryInfo, getPressValue, getResult, getStopOk), called by name on the main thread. A scan finds one monitor,
// whose id is the system property mumu.device.id; a measurement inflates the cuff on each result request and lets it
// down again, then reports the person's pressure and pulse (system properties mumu.sbp, mumu.dbp, mumu.hr).
package com.dooland.health.ble;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProxyBleManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private boolean connected;
    private boolean measuring;
    private boolean inflating;
    private int pressure;
    private int battery = 90;

    public ProxyBleManager(Activity activity) {
        this.activity = activity;
    }

    private void report(String name, Object arg) {
        if (activity == null) return;
        for (Method m : activity.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
                try {
                    m.invoke(activity, arg);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                }
                return;
            }
        }
    }

    private String deviceId() {
        return System.getProperty("mumu.device.id", "0150A4C138000001");
    }

    /** Bluetooth state receivers: the stand-in's link does not depend on them. */
    public void registerReceiver() {
    }

    public void unRegisterReceiver() {
    }

    public void scanLeDevice(boolean enable) {
        handler.removeCallbacksAndMessages(null);
        if (!enable) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connected = true;
                report("getConnetState", 3);
                report("getConnetState", 4);
            }
        }, 300);
    }

    public void stopConnet() {
        handler.removeCallbacksAndMessages(null);
        measuring = false;
        if (connected) {
            connected = false;
            report("getConnetState", 2);
        }
    }

    public void sendDeviceCmd() {
        if (connected) report("getDeviceInfo", new DeviceInfo(deviceId()));
    }

    public void sendBatteryCmd() {
        if (!connected) return;
        BatteryInfo info = new BatteryInfo();
        info.value = battery;
        report("getBatteryInfo", info);
    }

    public void sendUnlockCmd(int key) {
    }

    public boolean isChinaTelecom() {
        return deviceId().startsWith("0280");
    }

    /** Sets the monitor's clock; it then accepts commands. */
    public void sendSystemTimeCmd() {
        if (connected) report("checkCmdOk", true);
    }

    public void sendStartMeasure() {
        if (!connected) return;
        measuring = true;
        inflating = true;
        pressure = 0;
    }

    public void sendStopMeasure() {
        if (!connected) return;
        measuring = false;
        pressure = 0;
        report("getStopOk", true);
    }

    /** Asks for the result: while measuring, the monitor answers with the cuff pressure until the reading is done. */
    public void sendResultCmd() {
        if (!connected || !measuring) return;
        int sbp = Integer.getInteger("mumu.sbp", 118), dbp = Integer.getInteger("mumu.dbp", 76);
        if (inflating) {
            pressure = Math.min(sbp + 30, pressure + 40);
            inflating = pressure < sbp + 30;
        } else {
            pressure -= 30;
        }
        if (inflating || pressure > dbp - 10) {
            report("getPressValue", pressure);
            return;
        }
        measuring = false;
        battery = Math.max(0, battery - 1);
        ResultInfo info = new ResultInfo();
        info.sbpValue = sbp;
        info.dbpValue = dbp;
        info.hhValue = Integer.getInteger("mumu.hr", 72);
        report("getResult", info);
    }

    public void finish() {
        measuring = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void unBind() {
        connected = false;
        activity = null;
    }
}
