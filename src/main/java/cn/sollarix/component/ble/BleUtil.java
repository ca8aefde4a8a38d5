/*
 * Static helpers that fetch the Bluetooth adapter, asking the user to enable it when needed, and
 * that send commands to SollaRixBleProfileService. Each command starts the service with an intent
 * carrying the device address and a button code from Constant: CREATE_BUTTON to connect,
 * TARGET_BUTTON to find and POWER_BUTTON to disconnect.
 */
package cn.sollarix.component.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

public class BleUtil {
	
	public static BluetoothAdapter connectBluetooth(Context context){
		// Stays null if the system service lookup throws, because the exception is caught and
		// printed and this value is returned.
		BluetoothAdapter mBtAdapter =null;
		try {
			final BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBtAdapter = bluetoothManager.getAdapter();

			// The enable request only starts an activity and does not wait, so the returned
			// adapter may still be disabled or null.
			if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBtAdapter;
	}
	
	public static void connectBle(Context context,BluetoothDevice device){
		 startBlProfileService(context,device.getAddress(), Constant.CREATE_BUTTON);
	}

	public static void findBle(Context context,BluetoothDevice device) {
		startBlProfileService(context,device.getAddress(), Constant.TARGET_BUTTON);
	}
	public static void disconnectBle(Context context,BluetoothDevice device) {
		startBlProfileService(context,device.getAddress(), Constant.POWER_BUTTON);
	}
    /**
     * deviceName carries the device address here, stored under BLUETOOTH_INFO, with the command
     * code under BUTTON_TYPE; each call starts the service with a new intent.
     */
    private static void startBlProfileService(Context context,String deviceName,int type) {
        final Intent blService = new Intent();
        blService.putExtra(Constant.BLUETOOTH_INFO, deviceName);
        blService.putExtra(Constant.BUTTON_TYPE, type);
        blService.setClass(context, SollaRixBleProfileService.class);
        context.startService(blService);
    }
}
