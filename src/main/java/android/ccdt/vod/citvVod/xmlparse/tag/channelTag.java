/*
 * Carries eight text fields through plain getters and setters, with nothing computed, checked or
 * defaulted. Each value is null until its setter runs, so a reader must expect null for any field
 * that was never set.
 */
package android.ccdt.vod.citvVod.xmlparse.tag;

/**
 * One channel of a reply.
 */
public class channelTag {
	private String broadcastIp;
	/**
	 * The port, the ids and both flags are Strings, not numbers or booleans. To use the port
	 * numerically a caller must parse it, e.g. Integer.parseInt(getBroadcastPort()), and deal with
	 * null or non-numeric text itself.
	 */
	private String broadcastPort;
	private String channelId;
	private String channelName;
	private String orderFlag;
	private String serviceId;
	private String tsid;
	private String ttvFlag;
	public String getBroadcastIp() {
		return broadcastIp;
	}
	public void setBroadcastIp(String broadcastIp) {
		this.broadcastIp = broadcastIp;
	}
	public String getBroadcastPort() {
		return broadcastPort;
	}
	public void setBroadcastPort(String broadcastPort) {
		this.broadcastPort = broadcastPort;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getOrderFlag() {
		return orderFlag;
	}
	public void setOrderFlag(String orderFlag) {
		this.orderFlag = orderFlag;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getTsid() {
		return tsid;
	}
	public void setTsid(String tsid) {
		this.tsid = tsid;
	}
	public String getTtvFlag() {
		return ttvFlag;
	}
	public void setTtvFlag(String ttvFlag) {
		this.ttvFlag = ttvFlag;
	}
}
