// Stand-in for the dooland BP monitor SDK (com.dooland.health.ble): battery level in percent.
package com.dooland.health.ble;

public class BatteryInfo {
    public int value;
}
