/*
 * Extends the name and address record with a connection state and an anti-loss switch flag. Each
 * constructor starts in STATE_DISCONNECTED. The state selects which drawable pair the icon getters
 * return: one for connected, and one for every other state, link loss included.
 */
package cn.sollarix.component.ble;

import android.bluetooth.BluetoothDevice;

public class BleConnStateData extends BleConnectedRecordData {

	private int devState;

	/**
	 * Same values as BleDeviceManager's constants and the connection-state extra handled in
	 * BleListActivity; setDevState stores any int without a range check.
	 */
	public static final int STATE_LINK_LOSS = -1;
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTING = 3;

	public BleConnStateData(BluetoothDevice device) {
		super(device);
		devState = STATE_DISCONNECTED;
	}

	/**
	 * Copies only the name and address; the record's rssi is not carried over.
	 */
	public BleConnStateData(BleConnectedRecordData connectRecord) {
		super(connectRecord.getName(), connectRecord.getAddress());
		devState = STATE_DISCONNECTED;
	}

	public BleConnStateData(String devName, String devAddress) {
		super(devName, devAddress);
		devState = STATE_DISCONNECTED;
	}

	public String getAddress() {
		return super.getAddress();
	}

	public int getConnectIcon() {
		// Only STATE_CONNECTED selects the first drawable; all other states share the second.
		return devState == STATE_CONNECTED ? R.drawable.abc_cab_background_top_mtrl_alpha
				: R.drawable.abc_dialog_material_background_dark;
	}

	public int getSelectConnectIcon() {
		return devState == STATE_CONNECTED ? R.drawable.abc_control_background_material
				: R.drawable.abc_dialog_material_background_light;
	}

	public int getDevState() {
		return devState;
	}

	public String getName() {
		return super.getName();
	}

	/** 设备防丢开关状态 */
	private boolean devAlarmFlag;

	public void setAddress(String devAddress) {
		super.setAddress(devAddress);
	}

	/** 设置防丢开关状态 */
	public void setDevAlarmFlag(boolean flag) {
		devAlarmFlag = flag;
	}

	/** 获取防丢开关状态 */
	public boolean getDevAlarmFlag() {
		return devAlarmFlag;
	}

	public void setDevState(int state) {
		devState = state;
	}

	public void setName(String name) {
		super.setName(name);
	}

}
