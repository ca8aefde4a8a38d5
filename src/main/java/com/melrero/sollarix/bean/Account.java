package com.melrero.sollarix.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The signed-in account, built by Gson from the login reply and kept in the app's preferences.
 * password holds the AES encoding of the plain password.
 */
public class Account {
	private static final String PREFS = "account";
	private static final String KEY = "account";

	public String TOKEN;
	public String user_id;
	public String user_mobile;
	public String password;

	/** The saved account, or an empty one when nobody is signed in. */
	public static Account getInstance(Context context) {
		String json = prefs(context).getString(KEY, null);
		Account account = json == null ? null : new Gson().fromJson(json, Account.class);
		return account == null ? new Account() : account;
	}

	public static boolean hasLogin(Context context) {
		return !TextUtils.isEmpty(getInstance(context).TOKEN);
	}

	public static void save(Context context, Account account) {
		prefs(context).edit().putString(KEY, new Gson().toJson(account)).commit();
	}

	public static void quit(Context context) {
		prefs(context).edit().remove(KEY).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
