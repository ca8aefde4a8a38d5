/*
 * Talks to the VOD server by building XML request bodies, posting them to one configured address
 * and copying the parsed reply into caller-supplied data objects. Each request method returns a
 * StRequestResult whose result is "success" or "failure", along with the server's code and
 * message. The address must be set with setCiTvCommunicateAddr first, or each request returns at
 * once without sending anything. authentication makes two round trips and stores the user id and
 * token they yield; getTVProgram and getCorrelativeTSTVURL then send that user id. Parsed replies
 * land in shared fields that every call overwrites.
 */
package android.ccdt.vod.citvVod.svc;

import android.ccdt.vod.citvVod.data.StAuthenticationData;
import android.ccdt.vod.citvVod.data.StChannelInfo;
import android.ccdt.vod.citvVod.data.StNoticeChannelInfo;
import android.ccdt.vod.citvVod.data.StProgramInfo;
import android.ccdt.vod.citvVod.data.StRequestResult;
import android.ccdt.vod.citvVod.data.StTimeStampData;
import android.ccdt.vod.citvVod.networkutils.NetWorkUtils;
import android.ccdt.vod.citvVod.utils.MD5Util;
import android.ccdt.vod.citvVod.utils.ServerInfo;
import android.ccdt.vod.citvVod.utils.SystemInfo;
import android.ccdt.vod.citvVod.xmlparse.XmlParser;
import android.ccdt.vod.citvVod.xmlparse.tag.BaseTag;
import android.ccdt.vod.citvVod.xmlparse.tag.UserInfoTag;
import android.ccdt.vod.citvVod.xmlparse.tag.channelTag;
import android.ccdt.vod.citvVod.xmlparse.tag.parameterTag;
import android.ccdt.vod.citvVod.xmlparse.tag.programVoTag;
import android.ccdt.vod.citvVod.xmlparse.tag.zoneFreqInfoTag;
import android.os.SystemProperties;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * communicate with the server
 * @peoperty
 * @ set mItvToken  string null
 * @ set mUserId  string null
 * @ set mVodServerAddr string null
 */
public final class CiTvCommunicate {

	private static final String tag = "CiTvCommunicate"; 
    /**
     * Current token, replaced only through setItvToken, which hands back the value it replaces.
     */
    private String mItvToken = null;
    private String mUserId = null;
    /**
     * Target of every POST; while it is null each request method returns early with a failure
     * result or a null URL.
     */
    private String mVodServerAddr = null;
    /**
     * Builds every request body and parses every reply; one instance is reused for all calls.
     */
    private XmlParser mXmlparse = new XmlParser();
    /**
     * These parsed-reply fields hold only the latest call's results, since each method reassigns
     * the ones it reads.
     */
    private List<channelTag> mChanneltag ;
    private BaseTag mBasetag;
    private List<programVoTag> mProgramVoTags;
    private List<parameterTag> mParametertag;
    private List<zoneFreqInfoTag> mZoneFreqInfotag;
    /**
     * System property key that mirrors the token on every setItvToken call.
     */
    private static final String PROPERTY_TOKEN = "sys.citv.token";

    /**
     * Must run before any request method, since all of them check this address first.
     */
    public void setCiTvCommunicateAddr(String ServerAddr){
    	
    	Log.i(tag, "setCiTvCommunicateAddr(),"+ServerAddr);
    	mVodServerAddr = ServerAddr;
    }
    
    /**
     * authentication calls this with the user id from its first reply, so it is normally set there
     * rather than by callers.
     */
    public void setCiTvCommunicateUserId(String userid){
    	mUserId = userid;
    }
    
