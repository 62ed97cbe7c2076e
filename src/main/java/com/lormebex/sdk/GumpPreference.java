/*
 * Reads and writes the stored account in the private "gump" SharedPreferences file. Each
 * getInstance call makes a new wrapper, but they all share state through that file.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/* The stored account: its type (1 e-mail, 4 quick play, 5 Facebook, -1 none), user name and password. */
public class GumpPreference {

	private SharedPreferences preferences;

	private GumpPreference(Context context) {
		preferences = context.getSharedPreferences("gump", Context.MODE_PRIVATE);
	}

	public static GumpPreference getInstance(Context context) {
		return new GumpPreference(context);
	}

	public int getAccountType() {
		return preferences.getInt("accountType", -1);
	}

	public void setAccountType(int accountType) {
		// commit writes synchronously, so a read that follows, from any instance, sees the new
		// value.
		preferences.edit().putInt("accountType", accountType).commit();
	}

	public String getUsername() {
		// This is null until a username has been stored.
		return preferences.getString("username", null);
	}

	public void setUsername(String username) {
		preferences.edit().putString("username", username).commit();
	}

	public String getPassword() {
		return preferences.getString("password", null);
	}

	public void setPassword(String password) {
		preferences.edit().putString("password", password).commit();
	}

}
