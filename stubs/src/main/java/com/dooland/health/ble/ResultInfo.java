// Stand-in for the dooland BP monitor SDK (com.dooland.health.ble): one blood-pressure reading.
package com.dooland.health.ble;

public class ResultInfo {
    public int sbpValue;
    public int dbpValue;
    public int hhValue;
}
