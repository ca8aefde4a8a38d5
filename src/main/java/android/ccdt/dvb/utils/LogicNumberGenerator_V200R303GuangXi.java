/*
 * Numbers channels for this project: getProgramLogicNumber hands each call the next value of a
 * per-instance counter that starts at 1111. finish later renumbers stored programs in three groups
 * through the inherited resetProgramLogicNum, each group ordered by SortKey ascending.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;
import android.content.Context;

class LogicNumberGenerator_V200R303GuangXi extends LogicNumberGenerator {
    private int mCurProgramLogicNum = 1111;

    @Override
    protected void onRebootAction(String strAction) {
        // Any reboot action triggers renumbering, with the ServiceType 1 group starting at 0.
        finish(0);
    }

    @Override
    public void prepare(Context theContext, int beginLogicNum) {
        super.prepare(theContext, beginLogicNum);
    }

    @Override
    public void finish(int firstLogicNum) {
        // ServiceType 1 is renumbered from the caller's firstLogicNum, type 2 from 1, and every
        // other type from 10001, so each group is numbered independently of the others.
        final String[] mSelectionArgsForTV = {String.valueOf(1)};
        final String[] mSelectionArgsForRadio = {String.valueOf(2)};
        final String mSortOrderByKey = "SortKey ASC";

        sLog.LOGD("finish(), re-sort logic number for tv");
        int begin = firstLogicNum;
        sLog.LOGI("finish(), begin:" + begin);
        resetProgramLogicNum("_id", "ServiceType = ?", mSelectionArgsForTV, mSortOrderByKey, begin);

        sLog.LOGD("finish(), re-sort logic number for audio");
        resetProgramLogicNum("_id", "ServiceType = ?", mSelectionArgsForRadio, mSortOrderByKey, 1);

        final String[] selection = {String.valueOf(1), String.valueOf(2)};
        sLog.LOGD("finish(), re-sort logic number for others");
        resetProgramLogicNum("_id", "ServiceType != ? AND ServiceType != ? ", selection, mSortOrderByKey, 10001);
    }

    @Override
    public int getProgramLogicNumber(StChannel theChannel) {
        return mCurProgramLogicNum++;
    }
}
