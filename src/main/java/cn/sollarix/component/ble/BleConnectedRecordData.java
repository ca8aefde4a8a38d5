/*
 * Plain holder for a device's name and address and an optional RSSI, filled either from a
 * BluetoothDevice or from two strings.
 */
package cn.sollarix.component.ble;

import android.bluetooth.BluetoothDevice;

/*最近连接到的设备记录*/
public class BleConnectedRecordData {

	private String devName;
	
	private String devAddress;

	/**
	 * Boxed, so it stays null until setRssi runs; getRssi unboxes it and throws
	 * NullPointerException before that.
	 */
	private Integer rssi;
	
	public BleConnectedRecordData(BluetoothDevice device){
		devName = device.getName();
		devAddress = device.getAddress();
	}
	
	public BleConnectedRecordData(String devName, String devAddress) {
		this.devName = devName;
		this.devAddress = devAddress;
	}

	public String getAddress() {
		return this.devAddress;
	}

	public String getName() {
		return this.devName;
	}

	public void setAddress(String devAddress) {
		this.devAddress = devAddress;
	}
	
	public void setName(String devName) {
		this.devName = devName;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	
	public int getRssi() {
		return rssi;
	}

}
