/*
 * Keys channels by service ID, padded to at least four digits. The service name may be null here,
 * and only a null channel or missing serviceIdent yields InvalidSortKey.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class SortKeyGenerator_V200R304Hebei extends SortKeyGenerator {
    @Override
    public String getProgramSortKey(StChannel channel) {
        String sortKey;
        if ((channel == null) || (channel.serviceIdent == null)) {
            sLog.LOGE("getProgramSortKey(), invalid program! channel=" + channel);
            sortKey = InvalidSortKey;
            return sortKey;
        }

        sortKey = String.format("%04d", channel.serviceIdent.serviceId);
        return sortKey;
    }
}
