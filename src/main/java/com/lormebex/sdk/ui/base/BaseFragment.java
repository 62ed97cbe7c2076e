/*
 * Subclasses call trackPage once their screen is shown and pair startEvent with endEvent around an
 * action to log how long it took. They call checkInput before sending credentials.
 */
package com.lormebex.sdk.ui.base;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/* Records the pages shown and the timed events in the log, and checks the account fields. */
public class BaseFragment extends Fragment {

	/**
	 * Start times keyed by event name; calling startEvent again for the same name overwrites the
	 * earlier time.
	 */
	private Map<String, Long> eventStarts = new HashMap<String, Long>();

	protected void trackPage(String page) {
		Log.i("BaseFragment", "page " + page);
	}

	protected void startEvent(String event) {
		// elapsedRealtime is monotonic, so durations are not affected by wall-clock changes.
		eventStarts.put(event, SystemClock.elapsedRealtime());
	}

	protected void endEvent(String event) {
		// Removing the entry means each start logs at most once, and an end without a matching
		// start logs nothing.
		Long start = eventStarts.remove(event);
		if (start != null) {
			Log.i("BaseFragment", "event " + event + " "
					+ (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}

	/* Shows the toast of the first check that the e-mail and password fail. */
	protected boolean checkInput(String username, String password) {
		// The checks run in order, so "ab" gets the length tip, while "abcde" passes the length
		// check but fails the e-mail check.
		if (TextUtils.isEmpty(username) || username.length() < 4) {
			Toast
					.makeText(
							getActivity(),
							ResourceUtils.getString(getActivity(),
									"illegal_uname_tip"), Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (!DeviceUtils.isValidEmail(username)) {
			Toast
					.makeText(
							getActivity(),
							ResourceUtils.getString(getActivity(), "invalid_email"),
							Toast.LENGTH_SHORT).show();
			return false;
		}

		// The password must be 6 to 20 characters long, both limits included.
		if (TextUtils.isEmpty(password) || password.length() < 6
				|| password.length() > 20) {
			Toast
					.makeText(
							getActivity(),
							ResourceUtils.getString(getActivity(), "illegal_pwd_tip"),
							Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

}
