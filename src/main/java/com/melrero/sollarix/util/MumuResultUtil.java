/*
 * Turns a high and a low reading into a level label string, then maps that label to an icon and a
 * colour. The mapping methods compare the label with the same string resources, so they only
 * recognise labels produced from those resources.
 */
package com.melrero.sollarix.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melrero.sollarix.R;

public class MumuResultUtil {
    /**
     * Branches are tried in order, and the first match wins. Example: 125 and 85 fail the first
     * two tests (125 is not below 120) and satisfy 120..139 with 80..99, giving the normal label.
     */
    public static String analyseReslut(Context context, int high, int low) {
        int highLevel = high;
        int lowLevel = low;
        // A pair that matches no branch, such as 130 and 70, keeps this initial nice label.
        String mumuResult = context.getResources().getString(R.string.nice);
        // Both readings must be low. 85 with 65 fails here and then passes the next test as nice.
        if (highLevel < 90 && lowLevel < 60) {
            mumuResult = context.getResources().getString(R.string.low);
        } else if (highLevel < 120 && lowLevel < 80) {
            mumuResult = context.getResources().getString(R.string.nice);
        } else if (highLevel > 120 && highLevel < 139 && lowLevel > 80 && lowLevel < 99) {
            mumuResult = context.getResources().getString(R.string.normal);
        } else if (highLevel > 140 && highLevel < 159 && lowLevel > 90 && lowLevel < 99) {
            mumuResult = context.getResources().getString(R.string.light);
        } else if (highLevel > 160 && highLevel < 179 && lowLevel > 100 && lowLevel < 109) {
            mumuResult = context.getResources().getString(R.string.moderate);
        } else if (highLevel >= 180 && lowLevel >= 110) {
            mumuResult = context.getResources().getString(R.string.severe);
        }
        return mumuResult;
    }

    public static Drawable analyseResultDrawable(Context context, String mumuResult) {
        Drawable levelIcon;
        // Each comparison reloads the string from resources, so a label from another locale falls
        // to the last branch.
        if (mumuResult.equals(context.getResources().getString(R.string.low))) {
            levelIcon = context.getResources().getDrawable(R.drawable.icon_device_mumu_data_low);
        } else if (mumuResult.equals(context.getResources().getString(R.string.nice))) {
            // Nice and normal share one icon, and light and moderate share another.
            levelIcon = context.getResources().getDrawable(R.drawable.icon_device_mumu_data_normal);
        } else if (mumuResult.equals(context.getResources().getString(R.string.normal))) {
            levelIcon = context.getResources().getDrawable(R.drawable.icon_device_mumu_data_normal);
        } else if (mumuResult.equals(context.getResources().getString(R.string.light))) {
            levelIcon = context.getResources().getDrawable(R.drawable.icon_device_mumu_data_high);
        } else if (mumuResult.equals(context.getResources().getString(R.string.moderate))) {
            levelIcon = context.getResources().getDrawable(R.drawable.icon_device_mumu_data_high);
        } else {
            // Severe and any unrecognised label both get the danger icon.
            levelIcon = context.getResources().getDrawable(R.drawable.icon_device_mumu_data_danger);
        }
        return levelIcon;
    }

    public static int analyseResultColor(Context context, String mumuResult) {
        int levelColor;
        // Each level has its own colour. The else branch covers severe and any string that matches
        // none of the labels.
        if (mumuResult.equals(context.getResources().getString(R.string.low))) {
            levelColor = context.getResources().getColor(R.color.low_color);
        } else if (mumuResult.equals(context.getResources().getString(R.string.nice))) {
            levelColor = context.getResources().getColor(R.color.nice_color);
        } else if (mumuResult.equals(context.getResources().getString(R.string.normal))) {
            levelColor = context.getResources().getColor(R.color.normal_color);
        } else if (mumuResult.equals(context.getResources().getString(R.string.light))) {
            levelColor = context.getResources().getColor(R.color.light_color);
        } else if (mumuResult.equals(context.getResources().getString(R.string.moderate))) {
            levelColor = context.getResources().getColor(R.color.moderate_color);
        } else {
            levelColor = context.getResources().getColor(R.color.severe_color);
        }
        return levelColor;
    }
}
