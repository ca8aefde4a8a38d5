package com.IXRENO.bledevice;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Events of one BLE link, as BLEConnect reports them to its owner (AntiLost).
 */
public interface BLEConnectCallback
{
	void scanBLEDeviceFinished();
	void processBLEDeviceCharacteristic(BluetoothGattCharacteristic characteristic);
	void bleDeviceServiceDiscovered();
	void bleDeviceDisconnected();
	void bleDeviceConnected();
	void bleDeviceWirteSuccess();
	void bleDeviceRSSIUpdated(int nRSSI);
}
