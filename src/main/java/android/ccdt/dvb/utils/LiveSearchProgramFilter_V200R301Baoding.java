/*
 * Discards any service whose name equals one fixed name string and leaves all others unchanged; a
 * null program is logged and gets DoNothing.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class LiveSearchProgramFilter_V200R301Baoding extends LiveSearchProgramFilter {

	private final String mZeroProgramName = "\u65b0\u5a92\u4f53\u5bfc\u89c6"; 

    @Override
    public FilterResult filterProcessProgram(StChannel program)
	{
		if (program == null)
		{
			sLog.LOGE("filterProcessProgram(), invalid param! program=" + program);
			return FilterResult.DoNothing;
		}
		
		if (mZeroProgramName.equals(program.serviceName))
			return FilterResult.DiscardService;

    	return FilterResult.DoNothing;
	}

}
