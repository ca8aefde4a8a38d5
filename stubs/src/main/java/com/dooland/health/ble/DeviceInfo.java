// Stand-in for the dooland BP monitor SDK (com.dooland.health.ble): the monitor's identity.
package com.dooland.health.ble;

public class DeviceInfo {
    private final String deviceId;

    public DeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
