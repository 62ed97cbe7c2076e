/*
 * Gives the device's ANDROID_ID, which is sent as deviceId, and checks e-mail syntax with
 * Android's EMAIL_ADDRESS pattern.
 */
package com.lormebex.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Patterns;

public class DeviceUtils {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

}
