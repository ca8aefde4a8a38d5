/*
 * Holds a list of notice-channel entries, each giving frequency, QAM mode, symbol rate, table id
 * and PID as strings.
 */
package android.ccdt.vod.citvVod.data;

import java.util.List;

public final class StNoticeChannelInfo {
	public List<NoticeChannelInfo> channelInfos;
	
	public static final class NoticeChannelInfo{
		public String qamMode = null;
		public String symbolRate = null;
		public String frequence = null;
		public String tableId = null;
		public String pid = null;
	}
}