	/**
	 * Fills data.timeStamp and data.random from the reply's base element and reports success only
	 * when its code is "0000". Any exception is swallowed, leaving the result at "failure".
	 */
	public StRequestResult getTimeStamp(StTimeStampData data){
		
		String mac;
		String ipAddress;
    	StRequestResult result = new StRequestResult();
    	String xmlcontent;
    	String returnInfo;
    	result.result = "failure";
		try {
			// Without an address there is nowhere to post, so this returns before touching the
			// network.
			if(null == mVodServerAddr)
			{
				result.result = "failure";
				result.errorCode = "";
				result.errorReason = "Server address is null or network is unuse!";
				return result;
			}
			mac = SystemInfo.getMacAddr();
			ipAddress = SystemInfo.getIpAddr();
			xmlcontent = mXmlparse.requestTimestampsString(mac,ipAddress);
			returnInfo = NetWorkUtils.sendPostRequest(mVodServerAddr, xmlcontent);
			// Read as authentication reads its first reply: the base element carries the code.
			if(null != returnInfo && !returnInfo.equals("")){
				mBasetag = mXmlparse.readChannelXml_BaseTag(returnInfo);
				if(mBasetag != null){
					data.timeStamp = mBasetag.getTimeStamp();
					data.random = mBasetag.getRandom();
					result.errorCode = mBasetag.getResultCode();
					result.errorReason = mBasetag.getResultMessage();
					// A code such as "0001" keeps result at "failure" but still passes the
					// server's code and message through, and data keeps the timestamp and random.
					if(result.errorCode.equals("0000")){
						result.result = "success";
					}
				}else{
					result.errorCode = "1";
					result.errorReason = "Server is exception!";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	Log.i(tag, "authentication(),authentication exit");
		return result;
	}
	
	public StRequestResult authentication(StAuthenticationData data) throws IOException{
		
		String xmlcontent;
    	String returnInfo;
    	// MAC and server settings are read before the try, so anything these calls throw reaches
    	// the caller directly.
    	String mac = SystemInfo.getMacAddr();
        String key=ServerInfo.getKey();
        String ver=ServerInfo.getVer();
        String pwd=ServerInfo.getPwd();
        String md5;
        String alias = ServerInfo.getAlias();
        Log.i(tag, "authentication(),authentication enter");
        StRequestResult result = new StRequestResult();
        result.result = "failure";
        // Two round trips: the user-info request returns a user id and token, then a signed
        // base-info request returns the final token plus channel, parameter and
        // neighbouring-frequency lists, all parsed from that second reply.
        try {
        	if(null == mVodServerAddr)
        	{
        		result.result = "failure";
        		result.errorCode = "0";
        		result.errorReason = "Server address is null or network is unuse!";
        		return  result;
        	}
			UserInfoTag userinfo = new UserInfoTag();
			userinfo.setMac(mac);
			userinfo.setPassword(pwd);
			userinfo.setStbProvider(key);
			userinfo.setVersion(ver);
			userinfo.setAlias(alias);
			xmlcontent = mXmlparse.requestUserInfoString(userinfo);
			returnInfo = NetWorkUtils.sendPostRequest(mVodServerAddr, xmlcontent);
			if(null != returnInfo && !returnInfo.equals("")){

				mBasetag = mXmlparse.readChannelXml_BaseTag(returnInfo);
				if(mBasetag != null){

					// The signature is the MD5 of userId + token + mac + key concatenated in that
					// order; the server's reply depends on this exact order.
					md5 = MD5Util.getMD5String(mBasetag.getUserId()+mBasetag.getToken()+mac+key);
					mBasetag.setUserSign(md5);
					mBasetag.setVersion(ver);
					data.itvtoken = mBasetag.getToken();
					data.userId = mBasetag.getUserId();
					data.areaCode = mBasetag.getAreaCode();
					data.resultCode = mBasetag.getResultCode();
					data.resultMessage = mBasetag.getResultMessage();
					result.errorCode = data.resultCode;
					result.errorReason = data.resultMessage;
					Log.e(tag, "result.errorCode="+result.errorCode);
					// A non-"0000" code from the first step ends here with result "failure", so no
					// second request is sent.
					if(!result.errorCode.equals("0000"))
					{
						return result;
					}

					// The base tag now carries the signature and version, so the second request is
					// built from it.
					xmlcontent = mXmlparse.requestBaseInfoString(mBasetag);
					returnInfo = NetWorkUtils.sendPostRequest(mVodServerAddr, xmlcontent);
					if(null != returnInfo && !returnInfo.equals("")){
						mBasetag = mXmlparse.readChannelXml_BaseTag(returnInfo);
						if(mBasetag != null){
							

							// The second reply's token replaces the one from the first reply,
							// while data.userId keeps the first reply's value.
							data.itvtoken = mBasetag.getToken();
							// User id and token are stored before the code check below, so they
							// are kept even when the second step reports an error.
							setCiTvCommunicateUserId(data.userId);
			                setItvToken(data.itvtoken);
			                result.errorCode = mBasetag.getResultCode();
			                result.errorReason = mBasetag.getResultMessage();
			                if(!result.errorCode.equals("0000"))
			        		{
			        			return result;
			        		}
						}else{
							result.errorCode = "1";
							result.errorReason = "Server is exception!";
							return result;
						}

						// Channels, parameters and frequencies are parsed from the same second
						// reply that supplied the base element.
						mChanneltag = mXmlparse.readChannelXml_channelTag(returnInfo);
						Log.i(tag, "mChanneltag.size()"+(mChanneltag == null ? 0 : mChanneltag.size()));
						// When the reply has no channels, data.channelInfo is not assigned here
						// and keeps whatever the caller put there.
						if( mChanneltag != null && mChanneltag.size() > 0){
							
							data.channelInfo = new StChannelInfo();
							data.channelInfo.channelInfos = new ArrayList<StChannelInfo.ChannelInfo>();
							
							data.channelInfo.channelInfos.clear();
							for(channelTag chtg : mChanneltag)
							{
								StChannelInfo.ChannelInfo channel = new StChannelInfo.ChannelInfo();
								channel.broadcastIp = chtg.getBroadcastIp();
								channel.broadcastPort = chtg.getBroadcastPort();
								channel.channelId = chtg.getChannelId();
								channel.name = chtg.getChannelName();
								channel.flag = chtg.getOrderFlag();
								channel.serviceId = chtg.getServiceId();
								channel.tsId = chtg.getTsid();
								channel.channelType = chtg.getTtvFlag();
								
								data.channelInfo.channelInfos.add(channel);
							}
							
						}else{
							Log.i(tag, "mChanneltag = null");
						}
						
						//读取andriod.Xml配置信息
						mParametertag = mXmlparse.readChannelXml_parameterTag(returnInfo);
						// Like the channel list, data.parameterInfo is only replaced when at least
						// one parameter element is present.
						if( mParametertag != null&&mParametertag.size() > 0){
							data.parameterInfo = new ArrayList<StAuthenticationData.ParameterInfo>();
							data.parameterInfo.clear();
							for(parameterTag pt : mParametertag)
							{
								StAuthenticationData.ParameterInfo param = new StAuthenticationData.ParameterInfo();
								param.code = pt.getCode();
								param.groupSep = pt.getGroupSeq();
								param.key = pt.getKey();
								param.value = pt.getValue();
								data.parameterInfo.add(param);
							}
						}else{							
							Log.i(tag, "mParametertag = null");
						}

						//读取邻频信息
						mZoneFreqInfotag = mXmlparse.readChannelXml_zoneFreqInfoTag(returnInfo);
						// Neighbouring-frequency entries go into data.zoneFreqInfo, built the same
						// way getNoticeChannel fills its list.
						if( mZoneFreqInfotag != null&&mZoneFreqInfotag.size() > 0){
							
							data.zoneFreqInfo = new StNoticeChannelInfo();
							data.zoneFreqInfo.channelInfos = new ArrayList<StNoticeChannelInfo.NoticeChannelInfo>();
							data.zoneFreqInfo.channelInfos.clear();
							for(zoneFreqInfoTag zone : mZoneFreqInfotag)
							{
								StNoticeChannelInfo.NoticeChannelInfo channel = new StNoticeChannelInfo.NoticeChannelInfo();
								channel.frequence = zone.getFrequence();
								channel.qamMode = zone.getQamMode();
								channel.symbolRate = zone.getSymbolRate();
								data.zoneFreqInfo.channelInfos.add(channel);
							}
							
						}else{
							Log.i(tag, "mZoneFreqInfotag = null");
						}
					}else{
						result.errorCode = "1";
						result.errorReason = "Server is exception!";
						return result;
					}
				}else{
					Log.i(tag, "basetag = null");
					result.errorCode = "1";
                    result.errorReason = "Server is exception!";
				}
				// Reached only after a non-empty first reply; an empty or null first reply leaves
				// result at "failure".
				result.result = "success";
			}
		} catch (IOException e) {
			// The IOException is logged and then rethrown; other exception types are not caught
			// here and propagate unchanged.
			e.printStackTrace();
			throw e;
		}

        Log.i(tag, "authentication(),authentication exit");
		return result;
	}
	
	 /**
     * @brief 设置当前令牌，并返回上一个令牌.
     * @param itvToken 需要设置的令牌.
     * @return String, 返回上一个令牌.
     */
	public String setItvToken(String itvToken){
		// Besides the field, the token is written to the system property, so it can be read
		// outside this object.
		Log.i(tag, "setItvToken(), set token!");
		String oldToken = mItvToken;
		mItvToken = itvToken;
		SystemProperties.set(PROPERTY_TOKEN, itvToken);
		return oldToken;
	}
	
	 /**
     * @brief 获取当前用户账号ID，userId是指示用户身份的唯一标志.
     * @param void.
     * @return string, 获取用户ID成功时返回用户ID, 否则返回null.
     */
	public String getUserId(){
		// Null until authentication or setCiTvCommunicateUserId has stored an id.
		Log.i(tag, "getUserId(), userId=" + mUserId);
		return mUserId;
	}
	
	/**
	 * Posts an empty body and copies any neighbouring-frequency entries into data.channelInfos.
	 */
	public StRequestResult getNoticeChannel(StNoticeChannelInfo data){
		
        String returnInfo = null ;
        Log.i(tag, "getNoticeChannel(),getNoticeChannel enter");
        String ver = ServerInfo.getVer();
        String userid= getUserId();
    	StRequestResult result = new StRequestResult();
    	try {
    		if(null == mVodServerAddr)
    		{
    			result.result = "failure";
    			result.errorCode = "";
    			result.errorReason = "Server address is null or network is unuse!";
    			return result;
    		}
			// Exceptions from the post are swallowed; returnInfo then stays null and the method
			// reports failure below.
			returnInfo = NetWorkUtils.sendPostRequest(mVodServerAddr,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any non-empty reply counts as success, even one with no frequency entries; errorCode is
		// not set on this path.
		if(null != returnInfo && !returnInfo.equals("")){
			mZoneFreqInfotag = mXmlparse.readChannelXml_zoneFreqInfoTag(returnInfo);
			if( mZoneFreqInfotag != null&&mZoneFreqInfotag.size() > 0){
				// The list is replaced only when entries exist, otherwise data.channelInfos is
				// left untouched.
				data.channelInfos = new ArrayList<StNoticeChannelInfo.NoticeChannelInfo>();
				data.channelInfos.clear();
				for(zoneFreqInfoTag zone : mZoneFreqInfotag)
				{
					StNoticeChannelInfo.NoticeChannelInfo channel = new StNoticeChannelInfo.NoticeChannelInfo();
					channel.frequence = zone.getFrequence();
					channel.qamMode = zone.getQamMode();
					channel.symbolRate = zone.getSymbolRate();
					data.channelInfos.add(channel);
				}
				
			}else{
				Log.i(tag, "mZoneFreqInfotag = null");
			}
        	
        
        	Log.i(tag, "get notice channel is "+returnInfo);
    		result.result = "success";
		}else{
			result.result = "failure";
			Log.i(tag, "NetWorkUtils.sendPostRequest failure");
		}
    	Log.i(tag, "getNoticeChannel(),getNoticeChannel exit");
		return result;
	}
	
	/**
	 * Posts an empty body and copies every channel element into data.channelInfos, in reply order.
	 */
	public StRequestResult getChannels(StChannelInfo data) {

        String returnInfo = null ;
        Log.i(tag, "getChannels(),getChannels enter");
    	StRequestResult result = new StRequestResult();
    	try {
    		if(null == mVodServerAddr)
    		{
    			result.result = "failure";
    			result.errorCode = "";
    			result.errorReason = "Server address is null or network is unuse!";
    			return result;
    		}
			returnInfo = NetWorkUtils.sendPostRequest(mVodServerAddr,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success depends only on getting a non-empty reply, not on the server code or on finding
		// any channels.
		if(null != returnInfo && !returnInfo.equals("")){
			mChanneltag = mXmlparse.readChannelXml_channelTag(returnInfo);
			if( mChanneltag != null && mChanneltag.size() > 0){
				data.channelInfos = new ArrayList<StChannelInfo.ChannelInfo>();
				data.channelInfos.clear();
				for(channelTag chtg : mChanneltag)
				{
					StChannelInfo.ChannelInfo channel = new StChannelInfo.ChannelInfo();
					channel.broadcastIp = chtg.getBroadcastIp();
					channel.broadcastPort = chtg.getBroadcastPort();
					channel.channelId = chtg.getChannelId();
					channel.name = chtg.getChannelName();
					channel.flag = chtg.getOrderFlag();
					channel.serviceId = chtg.getServiceId();
					channel.tsId = chtg.getTsid();
					channel.channelType = chtg.getTtvFlag();
					
					data.channelInfos.add(channel);
				}
				
			}else{
				Log.i(tag, "mChanneltag = null");
			}
				
        	// The base element is read only to pass its result code through; if it is absent
        	// errorCode stays unset.
        	mBasetag = mXmlparse.readChannelXml_BaseTag(returnInfo);
        	if(mBasetag != null){
        		result.errorCode = mBasetag.getResultCode();
        	}else{
        		Log.i(tag, "mBasetag = null");
        	}
        	
        	result.result = "success";
		}else{
			result.result = "failure";
        	Log.i(tag, "NetWorkUtils.sendPostRequest failure");
		}
    	Log.i(tag, "getChannels(),getChannels exit");
		return result;
	}

	public StRequestResult getCorrelativeTVProgram(String channelId,String programName, long startTime,StProgramInfo data) {
		return null;
	}
	
	/**
	 * Returns the time-shift URL from the reply's base element, or null when there is no address,
	 * the post fails or throws, or the reply has no base element.
	 */
	public String getCorrelativeTSTVURL(int channelId, long startTime) {
		
        String rtsp = null;
        String returnInfo = null ; 
        Log.i(tag, "getCorrelativeTSTVURL(),getCorrelativeTSTVURL enter");
        String ver = ServerInfo.getVer();
        String userid = getUserId();
        String xmlcontent;
        try {
        	if(null == mVodServerAddr)
        		return rtsp;
        	
        	// Numbers are sent as decimal strings by concatenation, e.g. channelId 12 and
        	// startTime 1500 become "12" and "1500".
        	xmlcontent = mXmlparse.requestTimeShiftURL(userid,
					channelId+"", startTime+"", ver);
			returnInfo = NetWorkUtils.sendPostRequest(mVodServerAddr,xmlcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(null != returnInfo && !returnInfo.equals("")){
        	
        	mBasetag = mXmlparse.readChannelXml_BaseTag(returnInfo);
			if(mBasetag != null){
				rtsp = mBasetag.getTtvURL();
				Log.i(tag, "rtsp=" + rtsp);
			}else{
				Log.i(tag, "mBasetag = null");
			}
		}else{
        	Log.i(tag, "NetWorkUtils.sendPostRequest failure");
		}
		return rtsp;
	}
	/**
	 * Requests the program list for one channel using the stored user id and copies each program's
	 * ids, name and times into data.programInfos.
	 */
	public StRequestResult getTVProgram(String channelId, StProgramInfo data) {


        String returnInfo = null ; 
        String ver = ServerInfo.getVer();
        String userid = getUserId();
        String xmlcontent;
    	StRequestResult result = new StRequestResult();
        try {
        	if(null == mVodServerAddr)
        	{
        		result.result = "failure";
        		result.errorCode = "";
        		// Unlike the other methods, this reason does not mention the network, since only
        		// the address is checked.
        		result.errorReason = "Server address is null";
        		return result;
        	}
        	xmlcontent = mXmlparse.requestTVPrograms(userid,channelId,
					ver);
			returnInfo = NetWorkUtils.sendPostRequest(mVodServerAddr,xmlcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(null != returnInfo && !returnInfo.equals("")){
			mProgramVoTags = mXmlparse.readChannelXml_programVoTag(returnInfo);
			// With no program elements, data.programInfos is not replaced, yet the result below is
			// still "success".
			if(mProgramVoTags != null && mProgramVoTags.size() > 0){
				
				data.programInfos = new ArrayList<StProgramInfo.ProgramInfo>();
				data.programInfos.clear();
				for(programVoTag programTag: mProgramVoTags)
				{
					StProgramInfo.ProgramInfo program = new StProgramInfo.ProgramInfo();
					program.channelId = programTag.getChannelId();
					program.programId = programTag.getProgramId();
					program.programName = programTag.getProgramName();
					program.startTime = programTag.getStartTime();
					program.endTime = programTag.getEndTime();
					data.programInfos.add(program);
				}
			
			}
			else{
				Log.i(tag, "mProgramVoTags = null");
			}
			result.result = "success";
		}else{
			result.result = "failure";
        	Log.i(tag, "NetWorkUtils.sendPostRequest failure");
		}
		    
	    	// The closing log needs both data and its list to be non-null, so a missing list skips
	    	// it.
	    	if(data != null && data.programInfos != null)
	    	{
	    		Log.i(tag, "getTVProgram(),getTVProgram exit, size is " + data.programInfos.size());
	    	}
			return result;
	}
}
