package cn.sollarix.widget.pickimage.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen width in pixels, read once by initScreen and kept for the static getters.
 */
public class ScreenUtils {
    private static int screenW;

    public static void initScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenW = dm.widthPixels;
    }

    public static int getScreenW() {
        return screenW;
    }
}
