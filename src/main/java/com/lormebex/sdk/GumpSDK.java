package com.lormebex.sdk;

/* Set by the game before it starts ContainerActivity; userId is set on login. */
public class GumpSDK {

	public static String appId;
	public static String appKey;
	public static String facebookAppId;
	public static String userId;

}
