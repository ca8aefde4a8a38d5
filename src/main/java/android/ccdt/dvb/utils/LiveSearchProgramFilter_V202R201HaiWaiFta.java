/*
 * Delegates to the base filter, so every program gets DoNothing.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class LiveSearchProgramFilter_V202R201HaiWaiFta extends LiveSearchProgramFilter {

	@Override
	public FilterResult filterProcessProgram(StChannel program)
	{
		return super.filterProcessProgram(program);
	}

}
