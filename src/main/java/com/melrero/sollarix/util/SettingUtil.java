/*
 * Persists four boolean show-tip flags in the private SharedPreferences file named by SP_NAME,
 * with one setter and one getter per flag. Each pair shares a literal key, so a getter reads back
 * only what its matching setter wrote, and it returns the caller's default until then.
 */
package com.melrero.sollarix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUtil {
    /**
     * SharedPreferences对象的name值
     */
    public static final String SP_NAME = "setting";

    /**
     * Writes with commit(), which saves synchronously before returning; its success result is
     * ignored.
     */
    public static void setShowTipControl(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("showTipControl", b);
        editor.commit();
    }

    /**
     * Reads the key written by setShowTipMeasure; defualt is returned when that key has never been
     * stored.
     */
    public static boolean getshowTipMeasure(Context context, boolean defualt) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean("showTipMeasure", defualt);
    }

    public static void setShowTipMeasure(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("showTipMeasure", b);
        editor.commit();
    }

    /**
     * Returns defualt until setShowTipControl has stored a value, after which the saved flag is
     * returned whatever default is passed.
     */
    public static boolean getShowTipControl(Context context, boolean defualt) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean("showTipControl", defualt);
    }

    public static void setShowTipHome(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("showTipHome", b);
        editor.commit();


    }

    /**
     * Uses the same key as setShowTipHome; a different spelling here would always yield defualt.
     */
    public static boolean getShowTipHome(Context context, boolean defualt) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean("showTipHome", defualt);
    }

    public static void setShowTipSee(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("showTipSee", b);
        editor.commit();


    }

    public static boolean getShowTipSee(Context context, boolean defualt) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean("showTipSee", defualt);
    }

}
