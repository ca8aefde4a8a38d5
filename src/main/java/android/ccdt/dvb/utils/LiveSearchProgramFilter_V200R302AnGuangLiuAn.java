/*
 * Returns DoNothing for every program, including null, so no service is filtered.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class LiveSearchProgramFilter_V200R302AnGuangLiuAn extends LiveSearchProgramFilter {

	@Override
	public FilterResult filterProcessProgram(StChannel program)
	{
		return FilterResult.DoNothing;
	}

}
