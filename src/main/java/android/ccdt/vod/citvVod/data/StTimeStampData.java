/*
 * Public-field pair of a timestamp and a random value, both strings.
 */
package android.ccdt.vod.citvVod.data;

public final class StTimeStampData {
	public String timeStamp = null;
	public String random = null;
}
