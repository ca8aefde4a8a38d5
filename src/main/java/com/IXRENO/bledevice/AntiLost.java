/*
 * Drives a BLE device through a BLEConnect: the constructor wraps the caller's AntiLostCallback in
 * a BLEConnectCallback so connection, scan, discovery and RSSI events pass straight through, while
 * characteristic values go to processAntiLostCharacteristic. That method picks a branch from the
 * characteristic's position in mUUIDList and turns the bytes into battery, key, transmit-power or
 * verification callbacks. Verification is a three-step exchange that shares mCheckValue,
 * mAddressCheckValue and mDeviceCheckValue: antiLostStartVerify resets them and reads the address
 * characteristic, case 3 derives a value and writes a random challenge byte, and case 4 compares
 * the device's reply. The remaining public methods are single reads, writes or notification
 * changes, some of them separated by fixed pauses.
 */
package com.IXRENO.bledevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class AntiLost {
    private AntiLostCallback mAntiLostCallback;
    /**
     * Order matters: processAntiLostCharacteristic switches on a UUID's index in this list, so
     * index 0 is battery level, 1 keys, 2 Tx power, 3 address read and 4 the address-check reply.
     */
    private ArrayList<UUID> mUUIDList;
    private BLEConnect mBLEConnect;

    //CustomKeys
    private static UUID TI_KEYFOB_PROXIMITY_ALERT_UUID
          = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    private static UUID TI_KEYFOB_PROXIMITY_ALERT_PROPERTY_UUID
    		= UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");

    private static UUID TI_KEYFOB_PROXIMITY_TX_PWR_SERVICE_UUID
          = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    private static UUID TI_KEYFOB_PROXIMITY_TX_PWR_NOTIFICATION_UUID
    		= UUID.fromString("00002A07-0000-1000-8000-00805f9b34fb");

    //battery
    private static UUID TI_KEYFOB_BATT_SERVICE_UUID
          =   UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");

    private static UUID TI_KEYFOB_LEVEL_SERVICE_UUID
          = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    private static UUID TI_KEYFOB_POWER_STATE_UUID
          = UUID.fromString("0000FFB2-0000-1000-8000-00805f9b34fb");


    //accel.
    private static UUID TI_KEYFOB_ACCEL_SERVICE_UUID
          = UUID.fromString("0000FFA0-0000-1000-8000-00805f9b34fb");

    private static UUID TI_KEYFOB_ACCEL_ENABLER_UUID
    		= UUID.fromString("0000FFA1-0000-1000-8000-00805f9b34fb");

    private static UUID TI_KEYFOB_ACCEL_RANGE_UUID
    		= UUID.fromString("0000FFA2-0000-1000-8000-00805f9b34fb");

    private static UUID TI_KEYFOB_ACCEL_X_UUID
    		= UUID.fromString("0000FFA3-0000-1000-8000-00805f9b34fb");

    private static UUID TI_KEYFOB_ACCEL_Y_UUID
    		= UUID.fromString("0000FFA4-0000-1000-8000-00805f9b34fb");

    private static UUID TI_KEYFOB_ACCEL_Z_UUID
    		= UUID.fromString("0000FFA5-0000-1000-8000-00805f9b34fb");

    //keys
    private static UUID TI_KEYFOB_KEYS_SERVICE_UUID
    		= UUID.fromString("0000FFE0-0000-1000-8000-00805f9b34fb");

    private static UUID TI_KEYFOB_KEYS_NOTIFICATION_UUID
    		= UUID.fromString("0000FFE1-0000-1000-8000-00805f9b34fb");

    //custom
    private static UUID TI_KEYFOB_CUSTOM_SERVICE_UUID
    		= UUID.fromString("0000FF00-0000-1000-8000-00805f9b34fb");
    //sleep
    private static UUID TI_KEYFOB_SLEEP_ATT_UUID
          = UUID.fromString("0000FF01-0000-1000-8000-00805f9b34fb");
    //check deviceAddress
    private static UUID TI_KEYFOB_ADDRESS_CHECK_ATT_UUID
    		= UUID.fromString("0000FF02-0000-1000-8000-00805f9b34fb");
    
    private static UUID TI_KEYFOB_ADDRESS_CHECK_ATT_NOTIFICATION_UUID = UUID.fromString("0000FF05-0000-1000-8000-00805f9b34fb");
    
    private static UUID TI_KEYFOB_ADDRESS_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    
    private static UUID TI_KEYFOB_ADDRESS_READ_UUID = UUID.fromString("00002A23-0000-1000-8000-00805f9b34fb");

    private static UUID TI_KEYFOB_ADDRESS_FFA6_UUID = UUID.fromString("0000FFA6-0000-1000-8000-00805f9b34fb");

    /**
     * The one descriptor UUID passed to every setCharacteristicNotification call in this class.
     */
    private static UUID TI_KEYFOB_NOTIFICATION_DESCRIPTOR_UUID
    	= UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    
    /**
     * Holds the random challenge byte (0..255) sent to the device; mAddressCheckValue is the
     * answer expected back before reduction mod 256, and mDeviceCheckValue is the answer actually
     * received. antiLostStartVerify resets all three.
     */
    private int mCheckValue;
    private int mAddressCheckValue;
    private int mDeviceCheckValue;

    public AntiLost(Context context, AntiLostCallback cb)
    {
    	setAntiLostCallback(cb);

    	setUUIDList(new ArrayList<UUID>());

    	// Adapter from BLEConnect's events to this class's callback; each method forwards one
    	// event, except that characteristic values are decoded first and write-success events are
    	// not passed on.
    	BLEConnectCallback bleConnectCallback = new BLEConnectCallback()
    	{
    		public void scanBLEDeviceFinished()
    		{
    			getAntiLostCallback().scanAntiLostFinished();
    		}

    		public void processBLEDeviceCharacteristic(BluetoothGattCharacteristic characteristic)
    		{
    			processAntiLostCharacteristic(characteristic);
    		}

    		public void bleDeviceServiceDiscovered()
    		{
    			getAntiLostCallback().antiLostServiceDiscovered();
    		}

    		public void bleDeviceDisconnected()
    		{
    			getAntiLostCallback().antiLostDisconnected();
                Log.i("bleDeviceDisconnected", "bleDeviceDisconnected=");
    		}

    		public void bleDeviceConnected()
    		{
    			getAntiLostCallback().antiLostConnected();
    		}

            @Override
            public void bleDeviceWirteSuccess() {

            }

            public void bleDeviceRSSIUpdated(int nRSSI)
    		{
    			getAntiLostCallback().antiLostRSSIUpdated(nRSSI);
    		}
    	};
    	setBLEConnect(new BLEConnect(context, bleConnectCallback));
    }
    
    public boolean initializeAntilost()
    {
        return getBLEConnect().initialize();
    }

    public boolean isAntiLostConnected()
    {
    	return getBLEConnect().isConnected();
    }

    /**
     * Passes null for the address and service UUID and the given name to BLEConnect, then starts
     * the scan; completion arrives as scanAntiLostFinished, and found devices are read through
     * getAntiLostList.
     */
    public void scanAntiLostBLEDevice(String strDeviceName)
    {
    	getBLEConnect().setDeviceAddress(null);
        getBLEConnect().setDeviceLocalName(strDeviceName);
        getBLEConnect().setServiceUUID(null);
    	getBLEConnect().scanBLEDevice();
    }
    
    public ArrayList<BluetoothDevice> getAntiLostList()
    {
    	return getBLEConnect().getBluetoothDeviceList();
    }

    public boolean connectAntiLostBLEDevice(BluetoothDevice bluetoothDevice)
    {
    	return getBLEConnect().connectBLEDevice(bluetoothDevice);
    }

    public String getAntiLostAddress()
    {
    	return getBLEConnect().getConnectAddress();
    }


    public void disconnectAntiLostBLEDevice()
    {
    	getBLEConnect().disconnectBLEDevice();
    }

    public BLEConnect getBLEConnect() {
		return mBLEConnect;
	}

	private void setBLEConnect(BLEConnect mBLEConnect) {
		this.mBLEConnect = mBLEConnect;
	}

	public AntiLostCallback getAntiLostCallback() {
		return mAntiLostCallback;
	}

	public void setAntiLostCallback(AntiLostCallback mAntiLostCallback) {
		this.mAntiLostCallback = mAntiLostCallback;
	}

	public ArrayList<UUID> getUUIDList() {
		return mUUIDList;
	}
	
	/**
	 * Fills the passed list, not the field, and then stores it; the constructor passes a fresh
	 * empty list, so the five UUIDs land at indices 0 to 4.
	 */
	private void setUUIDList(ArrayList<UUID> mUUIDList) {
		mUUIDList.add(TI_KEYFOB_LEVEL_SERVICE_UUID);// battery

        mUUIDList.add(TI_KEYFOB_KEYS_NOTIFICATION_UUID);// button
        mUUIDList.add(TI_KEYFOB_PROXIMITY_TX_PWR_NOTIFICATION_UUID);// Tx power
        
        //check device
        mUUIDList.add(TI_KEYFOB_ADDRESS_READ_UUID);
        mUUIDList.add(TI_KEYFOB_ADDRESS_CHECK_ATT_NOTIFICATION_UUID);
        
		this.mUUIDList = mUUIDList;
	}

	private int getCheckValue() {
		return mCheckValue;
	}

	private void setCheckValue(int mCheckValue) {
		this.mCheckValue = mCheckValue;
	}
	
	private int getAddressCheckValue() {
		return mAddressCheckValue;
	}

	private void setAddressCheckValue(int mAddressCheckValue) {
		this.mAddressCheckValue = mAddressCheckValue;
	}

	public int getDeviceCheckValue() {
		return mDeviceCheckValue;
	}

	public void setDeviceCheckValue(int mDeviceCheckValue) {
		this.mDeviceCheckValue = mDeviceCheckValue;
	}
    
    private void processAntiLostCharacteristic(BluetoothGattCharacteristic characteristic)
    {
		byte data[] = characteristic.getValue();
		
		// indexOf gives -1 for a UUID not in mUUIDList, which falls to default and is ignored.
		int nIndex = getUUIDList().indexOf(characteristic.getUuid());
		switch(nIndex)
		{
			case 0:// battery
				if (data != null && data.length >= 1) {
					// Masking with 0xff reads the byte as unsigned, so 0xC8 reports 200 rather
					// than -56.
					getAntiLostCallback().antiLostBatteryUpdated(data[0] &0x0ff);
				}
		    	break;

            case 1: // keys
                if (data == null || data.length < 1) {
                    break;
                }
                // Only these three first-byte values raise callbacks; any other key byte is
                // dropped silently.
                if(data[0] == 0x12) {
                    //ring key value
                    getAntiLostCallback().antiLostRingKeyValueUpdated();
                } else if(data[0] == 0x01) {
                    //snap key
                    getAntiLostCallback().antiLostSnap();
                } else if(data[0] == 0x02) {
                    //camera key
                    getAntiLostCallback().antiLostOperateCamera();
                }
                break;
		    case 2:// Tx power
			    {	
			    	if (data == null || data.length < 1) {
			    		break;
			    	}
			    	getAntiLostCallback().antiLostTXPowerUpdated(data[0] &0x0ff);
                	
			    	break;
			    }
			case 3:// device address
				{
					// Fewer than 8 bytes cannot hold the indexed bytes 1, 2, 5, 6 and 7, so
					// verification is reported as failed at once instead of throwing.
					if (data == null || data.length < 8) {
						getAntiLostCallback().antiLostVerifyResult(false);
						break;
					}
					int nType = data[7] &0xff;
					int nAcctime = data[6] &0xff;
					int nBattery = data[5] &0xff;
					int nTemperature = data[2] &0xff;
					int nMaxDelta = data[1] &0xff;

					// The three bytes must match these fixed values before a challenge is sent;
					// otherwise the result is reported as failed and nothing is written.
					if(nType==220 && 
						nAcctime==44 &&
						nBattery==38)
					{
						// Sums are truncated to a byte before the XOR. Example: nMaxDelta 5 and
						// nTemperature 10 give 220+38+5 = 263, truncated to 7, and 44+10 = 54; 7 ^
						// 54 = 49, which goes to setAddressCheck.
						byte bParam1 = (byte) (nType + nBattery + nMaxDelta);
						byte bParam2 = (byte) (nAcctime + nTemperature);
						byte bValue = (byte) (bParam1 ^ bParam2);
						setAddressCheck(0x0ff & bValue);
					}
					else
					{
						getAntiLostCallback().antiLostVerifyResult(false);
					}
    			}
		    	break;
			case 4:// address check answer
				if (data != null && data.length >= 1) {
					// The mask turns the reply byte into 0..255 so it can equal the mod-256
					// expected value.
					checkDeviceValue(0x000000ff &data[0]);
				}
				break;
			default:
				break;
		}
    }

    /**
     * Picks a random challenge and records the answer the device should give: the base value plus
     * twice the challenge when the challenge is even, plus the challenge when odd. With base 49,
     * challenge 200 expects 449 and challenge 201 expects 250; only the challenge byte itself is
     * written.
     */
    private void setAddressCheck(int cValue)
    {
        Random random = new Random();
        // Math.abs(Integer.MIN_VALUE) stays negative, but that value is a multiple of 256, so the
        // result is still 0..255 in every case.
        setCheckValue(Math.abs(random.nextInt())%256);

		if (getCheckValue()%2 == 0)// 偶数
		{
			setAddressCheckValue(cValue + getCheckValue() * 2);
		}
		else
		{
			setAddressCheckValue(cValue + getCheckValue());
		}

        // Sends the challenge; the reply is handled when it arrives as the index-4 characteristic
        // and is judged in checkDeviceValue.
        getDeviceCheck(getCheckValue());
    }

    private void getDeviceCheck(int nCheck)
    {
        byte bData[] = new byte[1];

        // The cast keeps the low 8 bits; nCheck is already 0..255, so 200 is sent as the byte
        // 0xC8.
        bData[0] = (byte) nCheck;

        getBLEConnect().writeCharacteristic(bData, TI_KEYFOB_CUSTOM_SERVICE_UUID, TI_KEYFOB_ADDRESS_CHECK_ATT_UUID);
    }

    private void checkDeviceValue(int cValue)
    {
    	setDeviceCheckValue(cValue);

        // The expected value is reduced mod 256 before the comparison, so the 449 from a challenge
        // of 200 matches a reply of 193.
        if (getAddressCheckValue() < 0 || getDeviceCheckValue() <0 || (getAddressCheckValue() % 256) != getDeviceCheckValue())
        {
        	getAntiLostCallback().antiLostVerifyResult(false);
        }
        else
        {
        	getAntiLostCallback().antiLostVerifyResult(true);
        }
    }

    /**
     * Writes one byte to the alert characteristic: 2 when bLarge, otherwise 1; antiLostBuzerStop
     * writes 0 to the same characteristic.
     */
    public void antiLostBuzzerAlarm(boolean bLarge)
	{
        byte flag[] = new byte[1];

        if (bLarge) {
            flag[0] = (byte) 0x02;
        } else {
            flag[0] = (byte) 0x01;
        }

		getBLEConnect().writeCharacteristic(flag, TI_KEYFOB_PROXIMITY_ALERT_UUID, TI_KEYFOB_PROXIMITY_ALERT_PROPERTY_UUID);
	}

	public void antiLostBuzerStop()
	{
        byte flag[] = new byte[1];

        flag[0] = (byte) 0x00;

        getBLEConnect().writeCharacteristic(flag, TI_KEYFOB_PROXIMITY_ALERT_UUID, TI_KEYFOB_PROXIMITY_ALERT_PROPERTY_UUID);
	}

	public void antiLostGetTXPower()
	{
		getBLEConnect().readCharacteristic(TI_KEYFOB_PROXIMITY_TX_PWR_SERVICE_UUID, TI_KEYFOB_PROXIMITY_TX_PWR_NOTIFICATION_UUID);
	}

	public void antiLostEnableButtons()
	{
		getBLEConnect().setCharacteristicNotification(true, TI_KEYFOB_KEYS_SERVICE_UUID, TI_KEYFOB_KEYS_NOTIFICATION_UUID, TI_KEYFOB_NOTIFICATION_DESCRIPTOR_UUID);
	}
	public void antiLostEnableTXPower()
	{
		getBLEConnect().setCharacteristicNotification(true, TI_KEYFOB_PROXIMITY_TX_PWR_SERVICE_UUID, TI_KEYFOB_PROXIMITY_TX_PWR_NOTIFICATION_UUID, TI_KEYFOB_NOTIFICATION_DESCRIPTOR_UUID);
	}
	public void antiLostEnableBattery(boolean bEnable)
	{
		byte bBT[] = new byte[1];
		
		if(bEnable)
			bBT[0] = 1;
		else
			bBT[0] = 0;
		
    	getBLEConnect().writeCharacteristic(bBT, TI_KEYFOB_BATT_SERVICE_UUID, TI_KEYFOB_LEVEL_SERVICE_UUID);

    	// Blocks the calling thread for 300 ms so the write can finish before the next GATT
    	// request, since Android's GATT client handles one pending request at a time.
    	SystemClock.sleep(300);

    	getBLEConnect().setCharacteristicNotification(bEnable, TI_KEYFOB_BATT_SERVICE_UUID, TI_KEYFOB_LEVEL_SERVICE_UUID, TI_KEYFOB_NOTIFICATION_DESCRIPTOR_UUID);
	}

    public void antiLostSetTXPower(int nLevel)
    {
    	byte bTXPower[] = new byte[1];
    	
    	// Levels 1, 2 and 3 map to fixed bytes; every other level, including 0 and negatives, uses
    	// the default byte.
    	switch(nLevel)
    	{
	    	case 1:
	    		bTXPower[0] = (byte) 0x00;
	    		break;
	    	case 2:
	    		bTXPower[0] = (byte) 0xfa;
	    		break;
	    	case 3:
	    		bTXPower[0] = (byte) 0xe9;
	    		break;
	    	default:
	    		bTXPower[0] = (byte) 0x04;
	    		break;
    	}
    	
		// The sequence is write, then notifications off, then read back, each step 300 ms apart,
		// so the sleeps block the caller for 600 ms in total.
		getBLEConnect().writeCharacteristic(bTXPower, TI_KEYFOB_PROXIMITY_TX_PWR_SERVICE_UUID, TI_KEYFOB_PROXIMITY_TX_PWR_NOTIFICATION_UUID);

		SystemClock.sleep(300);

		getBLEConnect().setCharacteristicNotification(false, TI_KEYFOB_PROXIMITY_TX_PWR_SERVICE_UUID, TI_KEYFOB_PROXIMITY_TX_PWR_NOTIFICATION_UUID, TI_KEYFOB_NOTIFICATION_DESCRIPTOR_UUID);

		SystemClock.sleep(300);

		getBLEConnect().readCharacteristic(TI_KEYFOB_PROXIMITY_TX_PWR_SERVICE_UUID, TI_KEYFOB_PROXIMITY_TX_PWR_NOTIFICATION_UUID);
    }
    
    public void antiLostSetPeripheralSleep()
    {
    	byte bSleep[] = new byte[1];
    	
    	bSleep[0] = (byte) 0x06;
		getBLEConnect().writeCharacteristic(bSleep, TI_KEYFOB_CUSTOM_SERVICE_UUID, TI_KEYFOB_SLEEP_ATT_UUID);
    }
    
    /**
     * Writes 1 to the address-check reply characteristic and then, 300 ms later, enables its
     * notifications, so that the answer to a challenge can reach case 4.
     */
    public void antiLostEnableATT()
    {
    	byte bATT[] = new byte[1];
    	bATT[0] = (byte) 0x01;
    	getBLEConnect().writeCharacteristic(bATT, TI_KEYFOB_CUSTOM_SERVICE_UUID, TI_KEYFOB_ADDRESS_CHECK_ATT_NOTIFICATION_UUID);

    	SystemClock.sleep(300);
    	
    	getBLEConnect().setCharacteristicNotification(true, TI_KEYFOB_CUSTOM_SERVICE_UUID, TI_KEYFOB_ADDRESS_CHECK_ATT_NOTIFICATION_UUID, TI_KEYFOB_NOTIFICATION_DESCRIPTOR_UUID);
    }

    /**
     * Starts verification: zeroing the three values drops any earlier exchange, and the address
     * read that follows comes back as case 3.
     */
    public void antiLostStartVerify()
    {
        setCheckValue(0);
        setAddressCheckValue(0);
    	setDeviceCheckValue(0);
        getBLEConnect().readCharacteristic(TI_KEYFOB_ADDRESS_SERVICE_UUID, TI_KEYFOB_ADDRESS_READ_UUID);
    }
    
    public void antiLostGetRSSI()
    {
		getBLEConnect().getBLEDeviceRSSI();
    }

    /**
     * Formats bytes as uppercase two-digit hex pairs, each preceded by a space, inside brackets:
     * {0x0A, 0xFF} gives "[ 0A FF ]", an empty array gives "[ ]", and null throws
     * IllegalArgumentException.
     */
    public static final String byte2hex(byte[] b)
    {
        if (b == null) {
            throw new IllegalArgumentException(
                    "Argument b ( byte array ) is null! ");
        }
        String hs = "";
        String stmp = "";
        StringBuffer buffer = new StringBuffer();
        for (int n = 0; n < b.length; n++) {
            stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));

            // toHexString drops leading zeros, so single digits are padded: 0x0A gives "a", which
            // is stored as "0a".
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }
        String string2 = hs.toUpperCase().toString();
        for (int i = 0; i < b.length; i++) {
            String str1 = string2.substring(i * 2, (i + 1) * 2);
            buffer.append(" " + str1);
        }
        return "[" + buffer.toString() + " ]";
    }
}
