/*
 * Feeds a ListView with BLE devices, kept in insertion order without duplicates. getView inflates
 * or reuses a row, puts the device's name, address, bond state, type and UUIDs into one button,
 * and wires four other buttons. One button sends a local broadcast carrying the device address;
 * the other three start the BLE profile service with that address and a fixed code. Entries are
 * only added, never removed.
 */
package cn.sollarix.component.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over scanned BLE devices. Each row has buttons that forward the device address to
 * SollaRixBleProfileService.
 */
@SuppressLint("NewApi")
public class BleAdapter implements ListAdapter {

	/**
	 * Used to inflate rows, to send broadcasts and to start the service from the click handlers.
	 */
	private Context context;

	private List<BluetoothDevice> data;

	public BleAdapter(Context context) {
		this.context = context;
		data = new ArrayList<BluetoothDevice>(10);
	}

	public boolean addContent(BluetoothDevice content) {
		// contains relies on BluetoothDevice.equals, which compares addresses, so a repeated scan
		// result for the same device is dropped and false tells the caller the list is unchanged.
		if (!data.contains(content)) {
			data.add(content);
			return true;
		}
		return false;
	}

	/**
	 * Observers are not stored, so a ListView is not told about additions; BleListActivity sets
	 * the adapter again after each new device instead.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is passed, otherwise inflates a new one; the listeners
		// below are replaced on every call, so a reused row acts on its current device.
		convertView = convertView != null ? convertView : View.inflate(context,
				R.layout.ble_list_item, null);
		Button content = (Button) convertView.findViewById(R.id.bt_content);
		Button xunzhao = (Button) convertView.findViewById(R.id.bt_xunzhao);
		Button paizhao = (Button) convertView.findViewById(R.id.bt_paizhao);
		Button duankai = (Button) convertView.findViewById(R.id.bt_duankai);
		Button connect = (Button) convertView.findViewById(R.id.bt_connect);
		// Final so that the anonymous click listeners can capture it.
		final BluetoothDevice device = data.get(position);
		// Fields are joined with "||"; a missing name or UUID array shows as the text null.
		content.setText(device.getName() + "||" + device.getAddress() + "||"
				+ device.getBondState() + "||" + device.getType() + "||"
				+ device.getUuids());
		paizhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.sollarix.android.BLE_Rtrivr.proximity.BRAODCAST_CAMERA");
				intent.putExtra("com.sollarix.android.BLE_Rtrivr.Camera", true);
				intent.putExtra("com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_DEVICE_ADDRESS", device.getAddress());
				// LocalBroadcastManager delivers only to receivers registered in this app's
				// process.
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						intent);
			}
		});

		connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes 0, 4 and 100 travel as the buttonType extra; what each one triggers is
				// decided by the service.
				startBlProfileService(device.getAddress(), 0);
			}
		});
		xunzhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBlProfileService(device.getAddress(), 4);
			}
		});

		duankai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBlProfileService(device.getAddress(), 100);
			}
		});
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Starts SollaRixBleProfileService with the target address in "bluetoothInfo" and the action
	 * code in "buttonType".
	 */
	public void startBlProfileService(String mDesAddress, int mButtonType) {
		Intent bl_service = new Intent();
		bl_service.putExtra("bluetoothInfo", mDesAddress);
		bl_service.putExtra("buttonType", mButtonType);
		bl_service.setClass(context, SollaRixBleProfileService.class);
		// If the service is already running, startService delivers the intent to that instance
		// instead of creating a new one.
		context.startService(bl_service);
	}
}
