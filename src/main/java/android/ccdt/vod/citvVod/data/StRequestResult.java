/*
 * Result of a server request, returned by the provider helper's request methods: a result string,
 * an error code and a reason, plus fixed status texts.
 */
package android.ccdt.vod.citvVod.data;

public final class StRequestResult 
{
    public static final String FAILURE = "failure";
    public static final String SUCCESS = "success";
    public static final String SERVER_UNREACHABLE = "Server address is null or network is unuse!";
    public static final String SERVER_EXCEPTION = "Server is exception!";
    
    public String result = null;
    public String errorCode = null;
    public String errorReason = null;
}
