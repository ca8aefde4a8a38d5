/*
 * Keeps two small values in private SharedPreferences: a role id in "sp_measure" and the family id
 * of the last user in "LastUser". getLastUser matches the stored id against a given list and falls
 * back to the list's first entry.
 */
package com.melrero.sollarix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.melrero.sollarix.bean.User;

import java.util.List;

public class MeasureUtil {

    public static final String SP_MESURE = "sp_measure";
    public static void setRoleId(Context context, int roleId){
        SharedPreferences sp = context.getSharedPreferences(SP_MESURE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("roleId",roleId);
        editor.commit();
    }

    public static int getRoleId(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_MESURE, Activity.MODE_PRIVATE);
        // -1 is returned when no role has been saved.
        int roleId = sp.getInt("roleId",-1);
        return roleId;
    }

    public static User getLastUser(Context context, List<User> userList) {
        // A null or empty list yields null without reading preferences.
        if (userList == null || userList.size() == 0) {
            return null;
        }

        User lastUser = null;
        SharedPreferences sp = context.getSharedPreferences("LastUser", Activity.MODE_PRIVATE);
        String userId = sp.getString("lastUserId", "");
        // With no stored id, or an id not found in the list, control falls through to the first
        // user.
        if (!userId.equals("")) {
            for (User user : userList) {
                if (userId.equals(user.getFamily_id())) {
                    lastUser = user;
                    return lastUser;
                }
            }
        }

        lastUser = userList.get(0);

        return lastUser;
    }

    public static void setLastUser(Context context, User user) {
        SharedPreferences sp = context.getSharedPreferences("LastUser", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A null user clears the stored id, so the next getLastUser call returns the list's first
        // user.
        editor.putString("lastUserId", ((user == null) ? "" : user.getFamily_id()));
        editor.commit();
    }
}
