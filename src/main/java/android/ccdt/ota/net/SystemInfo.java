/*
 * Supplies the device identity fields that NetOta sends with each upgrade request, held in a
 * lazily created singleton. Every value comes from fetchSysInfo, which assigns fixed constants, so
 * refresh() restores the same values. Getters and refresh are synchronized, so a reader never sees
 * a half-refreshed set.
 */
package android.ccdt.ota.net;

import android.ccdt.utils.DvbLog;

final class SystemInfo 
{
	private static final DvbLog sLog = new DvbLog(SystemInfo.class);
	
	private static SystemInfo msInstance = null;
	
	private String mManufacturerCode = null;
	private String mHardwareVer = null;
	private String mSoftwareVer = null;
	private String mSerialNum = null;
	private String mKernelVer = null;
	private String mMacAddress = null;
	private String mCaScardSerialNum = null;
	
    private SystemInfo()
    {
    	fetchSysInfo();
    }
    
	/**
	 * @return the instance
	 */
	public static SystemInfo getInstance()
	{
		// Fast path without locking; the null check is repeated inside the lock so that concurrent
		// first calls create just one instance.
		if(msInstance != null)
		{
			return msInstance;
		}
		
        synchronized (SystemInfo.class)
        {
            if(msInstance == null)
            {
            	msInstance = new SystemInfo();  
            }
        }
        return msInstance;
	}
	
	public synchronized void refresh()
	{
		fetchSysInfo();
	}

	/**
	 * @return the mManufacturerCode
	 */
	public synchronized String getManufacturerCode()
	{
		return mManufacturerCode;
	}

	/**
	 * @return the mHardwareVer
	 */
	public synchronized String getHardwareVer()
	{
		return mHardwareVer;
	}

	/**
	 * @return the mSoftwareVer
	 */
	public synchronized String getSoftwareVer()
	{
		return mSoftwareVer;
	}

	/**
	 * @return the mSerialNum
	 */
	public synchronized String getSerialNum()
	{
		return mSerialNum;
	}

	/**
	 * @return the mKernelVer
	 */
	public synchronized String getKernelVer()
	{
		return mKernelVer;
	}

	/**
	 * @return the mMacAddress
	 */
	public synchronized String getMacAddress()
	{
		return mMacAddress;
	}

	/**
	 * @return the mCaScardSerialNum
	 */
	public synchronized String getCaScardSerialNum()
	{
		return mCaScardSerialNum;
	}
	
	/**
	 * Runs from the constructor and from refresh(); Integer.toString renders the hex literal as a
	 * decimal string.
	 */
	private void fetchSysInfo()
	{
		// fixed device info values
		mManufacturerCode = Integer.toString(0x18);
		mHardwareVer = "00.00.00.02";
		mSoftwareVer = "1.0.0.1";
		mSerialNum = "000000001";
		mKernelVer = "2.6.37-2.8";
		mMacAddress = "f4:6d:04:e6:65:bc";
		mCaScardSerialNum = "123456";
	}
}
