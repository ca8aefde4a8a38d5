/*
 * Uses the service ID, zero-padded to at least four digits, as the sort key, so 42 becomes "0042";
 * a missing name or serviceIdent yields InvalidSortKey.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class SortKeyGenerator_V200R302AnGuang extends SortKeyGenerator {
    @Override
    public String getProgramSortKey(StChannel channel) {
        String sortKey;
        if ((channel == null) || (channel.serviceName == null) || (channel.serviceIdent == null)) {
            sLog.LOGE("getProgramSortKey(), invalid program! channel=" + channel);
            sortKey = InvalidSortKey;
            return sortKey;
        }

        sortKey = String.format("%04d", channel.serviceIdent.serviceId);
        return sortKey;
    }
}
