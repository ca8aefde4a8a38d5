/*
 * Orders channels by service ID, padded to at least four digits, except the channel whose name
 * equals mZeroProgramName, which gets "0000" and so shares the key of service ID 0. A missing name
 * or serviceIdent gives InvalidSortKey.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class SortKeyGenerator_V200R301Baoding extends SortKeyGenerator {
    private final String mZeroProgramName = "新媒体导视";

    @Override
    public String getProgramSortKey(StChannel channel) {
        String sortKey;
        if ((channel == null) || (channel.serviceName == null) || (channel.serviceIdent == null)) {
            sLog.LOGE("getProgramSortKey(), invalid program! channel=" + channel);
            sortKey = InvalidSortKey;
            return sortKey;
        }

        if (mZeroProgramName.equals(channel.serviceName)) {
            sortKey = "0000";
        } else {
            sortKey = String.format("%04d", channel.serviceIdent.serviceId);
        }

        return sortKey;
    }
}
