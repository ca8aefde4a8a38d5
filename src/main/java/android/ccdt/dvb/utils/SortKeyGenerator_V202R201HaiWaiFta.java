/*
 * Builds a key from the original network, transport stream and service IDs, each as four-digit
 * uppercase hex, so IDs 1, 42 and 256 give "NetId0001#TpId002A#SvId0100". A missing serviceIdent
 * yields InvalidSortKey.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class SortKeyGenerator_V202R201HaiWaiFta extends SortKeyGenerator {
    @Override
    public String getProgramSortKey(StChannel theChannel) {
        if ((theChannel == null) || (theChannel.serviceIdent == null)) {
            sLog.LOGE("getProgramSortKey(), invalid program! channel=" + theChannel);
            return InvalidSortKey;
        }

        return String.format("NetId%04X#TpId%04X#SvId%04X",
                theChannel.serviceIdent.originalNetworkId,
                theChannel.serviceIdent.transportStreamId,
                theChannel.serviceIdent.serviceId);
    }
}
