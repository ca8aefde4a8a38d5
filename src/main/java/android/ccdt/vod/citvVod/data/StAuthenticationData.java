/*
 * Public-field holder passed to the helper's authentication request: token, user id, area code,
 * result code and message, a list of key/value parameter entries, channel info, and notice-channel
 * data held under zoneFreqInfo.
 */
package android.ccdt.vod.citvVod.data;

import java.util.List;

public final class StAuthenticationData {
	public String itvtoken = null;
	public String userId = null;
	public String areaCode = null;
	public String resultCode = null;
	public String resultMessage = null;
	
	public List<ParameterInfo> parameterInfo;
	public StChannelInfo channelInfo = null;
	
	public static final class ParameterInfo {
		public String key = null;
		public String value = null;
		public String code = null;
		public String groupSep = null;
	}
	
	public static final class zoneFreqInfo{
		public String frequence = null;
		public String qamMode = null;
		public String symbolRate = null;
	}
	
	public StNoticeChannelInfo zoneFreqInfo = null;
}
