/*
 * Either finishes the calling activity after raising an application-wide flag, or switches
 * MainActivity to page PAGE_COUNT.
 */
package com.melrero.sollarix.util;

import android.app.Activity;
import android.content.Context;

import com.melrero.sollarix.HomeApplication;
import com.melrero.sollarix.activity.MainActivity;

public class JumpUtil {
    public static void gotoTao(Context context, boolean isFromNotMainActvity)  {
        if (isFromNotMainActvity) {
            HomeApplication.setIsJumpToTao(true);
            ((Activity)context).finish();
        } else {
            MainActivity.setCurrent(MainActivity.PAGE_COUNT);
        }
    }
}
