/*
 * Turns local broadcasts from the proximity profile service into calls on the BleCallback methods
 * a subclass implements. The constructor only builds the receiver; start registers it with
 * LocalBroadcastManager using SollaRixBleProfileService's intent filter, and stop unregisters that
 * same receiver object, so no callback fires before start or after stop. Each broadcast is matched
 * by action string, its extras are read with fixed defaults, and exactly one callback runs per
 * handled action, except the find-button action, which only logs.
 */
package cn.sollarix.component.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BleStateListener implements BleCallback {
	/**
	 * Kept so start and stop both look up the LocalBroadcastManager for the same context.
	 */
	private Context mContext;

	public BleStateListener(Context context) {
		mContext = context;
		// Builds the receiver without registering it; nothing is delivered until start is called.
		initBroadCast();
	}

	private BroadcastReceiver mCommonBroadcastReceiver;

	private void initBroadCast() {
		mCommonBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// Read once for every action and passed through unchanged, so it is null in every
				// callback if the extra is absent.
				final String deviceAddress = intent
						.getStringExtra("com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_DEVICE_ADDRESS");

				if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECTION_STATE"
						.equals(action)) {
					// A missing state extra defaults to 0, so such a broadcast is reported as
					// onDeviceDisconnected.
					final int state = intent.getIntExtra(
							"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_CONNECTION_STATE",
							0);
					switch (state) {
					case 1: // connecting
						onDeviceConnecting(deviceAddress);
						break;
					case 0: // disconnected
						onDeviceDisconnected(deviceAddress);
						break;
					case -1: // link loss
						onLinklossOccur(deviceAddress);
						break;
					// Any other state value, for example 2, is dropped without a callback.
					default:
						break;
					}
				} else if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_SERVICES_DISCOVERED"
						.equals(action)) {
					final boolean linkLossService = intent
							.getBooleanExtra(
									"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_SERVICE_PRIMARY",
									false);
					final boolean immediateAlertService = intent
							.getBooleanExtra(
									"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_SERVICE_SECONDARY",
									false);
					// Support hinges only on the primary flag; the secondary flag is merely passed
					// along. Primary true and secondary false gives onServicesDiscovered(address,
					// false), while primary false gives onDeviceNotSupported whatever the
					// secondary flag says.
					if (linkLossService) {
						onServicesDiscovered(deviceAddress, immediateAlertService);
					} else {
						onDeviceNotSupported(deviceAddress);
					}
				} else if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BOND_STATE"
						.equals(action)) {
					final int state = intent
							.getIntExtra(
									"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_BOND_STATE",
									BluetoothDevice.BOND_NONE);
					// Only BOND_BONDED produces a callback, and it is reported as
					// onDeviceConnected; bonding and unbonding states are ignored.
					switch (state) {
					case BluetoothDevice.BOND_BONDED:
						onDeviceConnected(deviceAddress);
						break;
					default:
						break;
					}
				} else if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BATTERY_LEVEL"
						.equals(action)) {
					// -1 stands in for an absent extra and reaches onBatteryValueReceived
					// unchanged.
					final int value = intent.getIntExtra(
							"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_BATTERY_VALUE", -1);
					onBatteryValueReceived(deviceAddress, value);
				} else if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_ERROR"
						.equals(action)) {
					final String message = intent
							.getStringExtra("com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_ERROR_MESSAGE");
					final int code = intent.getIntExtra(
							"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_ERROR_CODE", 0);
					onError(deviceAddress, message, code);
				} else if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_RSSI_VALUE".equals(action)) {
					final int value = intent.getIntExtra("com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_RSSI_VALUE", -1);
					onRSSIValueReceived(deviceAddress, value);
				} else if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_FINDBUTTON_STATE".equals(action)) {
					// Logs and prints the value only; no BleCallback method is called for this
					// action.
					DebugLogger.i("dododebug", "BROADCAST_FINDBUTTON_STATE");
					final int value = intent.getIntExtra("com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_FINDREMOTE_STATE", -1);
					System.out.println(value);
				} else if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECT_TIME".equals(action)) {
					// The extra is taken as epoch seconds and subtracted from the current epoch
					// seconds: extra 940 at now 1000 gives 60. A missing extra defaults to 0, so
					// disTime becomes the full current epoch seconds.
					long disTime=System.currentTimeMillis()/1000-intent.getLongExtra("com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_CONNECT_TIME", 0);
					onConnectTimeReceive(deviceAddress, disTime);
				}
			}
		};
	}

	/**
	 * Only actions in SollaRixBleProfileService.makeReceiveIntentFilter() reach onReceive.
	 */
	public void start() {
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mCommonBroadcastReceiver,
				SollaRixBleProfileService.makeReceiveIntentFilter());
	}

	/**
	 * Must receive the same receiver instance that start registered, which the single field
	 * guarantees.
	 */
	public void stop() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				mCommonBroadcastReceiver);
	}
}
