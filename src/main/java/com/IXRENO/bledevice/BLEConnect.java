/*
 * Wraps a BluetoothAdapter and a single BluetoothGatt, and reports every outcome through
 * BLEConnectCallback. A caller may set filters; scanBLEDevice then collects matching devices for a
 * fixed period. connectBLEDevice stops any scan, asks the current link to disconnect and opens a
 * new GATT connection. mGattCallback tracks mConnected, starts service discovery, and forwards
 * reads, notifications, writes and RSSI readings. The read, write, notification and RSSI calls
 * return false when there is no current gatt or the characteristic is not found.
 */
package com.IXRENO.bledevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * One BLE link over android.bluetooth: scans by local name, address or service, connects, discovers
 * the services and reads, writes and subscribes to characteristics by service and characteristic
 * UUID. Values that arrive (reads and notifications) go to processBLEDeviceCharacteristic.
 */
public class BLEConnect {
    /**
     * Scan length in milliseconds; mStopScan is posted with this delay.
     */
    private static final long SCAN_PERIOD = 10000;

    private Context mContext;
    private BLEConnectCallback mCallback;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mDeviceAddress;
    private String mDeviceLocalName;
    private UUID mServiceUUID;
    /**
     * Only the GATT callback sets or clears this, so it turns true only after the stack reports a
     * successful connection.
     */
    private boolean mConnected;
    /**
     * True from a successful startLeScan until stopScanBLEDevice runs. It keeps a scan that never
     * started from being stopped or reported.
     */
    private boolean mScanning;
    private final ArrayList<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
    /**
     * Bound to the main looper, so the timed stop runs on the main thread whatever thread started
     * the scan.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A null filter accepts everything. The address compares without regard to case, the
            // name must match exactly, and the service filter is handled by startLeScan itself.
            if (mDeviceAddress != null && !mDeviceAddress.equalsIgnoreCase(device.getAddress())) {
                return;
            }
            if (mDeviceLocalName != null && !mDeviceLocalName.equals(device.getName())) {
                return;
            }
            // Repeated advertisements are dropped; BluetoothDevice equality compares addresses.
            if (!mDeviceList.contains(device)) {
                mDeviceList.add(device);
            }
        }
    };

    private final Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            stopScanBLEDevice();
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a successful change to connected counts. Discovery starts at once, and its
            // result comes back in onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                mCallback.bleDeviceConnected();
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                mConnected = false;
                gatt.close();
                if (gatt == mBluetoothGatt) {
                    mBluetoothGatt = null;
                }
                mCallback.bleDeviceDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCallback.bleDeviceServiceDiscovered();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCallback.processBLEDeviceCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so every change is forwarded; reads are forwarded
            // only when they succeed.
            mCallback.processBLEDeviceCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCallback.bleDeviceWirteSuccess();
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCallback.bleDeviceRSSIUpdated(rssi);
            }
        }
    };

    public BLEConnect(Context context, BLEConnectCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public boolean initialize() {
        // Looks the adapter up once and caches it, but still checks on each call that it is
        // enabled, so callers get false while Bluetooth is off.
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                mBluetoothAdapter = manager.getAdapter();
            }
        }
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setDeviceAddress(String address) {
        mDeviceAddress = address;
    }

    public void setDeviceLocalName(String name) {
        mDeviceLocalName = name;
    }

    public void setServiceUUID(UUID uuid) {
        mServiceUUID = uuid;
    }

    /** Scans for SCAN_PERIOD, then reports scanBLEDeviceFinished; the matches are in getBluetoothDeviceList. */
    public void scanBLEDevice() {
        if (!initialize()) {
            return;
        }
        // Stopping first cancels any pending timer and, if a scan was running, reports it finished
        // before the list is cleared.
        stopScanBLEDevice();
        mDeviceList.clear();
        // false from startLeScan leaves mScanning false, so the timed stop neither stops anything
        // nor sends a finished event.
        mScanning = mServiceUUID == null ? mBluetoothAdapter.startLeScan(mLeScanCallback)
                : mBluetoothAdapter.startLeScan(new UUID[] { mServiceUUID }, mLeScanCallback);
        mHandler.postDelayed(mStopScan, SCAN_PERIOD);
    }

    private void stopScanBLEDevice() {
        mHandler.removeCallbacks(mStopScan);
        // Reports a finish only for a scan that actually ran, whether it was ended by the timer, a
        // new scan or a connect.
        if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mCallback.scanBLEDeviceFinished();
        }
    }

    public ArrayList<BluetoothDevice> getBluetoothDeviceList() {
        // Returns the live list, which is cleared at the start of each scan.
        return mDeviceList;
    }

    public boolean connectBLEDevice(BluetoothDevice device) {
        if (device == null || !initialize()) {
            return false;
        }
        stopScanBLEDevice();
        // Any old gatt is only asked to disconnect here. Once replaced, it is closed in its own
        // disconnect callback without touching the new field.
        disconnectBLEDevice();
        // autoConnect is false, so this is a direct attempt; the outcome arrives in
        // onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public String getConnectAddress() {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getDevice().getAddress();
    }

    public void disconnectBLEDevice() {
        if (mBluetoothGatt != null) {
            // Only requests the disconnect; closing the gatt and clearing the field happen in the
            // callback.
            mBluetoothGatt.disconnect();
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        // Copied into a local because the GATT callback can set the field to null.
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return null;
        }
        // Services are found only after discovery has completed.
        BluetoothGattService service = gatt.getService(serviceUUID);
        return service == null ? null : service.getCharacteristic(characteristicUUID);
    }

    public boolean writeCharacteristic(byte[] value, UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        if (gatt == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(value);
        // true only means the write was started; a successful write is reported through
        // bleDeviceWirteSuccess.
        return gatt.writeCharacteristic(characteristic);
    }

    public boolean readCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        return gatt != null && characteristic != null && gatt.readCharacteristic(characteristic);
    }

    public boolean setCharacteristicNotification(boolean enable, UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        // The local notification setting is changed before the descriptor is looked up. Writing
        // the descriptor is what asks the device to start or stop sending.
        if (gatt == null || characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    public boolean getBLEDeviceRSSI() {
        BluetoothGatt gatt = mBluetoothGatt;
        // true only means the request went out; the value arrives through bleDeviceRSSIUpdated.
        return gatt != null && gatt.readRemoteRssi();
    }
}
