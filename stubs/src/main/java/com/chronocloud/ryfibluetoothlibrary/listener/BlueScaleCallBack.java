// Stand-in for the chronocloud scale SDK (com.chronocloud.ryfibluetoothlibrary): scan result callback.
package com.chronocloud.ryfibluetoothlibrary.listener;

import android.bluetooth.BluetoothDevice;

public interface BlueScaleCallBack {
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
