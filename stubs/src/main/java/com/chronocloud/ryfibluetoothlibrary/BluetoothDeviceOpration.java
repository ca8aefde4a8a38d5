// Stand-in for the chronocloud scale SDK (com.chronocloud.ryfibluetoothlibrary): the scan. It stands in for the
// scale too: a scan finds one scale, at the address of the system property ryfit.scale.address.
package com.chronocloud.ryfibluetoothlibrary;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.chronocloud.ryfibluetoothlibrary.listener.BlueScaleCallBack;

public class BluetoothDeviceOpration {
    private final Handler handler = new Handler(Looper.getMainLooper());
    public BluetoothDeviceOpration(Activity activity) {
    }

    public void startScan(final BlueScaleCallBack callBack) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String address = System.getProperty("ryfit.scale.address", "C8:FD:19:40:00:01");
                callBack.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), -60,
                        new byte[0]);
            }
        }, 300);
    }

    public void stopScan() {
        handler.removeCallbacksAndMessages(null);
    }
}
