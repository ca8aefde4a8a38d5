/*
 * Carries a request outcome in three public string fields that stay null until set; Communicate
 * sets only result, to FAILURE or SUCCESS, and the other constants are message texts.
 */
package android.ccdt.portal.data;

public final class Result {
	public static final String FAILURE = "failure"; //服务器访问失败或xml解析失败
	public static final String SUCCESS = "success";
	public static final String SERVER_UNREACHABLE = "Server address is null or network is unuse!";
	public static final String PARSE_FAILURE = "Parse failure!";
	public static final String SERVER_EXCEPTION = "Server is exception!";
	public static final String OTHER_EXCEPTION = "Other exception!";
	
    public String result = null;
    public String errorCode = null;
    public String errorReason = null;

}
