/*
 * Plain holder that UserParser fills from a successful login response.
 */
package com.lormebex.sdk.bean;

public class UserInfo {

	public String userId;
	public String username;
	public String password;
	public String sessionKey;

}
