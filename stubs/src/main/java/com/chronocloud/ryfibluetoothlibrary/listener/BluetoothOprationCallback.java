// Stand-in for the chronocloud scale SDK (com.chronocloud.ryfibluetoothlibrary): replies of the connected scale,
// delivered on the main thread.
package com.chronocloud.ryfibluetoothlibrary.listener;

import android.content.Context;
import android.content.Intent;

import com.chronocloud.ryfibluetoothlibrary.entity.TestDataInfo;
import com.chronocloud.ryfibluetoothlibrary.entity.User;

import java.util.List;

public interface BluetoothOprationCallback {
    void onZero(int status);
    void onWriteNumber(int result);
    void onWeight(int unit, double weight);
    void onUserIsExist(int result);
    void onUpdateUser(int result);
    void onTestDataInfo(TestDataInfo data);
    void onSelectUserScale(int result);
    void onSelectUserScale(List<TestDataInfo> testDataList);
    void onSelectAllUser(Context context, Intent intent, List<User> userList);
    void onResetScaleParam(int result);
    void onReadNumber(String number);
    void onReadMacAddress(String mac);
    void onQuitPureGuestMode(int result);
    void onPureGuestMode(int result);
    void onGetUserInfo(User user);
    void onDisconnected(Context context, Intent intent);
    void onDeleteUserScale(int result);
    void onDeleteUser(int result);
    void onCreateNewUser(int result);
    void onConnectSuccess(Context context, Intent intent);
}
