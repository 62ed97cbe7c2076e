/*
 * Turns a successful account server reply into a UserInfo.
 */
package com.lormebex.sdk.parser;

import com.lormebex.sdk.bean.UserInfo;
import com.lormebex.sdk.json.JsonResponse;

public class UserParser {

	/* The user of a successful response (code 100000), else null. */
	public static UserInfo parse(JsonResponse jsonResponse) {
		// getInt is optInt, so a reply with no code reads as 0 and returns null.
		if (jsonResponse == null || jsonResponse.getInt("code") != 100000) {
			return null;
		}
		UserInfo user = new UserInfo();
		// optString gives an empty string for a missing field.
		user.userId = jsonResponse.optString("userId");
		user.username = jsonResponse.optString("username");
		user.password = jsonResponse.optString("password");
		user.sessionKey = jsonResponse.optString("sessionKey");
		return user;
	}

}
