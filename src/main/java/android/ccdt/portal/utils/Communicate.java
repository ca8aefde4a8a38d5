/*
 * Fetches portal XML over HTTP GET and hands it to XmlParser to fill MainEntrance and EpgEntrance
 * models. All state is static and shared by every instance: the constructor builds a query
 * fragment from device, smart card, user and version ids, configUrl appends it to each address,
 * and the fetch methods cache the last XML text. getMainEntrance has to run before the EPG
 * methods, because it takes the EPG address from the parsed main document. The isXmlUpdate methods
 * refetch and compare with the cache to report changes.
 */
package android.ccdt.portal.utils;

import android.ccdt.portal.data.EpgEntrance;
import android.ccdt.portal.data.MainEntrance;
import android.ccdt.portal.data.Result;
import android.ccdt.portal.data.TagName;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;
import android.os.SystemProperties;

public final class Communicate {
	private static final DvbLog sLog = new DvbLog(Communicate.class);
	
	public interface OnEventListener {
		public void onEventOccured(int event, Parcel parcel);
	}
	
	private static String mMainEntranceAddr = null;
	private static String mMainXmlString = null;
	private static String mEpgEntranceAddr = null;
	private static String mEpgXmlString = null;
	/**
	 * Rebuilt by every constructor call and appended by configUrl to every fetched address.
	 */
	private static String mConcatString = null;  //url拼接String
	
	public Communicate(){
		String deviceId = getDeviceId();
        String smartCardId = getSmartCardId();
        String userId = getUserId();
        String version = getVersion();
		// Example: ids D, C, U and V give
		// nns_device_id=D&nns_smart_card_id=C&nns_user_id=U&nns_version=V; a null smart card or
		// user id is appended as the text null.
		mConcatString = "nns_device_id="+deviceId.concat("&nns_smart_card_id="+smartCardId).concat("&nns_user_id="+userId).concat("&nns_version="+version);
	}
	
	public void setCommunicateAddr(String ServerAddr){
		sLog.LOGD("setCommunicateAddr()," + ServerAddr);
		mMainEntranceAddr = ServerAddr; 
	}
	
