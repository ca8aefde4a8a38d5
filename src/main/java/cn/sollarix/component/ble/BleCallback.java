/*
 * Lists the events a BLE client receives for a device, each keyed by its address string:
 * connection changes, service discovery, battery, RSSI, connection time and errors.
 */
package cn.sollarix.component.ble;

public interface BleCallback {

	public void onServicesDiscovered(String deviceAddress, boolean optionalServicesFound);

	public void onDeviceConnected(String deviceAddress);

	public void onDeviceDisconnected(String deviceAddress);

	public void onLinklossOccur(String deviceAddress);

	public void onDeviceNotSupported(String deviceAddress);

	public void onBatteryValueReceived(String deviceAddress, int value);

	public void onConnectTimeReceive(String deviceAddress, long value);

	public void onRSSIValueReceived(String deviceAddress, int value);

	public void onDeviceConnecting(String deviceAddress);
	
	public void onError(String deviceAddress, String errorMessage, int errorCode);

}
