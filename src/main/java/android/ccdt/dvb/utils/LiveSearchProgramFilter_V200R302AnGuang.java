/*
 * Discards services whose service id exceeds 2000; for example, 2001 is discarded while 2000 is
 * kept. A null program or service identity gets DoNothing.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class LiveSearchProgramFilter_V200R302AnGuang extends LiveSearchProgramFilter {

	@Override
	public FilterResult filterProcessProgram(StChannel program)
	{
		if (program == null || program.serviceIdent == null)
		{
			sLog.LOGE("filterProcessProgram(), invalid param! program=" + program);
			return FilterResult.DoNothing;
		}

		if (program.serviceIdent.serviceId > 2000)
        {
			return FilterResult.DiscardService;
        }

		return FilterResult.DoNothing;
	}

}
