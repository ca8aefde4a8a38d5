/*
 * Uses each channel's service ID as its logic number; a null channel or null serviceIdent is
 * logged and gets 9999 instead.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class LogicNumberGenerator_V200R304Hebei extends LogicNumberGenerator {
    @Override
    public int getProgramLogicNumber(StChannel theChannel) {
        int nLogicNumber = 9999;
        if (theChannel != null && theChannel.serviceIdent != null) {
            nLogicNumber = theChannel.serviceIdent.serviceId;
        } else {
            sLog.LOGE("getProgramLogicNumber(), invalid param! program=" + theChannel);
        }
        return nLogicNumber;
    }
}
