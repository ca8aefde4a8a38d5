/*
 * Holds five String values with plain accessors. Nothing is parsed or checked, and every field
 * starts as null.
 */
package android.ccdt.vod.citvVod.xmlparse.tag;

/**
 * One programme of a channel's programme list.
 */
public class programVoTag {
	private String channelId;
	private String programId;
	private String programName;
	/**
	 * The start and end times are stored as text. Nothing checks their format or that the start
	 * comes before the end.
	 */
	private String startTime;
	private String endTime;
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getProgramId() {
		return programId;
	}
	public void setProgramId(String programId) {
		this.programId = programId;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
