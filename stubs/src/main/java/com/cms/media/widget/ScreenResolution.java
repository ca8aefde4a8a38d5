// Stand-in for the camera vendor SDK's com.cms.media.widget.ScreenResolution (not served by any
// registry): the display size in pixels.
package com.cms.media.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

public class ScreenResolution {

    /** (width, height) of the display in pixels, in the current orientation. */
    public static Pair<Integer, Integer> getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Pair<>(dm.widthPixels, dm.heightPixels);
    }
}
