/*
 * Stand-in for the Facebook SDK's Session (a sign-in service that can't be had here): the token it is opened with
 * is kept in SharedPreferences, so that a later build loads it.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static Session activeSession;

	private SharedPreferences tokenCache;
	private SessionState state;
	private String accessToken;
	final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	private Session(Context context) {
		tokenCache = context.getSharedPreferences("facebook", Context.MODE_PRIVATE);
		accessToken = tokenCache.getString("token", null);
		state = accessToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/* Opens with the token, which is kept for later builds. */
	public void open(String token) {
		accessToken = token;
		tokenCache.edit().putString("token", token).commit();
		setState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		tokenCache.edit().remove("token").commit();
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, null);
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {

		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session(context);
		}
	}

}
