/*
 * Parameter names for the app credentials sent to the account server.
 */
package com.lormebex.sdk;

public interface ParamKeys {

	interface Param {
		String APP_ID = "appId";
		String APP_KEY = "appkey";
	}

}
