// Stand-in for a BLE anti-loss tag (a device): a GATT peer behind Robolectric's Bluetooth shadows
// (ShadowBluetoothAdapter, ShadowBluetoothDevice, ShadowBluetoothGatt). It advertises to the running
// LE scans, accepts connections while in range, offers its services, answers writes, sends
// notifications and an RSSI, and can drop the link. Two profiles: the Rtrivr tag of
// cn.sollarix.component.ble and the key-fob of com.IXRENO.bledevice.AntiLost.
package host.ble;

import static org.robolectric.Shadows.shadowOf;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;

public class TagPeer {
    public static final UUID CCCD = uuid(0x2902);

    public final BluetoothDevice device;
    /** Every value the phone wrote, per characteristic, in order. */
    public final Map<UUID, List<byte[]>> written = new HashMap<>();
    public boolean inRange = true;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Set<UUID> notifying = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private Link link;
    private int rssi = -55;
    private byte[] identity; // key-fob: the 0x180A/0x2A23 value its challenge answer is made from

    private TagPeer(String name, String address) {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    /** The Rtrivr_R616/R621 tag: link loss, product type, immediate alert, battery and settings. */
    public static TagPeer rtrivr(String name, String address) {
        TagPeer tag = new TagPeer(name, address);
        tag.service(0x1803, 0x2A06, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
        tag.service(0xF003, 0xF803, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        tag.service(0x1802, 0x2A06, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        tag.service(0x180F, 0x2A19, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        tag.service(0xF002, 0xF802, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        return tag;
    }

    /** The key-fob: alert, TX power, battery, keys, the 0xFF00 custom service and its identity. */
    public static TagPeer keyfob(String name, String address, byte[] identity) {
        TagPeer tag = new TagPeer(name, address);
        int rwn = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        tag.service(0x1802, 0x2A06, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        tag.service(0x1804, 0x2A07, rwn);
        tag.service(0x180F, 0x2A19, rwn);
        tag.service(0xFFE0, 0xFFE1, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        tag.service(0xFF00, 0xFF01, BluetoothGattCharacteristic.PROPERTY_WRITE);
        tag.characteristic(0xFF00, 0xFF02, BluetoothGattCharacteristic.PROPERTY_WRITE);
        tag.characteristic(0xFF00, 0xFF05, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        tag.service(0x180A, 0x2A23, BluetoothGattCharacteristic.PROPERTY_READ).setValue(identity);
        tag.identity = identity;
        return tag;
    }

    public static UUID uuid(int shortId) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortId));
    }

    private BluetoothGattCharacteristic service(int serviceId, int charId, int properties) {
        services.add(new BluetoothGattService(uuid(serviceId), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        return characteristic(serviceId, charId, properties);
    }

    private BluetoothGattCharacteristic characteristic(int serviceId, int charId, int properties) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(charId), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        services.get(services.size() - 1).addCharacteristic(ch);
        return ch;
    }

    public BluetoothGattCharacteristic find(int serviceId, int charId) {
        for (BluetoothGattService s : services) {
            if (s.getUuid().equals(uuid(serviceId)) && s.getCharacteristic(uuid(charId)) != null) {
                return s.getCharacteristic(uuid(charId));
            }
        }
        return null;
    }

    private void onNewGatt(BluetoothGatt g) {
        for (BluetoothGattService s : services) {
            shadowOf(g).addDiscoverableService(s);
            for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                shadowOf(g).allowCharacteristicNotification(ch);
            }
        }
        shadowOf(g).setRssi(rssi);
        gatt = g;
        link = new Link(shadowOf(g).getGattCallback());
        shadowOf(g).setGattCallback(link);
        notifying.clear();
        // connectGatt(autoConnect=false) connects on its own when the tag is in range; out of
        // range, the stack gives up after 30 s with status 133
        final Link thisLink = link;
        handler.post(() -> {
            if (inRange && !shadowOf(g).isClosed()) shadowOf(g).notifyConnection(device.getAddress());
        });
        handler.postDelayed(() -> {
            if (!thisLink.everLinked && !shadowOf(g).isClosed()) {
                thisLink.app.onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        }, 30000);
    }

    /** One advertisement to every LE scan that is running. */
    public void advertise() {
        if (!inRange) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, rssi, new byte[0]);
        }
    }

    public void setRssi(int value) {
        rssi = value;
        if (gatt != null) shadowOf(gatt).setRssi(value);
    }

    /** The live link's client side (the phone's BluetoothGatt), or null. */
    public BluetoothGatt gatt() {
        return link != null && link.linked ? gatt : null;
    }

    public boolean isLinked() {
        return gatt() != null;
    }

    /** Sends a notification if the phone enabled them on that characteristic (CCCD). */
    public boolean notify(int serviceId, int charId, byte... value) {
        BluetoothGattCharacteristic ch = find(serviceId, charId);
        if (!isLinked() || !notifying.contains(ch.getUuid())) return false;
        ch.setValue(value);
        link.app.onCharacteristicChanged(gatt, ch);
        return true;
    }

    /** The tag leaves the range: the link drops (link loss) and new connections fail. */
    public void dropLink() {
        inRange = false;
        if (isLinked()) shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public byte[] lastWritten(int charId) {
        List<byte[]> values = written.get(uuid(charId));
        return values == null ? null : values.get(values.size() - 1);
    }

    private void onWrite(BluetoothGattCharacteristic ch) {
        byte[] value = ch.getValue().clone();
        written.computeIfAbsent(ch.getUuid(), k -> new ArrayList<>()).add(value);
        if (identity != null && ch.getUuid().equals(uuid(0xFF02))) {
            // key-fob challenge r: answer (c + (r even ? 2r : r)) mod 256 on FF05
            int c = ((220 + 38 + (identity[1] & 0xff)) & 0xff) ^ ((44 + (identity[2] & 0xff)) & 0xff);
            int r = value[0] & 0xff;
            byte answer = (byte) (c + (r % 2 == 0 ? 2 * r : r));
            handler.post(() -> notify(0xFF00, 0xFF05, answer));
        }
    }

    /** Sits between the shadow Gatt and the phone's callback: link state, writes and CCCDs. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        boolean linked;
        boolean everLinked;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            boolean up = newState == BluetoothProfile.STATE_CONNECTED;
            if (up == linked || (up && !inRange)) return; // no change, or no tag to connect to
            linked = up;
            everLinked |= up;
            if (up) {
                BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.BLUETOOTH_SERVICE);
                if (manager.getConnectionState(device, BluetoothProfile.GATT) != BluetoothProfile.STATE_CONNECTED) {
                    shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
                }
            }
            // the stack calls back later, and not at all once the phone closed the Gatt
            handler.post(() -> {
                if (!shadowOf(g).isClosed()) app.onConnectionStateChange(g, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            app.onCharacteristicRead(g, ch, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onWrite(ch);
            app.onCharacteristicWrite(g, ch, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCCD)) {
                UUID ch = d.getCharacteristic().getUuid();
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    notifying.remove(ch);
                } else {
                    notifying.add(ch);
                }
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            app.onReadRemoteRssi(g, value, status);
        }
    }
}
