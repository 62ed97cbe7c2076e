/* Stand-in for the Facebook SDK's UiLifecycleHelper (a sign-in service that can't be had here). */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	/* Tells the callback of the active session's changes and opens it when its token was loaded. */
	public void onResume() {
		Session session = Session.getActiveSession();
		if (!session.callbacks.contains(callback)) {
			session.callbacks.add(callback);
		}
		if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
			session.open(session.getAccessToken());
		}
	}

	public void onPause() {
	}

	public void onDestroy() {
		Session.getActiveSession().callbacks.remove(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
