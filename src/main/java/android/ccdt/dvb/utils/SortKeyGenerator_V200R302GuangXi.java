/*
 * Keys channels by their already assigned logicNumber, padded to at least four digits, e.g. 7
 * becomes "0007". Name and serviceIdent are still required, else InvalidSortKey is returned.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class SortKeyGenerator_V200R302GuangXi extends SortKeyGenerator {
    @Override
    public String getProgramSortKey(StChannel channel) {
        String sortKey;
        if ((channel == null) || (channel.serviceName == null) || (channel.serviceIdent == null)) {
            sLog.LOGE("getProgramSortKey(), invalid program! channel=" + channel);
            sortKey = InvalidSortKey;
            return sortKey;
        }

        sortKey = String.format("%04d", channel.logicNumber);
        return sortKey;
    }
}