	/**
	 * Returns true only when the fetched text differs from the cached copy, which it then
	 * replaces. The cache starts as empty, so the first non-null response counts as an update. A
	 * null address, a null response or any exception gives false.
	 */
	public boolean isMainXmlUpdate(){
		boolean isUpdate = false;
		try{
			String url = mMainEntranceAddr;
			if(url != null)
			{
				String str_tmp = null;
				str_tmp = NetWorkUtils.sendGetRequest(configUrl(url), null);
				if(mMainXmlString == null) {
					mMainXmlString = "";	
				}
				if(str_tmp != null && str_tmp.compareTo(mMainXmlString) != 0) {
					mMainXmlString = str_tmp;
					isUpdate = true;
					sLog.LOGD("main xml update, mMainXmlString = " + mMainXmlString);
				}
				else
				{
					sLog.LOGD("main xml not update!");
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return isUpdate;
	}

	/**
	 * Same comparison against the EPG cache; the address stays null until getMainEntrance sets it,
	 * and while it is null this returns false.
	 */
	public boolean isEpgXmlUpdate(){
		boolean isUpdate = false;
		try{
			String urlString = mEpgEntranceAddr;
			sLog.LOGD("isEpgXmlUpdate, mEpgEntranceAddr = " + mEpgEntranceAddr);
			if(urlString != null)
			{
				String str_tmp = null;
				str_tmp = NetWorkUtils.sendGetRequest(configUrl(urlString), null);
				if(mEpgXmlString == null) {
					mEpgXmlString = "";	
				}
				if(str_tmp != null && str_tmp.compareTo(mEpgXmlString) != 0) {
					mEpgXmlString = str_tmp;
					isUpdate = true;
					sLog.LOGD("epg xml update, mEpgXmlString = " + mEpgXmlString);
				}
				else
				{
					sLog.LOGD("epg xml not update!");
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return isUpdate;
	}
	
	/**
	 * Fetches and parses the main document into m, then takes the EPG address from the n3_a_4
	 * child, using its backup url when the primary is null or empty. SUCCESS needs a non-null
	 * text, a parse without exception and a non-null m. If the request throws, the previously
	 * cached text is parsed again.
	 */
	public Result getMainEntrance(MainEntrance m){
		Result result = new Result();
		result.result = Result.FAILURE;
		try {
			mMainXmlString = NetWorkUtils.sendGetRequest(configUrl(mMainEntranceAddr), null);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		if(mMainXmlString != null) {
			XmlParser.setMainEntrance(m);
			if(XmlParser.parser(mMainXmlString))
			{
				MainEntrance mainEntrance = XmlParser.getMainEntrance();
				if(mainEntrance != null)
				{
					String urlString = mainEntrance.getChildUrlByName(TagName.EpgUrlTagName);
					mEpgEntranceAddr =  urlString;
					sLog.LOGD("getMainEntrance, mEpgEntranceAddr = " + mEpgEntranceAddr);
					if(mEpgEntranceAddr == null || mEpgEntranceAddr.equals("")) {
						mEpgEntranceAddr = mainEntrance.getChildBackUrlByName(TagName.EpgUrlTagName);
					}
					result.result = Result.SUCCESS;
				}
			}
		}
		return result;
	}
	
	/**
	 * Mirrors getMainEntrance for the EPG address; a null epg leaves the result FAILURE.
	 */
	public Result getEpgEntrance(EpgEntrance epg){
		Result result = new Result();
		result.result = Result.FAILURE;
		try {
			mEpgXmlString = NetWorkUtils.sendGetRequest(configUrl(mEpgEntranceAddr), null);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		if(mEpgXmlString != null) {
			XmlParser.setEpgEntrance(epg);
			if(XmlParser.parser(mEpgXmlString)) {
				if(XmlParser.getEpgEntrance() != null)
					result.result = Result.SUCCESS;
			}
		}
		return result;
	}

	/**
	 * Returns the text after the first userId= in the sys.citv.url property, up to a second
	 * userId= if any; for example, a?userId=42 gives 42. Without that marker it returns null.
	 */
	public String getUserId() {
        String userId = null;
        String url_str_citv = SystemProperties.get("sys.citv.url");
        if(url_str_citv!=null && url_str_citv.contains("userId=")) {
            String[] userId_str = url_str_citv.split("userId=", -1);
            userId = userId_str[1];
        }
        sLog.LOGD("getUserId(), userId = " + userId);
        return userId;
    }

    /**
     * Reads SN1 as hex pairs and turns each pair into a character, stopping at the first one that
     * is not a letter or digit. Example: 41423020 gives A, B and 0, then 0x20 is a space and stops
     * the loop, so the result is AB0. An odd length leaves a final one-digit chunk, and a non-hex
     * pair throws NumberFormatException.
     */
    public String getDeviceId() {
        String deviceId_str = SystemProperties.get("SN1");
        sLog.LOGD("getDeviceId(), devId = " + deviceId_str);
        StringBuilder sb = new StringBuilder();
        char[] chars = deviceId_str.toCharArray();
        for(int i=0, length=chars.length; i<length; i+=2) {
            int asciiCode = Integer.valueOf(String.valueOf(chars, i, Math.min(length-i,2)), 16);
            if (!Character.isLetterOrDigit(asciiCode)) break;
            sb.append((char)asciiCode);
        }
        return sb.toString();
    }

    public String getSmartCardId() {
        String smartCardId = SystemProperties.get("persist.sys.cas.serialnumber");
        sLog.LOGD("getSmartCardId(), cardId = " + smartCardId);
        return smartCardId;
    }

    public String getVersion() {
        return "2.0.1.STB.GXCATV.SK01.RELEASE";
    }
    
	/**
	 * Keeps the text before the first nns_device_id=, adds ? if that text does not already end
	 * with one, and then appends the shared fragment. Example: base?nns_device_id=old and plain
	 * base both give base? plus the fragment. Null or empty input returns null.
	 */
	public String configUrl(String url){
		String[] str_tmp;

		sLog.LOGD("configUrl(), srcUrl = " + url);
		if(url != null && url.length() > 0)
		{
			str_tmp = url.split("nns_device_id=");		
			if(str_tmp != null) {
				String str = str_tmp[0];
				if(!str_tmp[0].endsWith("?")) {
					str = str_tmp[0].concat("?");
				}
				sLog.LOGD(str);
				String newUrl = str.concat(mConcatString);
				url = newUrl;
				sLog.LOGD("newUrlString = " + url);
			}	
		}
		else
		{
			url = null;
		}
		return url;
	}
}
