/*
 * Keeps the parent's counter-based logic numbers, starting at 1111 per instance, but its finish
 * calls resetProgramLogicNumAndSortKey rather than resetProgramLogicNum. It uses the same three
 * groups, each ordered by SortKey ascending: ServiceType 1 from firstLogicNum, ServiceType 2 from
 * 1, and all other types from 10001.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class LogicNumberGenerator_V202R201HaiWaiFta extends LogicNumberGenerator_V200R303GuangXi {
    @Override
    public void finish(int firstLogicNum) {
        final String[] mSelectionArgsForTV = {String.valueOf(1)};
        final String[] mSelectionArgsForRadio = {String.valueOf(2)};
        final String mSortOrderByKey = "SortKey ASC";

        sLog.LOGD("finish(), re-sort logic number & sortkey for tv");
        int begin = firstLogicNum;
        sLog.LOGI("finish(), begin:" + begin);
        resetProgramLogicNumAndSortKey("_id", "ServiceType = ?", mSelectionArgsForTV, mSortOrderByKey, begin);

        sLog.LOGD("finish(), re-sort logic number for audio");
        resetProgramLogicNumAndSortKey("_id", "ServiceType = ?", mSelectionArgsForRadio, mSortOrderByKey, 1);

        final String[] selection = {String.valueOf(1), String.valueOf(2)};
        sLog.LOGD("finish(), re-sort logic number for others");
        // The two placeholders take 1 and 2, so this group holds every service type other than
        // types 1 and 2.
        resetProgramLogicNumAndSortKey("_id", "ServiceType != ? AND ServiceType != ? ", selection, mSortOrderByKey, 10001);
    }

    @Override
    public int getProgramLogicNumber(StChannel theChannel) {
        return super.getProgramLogicNumber(theChannel);
    }
}
