/*
 * Public-field holder passed to the helper's getChannels request: a list of channels, each with
 * name, ids, flag, type and broadcast IP and port as strings, plus a ccIp and ccPort pair.
 */
package android.ccdt.vod.citvVod.data;

import java.util.List;

public final class StChannelInfo {

	public List<ChannelInfo> channelInfos;
	
	public String ccIp = null;
	public String ccPort = null;
	
	public static final class ChannelInfo{
		public String name = null;
		public String resourcename = null;
		public String serviceId = null;
		public String tsId = null;
		public String channelId = null;
		public String flag = null;
		public String broadcastIp = null;
		public String broadcastPort = null;
		public String channelType = null;
	}
}
