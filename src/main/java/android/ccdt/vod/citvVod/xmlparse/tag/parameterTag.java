/*
 * Mutable holder for one parameter entry's five strings (code, group sequence, key, value and
 * extra info); each field starts null and its setter stores any value, null included, without
 * checks.
 */
package android.ccdt.vod.citvVod.xmlparse.tag;

public class parameterTag {
	private String code;
	private String groupSeq;
	private String key;
	private String value;
	/**
	 * Kept beside the key and value pair; set and read only through its own accessors.
	 */
	private String parameterInfo;
	public String getParameterInfo() {
		return parameterInfo;
	}
	public void setParameterInfo(String parameterInfo) {
		this.parameterInfo = parameterInfo;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getGroupSeq() {
		return groupSeq;
	}
	public void setGroupSeq(String groupSeq) {
		this.groupSeq = groupSeq;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
