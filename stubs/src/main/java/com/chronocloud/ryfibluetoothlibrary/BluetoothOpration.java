// Stand-in for the chronocloud scale SDK (com.chronocloud.ryfibluetoothlibrary): the link to the scale, and the
// scale itself. Once connected, the person standing on it weighs the system property ryfit.scale.weight (kg, default
// 65); selectUserScale(height, age, gender "1" man) then runs the body-fat test, whose values follow from weight,
// height, age and gender (BMI based body-fat estimate, Mifflin-St Jeor basal metabolism). Replies come on the main
// thread in the scale's order: onConnectSuccess, onReadMacAddress, onWeight..., onSelectUserScale, onTestDataInfo.
package com.chronocloud.ryfibluetoothlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.chronocloud.ryfibluetoothlibrary.entity.TestDataInfo;
import com.chronocloud.ryfibluetoothlibrary.listener.BluetoothOprationCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BluetoothOpration {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothOprationCallback> callbacks = new ArrayList<BluetoothOprationCallback>();
    private BluetoothDevice device;
    private double weight;

    public BluetoothOpration(Context context) {
        this.context = context;
    }

    public void addBluetoothOprationCallback(BluetoothOprationCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeBluetoothOprationCallback(BluetoothOprationCallback callback) {
        callbacks.remove(callback);
    }

    private List<BluetoothOprationCallback> listeners() {
        return new ArrayList<BluetoothOprationCallback>(callbacks);
    }

    public void connect(BluetoothDevice device) {
        this.device = device;
        weight = Double.parseDouble(System.getProperty("ryfit.scale.weight", "65.0"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothOprationCallback cb : listeners()) cb.onConnectSuccess(context, new Intent());
            }
        });
        // the weight settles in three readings while the person steps on
        for (int i = 1; i <= 3; i++) {
            final double reading = Math.round(weight * (0.5 + i / 6.0) * 10) / 10.0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (BluetoothOprationCallback cb : listeners()) cb.onWeight(0, reading);
                }
            }, 300 * i);
        }
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        if (device == null) return;
        device = null;
        for (BluetoothOprationCallback cb : listeners()) cb.onDisconnected(context, new Intent());
    }

    public void readMacAddress() {
        final String mac = device == null ? "" : device.getAddress();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothOprationCallback cb : listeners()) cb.onReadMacAddress(mac);
            }
        });
    }

    public void ReadNumber() {
        final String number = device == null ? "" : device.getAddress().replace(":", "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothOprationCallback cb : listeners()) cb.onReadNumber(number);
            }
        });
    }

    /** Selects the scale's user slot and runs the body-fat test for that height (cm), age and gender. */
    public void selectUserScale(String number, String heightStr, String ageStr, String gender) {
        double h = Double.parseDouble(heightStr), age = Double.parseDouble(ageStr);
        boolean man = "1".equals(gender);
        double w = weight;
        double bmi = w / (h / 100 * h / 100);
        double bf = Math.max(5, Math.min(60, 1.2 * bmi + 0.23 * age - (man ? 10.8 : 0) - 5.4));
        double lean = w * (1 - bf / 100);
        double bone = lean * 0.05;
        final TestDataInfo info = new TestDataInfo(f(w), f(10 * w + 6.25 * h - 5 * age + (man ? 5 : -161)),
                String.valueOf(Math.max(18, Math.round(age + bmi - 22))), f(bone), f(bf),
                f(Math.max(1, (bmi - 15) * 0.8 + age * 0.1)), f(lean - bone), f(bf * 0.85), f(lean * 73 / w));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (BluetoothOprationCallback cb : listeners()) cb.onSelectUserScale(0);
            }
        }, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (BluetoothOprationCallback cb : listeners()) cb.onTestDataInfo(info);
            }
        }, 1000);
    }

    private static String f(double v) {
        return String.format(Locale.US, "%.1f", v);
    }
}
