/*
 * Three String fields behind plain accessors. Each field is null until set, and values are never
 * parsed.
 */
package android.ccdt.vod.citvVod.xmlparse.tag;

/**
 * One adjacent frequency (notice channel) of a reply.
 */
public class zoneFreqInfoTag {
	private String frequence;
	private String qamMode;
	private String symbolRate;
	public String getFrequence() {
		return frequence;
	}
	public void setFrequence(String frequence) {
		this.frequence = frequence;
	}
	public String getQamMode() {
		return qamMode;
	}
	public void setQamMode(String qamMode) {
		this.qamMode = qamMode;
	}
	public String getSymbolRate() {
		return symbolRate;
	}
	public void setSymbolRate(String symbolRate) {
		this.symbolRate = symbolRate;
	}
}
