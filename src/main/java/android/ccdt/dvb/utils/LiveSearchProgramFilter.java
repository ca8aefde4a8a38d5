/*
 * Provides the per-project program filter used during a live search. getInstance picks a subclass
 * once from the configured project name and falls back to this base class for Common or unknown
 * names. Callers bracket filtering with prepare, which keeps the previous context when passed
 * null, and finish, which clears it. The base filterProcessProgram returns DoNothing for every
 * program, so only subclasses change the outcome.
 */
package android.ccdt.dvb.utils;

import android.ccdt.config.Config;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.utils.DvbLog;
import android.content.Context;

public class LiveSearchProgramFilter {

	/**
	 * Outcomes a filter reports for one service during a search.
	 */
	public enum FilterResult {
		DoNothing,
		DiscardService,
		ModifiedService,
		NeedSkip,
		NotSkipForAuthority
	}

	protected static final DvbLog sLog = new DvbLog(LiveSearchProgramFilter.class);
	protected LiveSearchProgramFilter() {
		mContext = null;
	}
	
    /**
     * Volatile so that the unsynchronized first check sees a fully built instance created by
     * another thread.
     */
    private static volatile LiveSearchProgramFilter msInstance = null;
    private Context mContext = null;
    
    public static LiveSearchProgramFilter getInstance() {
        if (msInstance != null)
            return msInstance;

        synchronized (LiveSearchProgramFilter.class) {
            if (msInstance == null) {
            	String projectName = Config.getInstance().getProjectName();
            	sLog.LOGD("getInstance(), ========= create instance of LiveSearchProgramFilter =========. projectName=" + projectName);

            	if ("Common".equalsIgnoreCase(projectName)) {
            		msInstance = new LiveSearchProgramFilter();
            	} else if ("V200R301Baoding".equalsIgnoreCase(projectName)) {
            		msInstance = new LiveSearchProgramFilter_V200R301Baoding();
            	} else if ("V200R302AnGuang".equalsIgnoreCase(projectName)) {
            		msInstance = new LiveSearchProgramFilter_V200R302AnGuang();
            	} else if ("V200R304Hebei".equalsIgnoreCase(projectName)) {
            		msInstance = new LiveSearchProgramFilter_V200R304Hebei();
            	} else if ("V200R302AnGuang-Liuan".equalsIgnoreCase(projectName)) {
            		msInstance = new LiveSearchProgramFilter_V200R302AnGuangLiuAn();
            	} else if ("V202R201HaiWaiFta".equalsIgnoreCase(projectName)) {
            		msInstance = new LiveSearchProgramFilter_V202R201HaiWaiFta();
            	} else {
            		sLog.LOGE("getInstance(), unknown project name!!! just use common.");
                	msInstance = new LiveSearchProgramFilter();
                }
            }
        }

        return msInstance;
    }
	
    /**
     * A null context keeps the one from an earlier prepare; an error is logged only if no context
     * has been set.
     */
    public void prepare(Context context, int flag)
    {
    	if (context != null)
    		mContext = context;
    	if (mContext == null)
    	{
    		sLog.LOGE("prepare(), invalid context! ");
    	}
    }
    public void finish(int flag)
    {
    	mContext = null;
    }
    public FilterResult filterProcessProgram(StChannel program)
    {
    	return FilterResult.DoNothing;
    }
    
}
