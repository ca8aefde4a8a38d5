/*
 * Pairs a BluetoothDevice with an index, a connection state, a connected timestamp and a settings
 * record. Both constructors start disconnected with timestamp 0. Only the device and the index can
 * be read back.
 */
package cn.sollarix.component.ble;

import android.bluetooth.BluetoothDevice;

/*BLE设备连接状态*/
class BleDeviceManager {
	public static final int STATE_LINK_LOSS = -1;
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTING = 3;

	private int devIndex;
	private int mConnectState;
	private long mConnectedTimeStamp;
	private BluetoothDevice device;
	private BleSettingsRecordData mSettingsRecordData;
	
	public BleDeviceManager(BluetoothDevice device) {
		// The single-argument form defaults the index to 0.
		this.devIndex = 0;
		this.device = device;
		mConnectState = STATE_DISCONNECTED;
		mConnectedTimeStamp = 0;
		mSettingsRecordData = new BleSettingsRecordData();
	}
	
	public BleDeviceManager(int index, BluetoothDevice device) {
		this.devIndex = index;
		this.device = device;
		mConnectState = STATE_DISCONNECTED;
		mConnectedTimeStamp = 0;
		mSettingsRecordData = new BleSettingsRecordData();
	}
	
	BluetoothDevice getBluetoothDevice() {
		return device;
	}

	int getDevIndex() {
		return devIndex;
	}

}
