/*
 * Events AntiLost raises toward the app: scan, connection and discovery state, the verification
 * outcome, battery, transmit-power and RSSI readings, and key presses.
 */
package com.IXRENO.bledevice;

public interface AntiLostCallback 
{
	void scanAntiLostFinished();
	void antiLostServiceDiscovered();
	void antiLostConnected();
	void antiLostDisconnected();
	void antiLostVerifyResult(boolean bResult);
	void antiLostBatteryUpdated(int nValue);
	void antiLostTXPowerUpdated(int nValue);
	void antiLostRSSIUpdated(int nValue);
	void antiLostRingKeyValueUpdated();
    void antiLostSnap();
    void antiLostOperateCamera();
}
