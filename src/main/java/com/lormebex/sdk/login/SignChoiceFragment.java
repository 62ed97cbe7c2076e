/*
 * Shows the last used account with a type icon and nickname, and counts down three seconds before
 * logging in again with that account. The user can instead open LoginFragment, press play to log
 * in at once, or use the Facebook button. The countdownSeconds field is shared state: a positive
 * value means the countdown is running, zero fires loginByType, and a negative value cancels it.
 * Button clicks, onPause and an opened Facebook session all set it to -1. An actionType of -1
 * instead registers a quick-play account without starting the countdown. Every successful login
 * sets GumpSDK.userId and returns userId, accountType and sessionKey through setResult before
 * finishing the activity. Each lifecycle callback forwards to UiLifecycleHelper so the Facebook
 * session follows the fragment.
 */
package com.lormebex.sdk.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.lormebex.sdk.AsyncRequest;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ParamKeys;
import com.lormebex.sdk.bean.UserInfo;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.net.http.HttpResponse;
import com.lormebex.sdk.net.http.RequestBuilder;
import com.lormebex.sdk.parser.UserParser;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResourceUtils;

public class SignChoiceFragment extends Fragment {

	private Button gumpLoginButton;
	private Button quickPlayButton;
	private LoginButton facebookLoginButton;
	private TextView nickNameView;

	private ImageView accountTypeIcon;

	/**
	 * Read from the "actionType" argument. The values 1, 5 and 4 choose the e-mail, Facebook and
	 * quick-play routes, and -1 triggers quickRegister.
	 */
	private int actionType;

	/**
	 * Starting at 3, handler messages at 0s, 1s and 2s show 3, 2 and 1, and the message at 3s
	 * finds 0 and calls loginByType.
	 */
	private int countdownSeconds = 3;

	private UiLifecycleHelper facebookHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new session built with GumpSDK.facebookAppId becomes the active one on every create,
		// before the helper is created with sessionCallback.
		Session.setActiveSession(new Session.Builder(getActivity())
				.setApplicationId(GumpSDK.facebookAppId).build());

		facebookHelper = new UiLifecycleHelper(getActivity(),
				sessionCallback);
		facebookHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		// The fragment must be given an arguments bundle; a missing key reads as 0, which matches
		// no case in updateAccountType or loginByType.
		actionType = args.getInt("actionType");

		ContainerActivity activity = (ContainerActivity) getActivity();
		activity.setTitleVisibility(View.INVISIBLE);
		activity.setRightButtonVisibility(View.VISIBLE);
		activity.setLeftButtonVisibility(View.VISIBLE);
		activity.setTitleText("");
		activity.setTitleImage(ResourceUtils.getDrawableId(activity, "log"));

		// Listeners are attached here because onCreateView has already assigned the view fields.
		gumpLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.addToBackStack(null);
				Fragment gumpLoginFragment = Fragment.instantiate(
						getActivity(), LoginFragment.class.getName());
				transaction.replace(
						ResourceUtils.getViewId(getActivity(), "container"),
						gumpLoginFragment);
				transaction.commit();

				// Cancels the countdown. The next pending handler message sees -1 and restores the
				// "quick_play" label instead of logging in.
				countdownSeconds = -1;
			}
		});

		quickPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The countdown is cancelled first, so a pending message cannot reach 0 and call
				// loginByType a second time.
				countdownSeconds = -1;
				loginByType(actionType);
			}
		});

		// With no stored account (-1), a quick-play account is registered and the countdown is
		// never started. With any other value, updateAccountType shows the account and starts the
		// countdown.
		if (actionType == -1) {
			quickRegister();
		} else {
			updateAccountType(actionType);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				ResourceUtils.getLayoutId(getActivity(), "fragment_sign_choice"), container,
				false);
		gumpLoginButton = (Button) rootView.findViewById(ResourceUtils.getViewId(
				getActivity(), "gump_login"));
		quickPlayButton = (Button) rootView.findViewById(ResourceUtils.getViewId(
				getActivity(), "play"));

		nickNameView = (TextView) rootView.findViewById(ResourceUtils.getViewId(
				getActivity(), "tv_nick"));
		accountTypeIcon = (ImageView) rootView.findViewById(ResourceUtils
				.getViewId(getActivity(), "utype_tag"));

		facebookLoginButton = (LoginButton) rootView
				.findViewById(ResourceUtils
						.getViewId(getActivity(), "fb_login"));
		facebookLoginButton.setApplicationId(GumpSDK.facebookAppId);
		// Binding the button to this fragment sends the Facebook login activity result to this
		// fragment's onActivityResult, which forwards it to the helper.
		facebookLoginButton.setFragment(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Handle an already opened or closed session, since no state
		// change notification may arrive for it.
		Session session = Session.getActiveSession();
		// An opened or closed session may produce no callback, so its state is fed to
		// onSessionStateChanged directly on each resume.
		if (session != null
				&& (session.isOpened() || session.isClosed())) {
			onSessionStateChanged(session, session.getState(), null);
		}

		facebookHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any automatic login while paused. Resuming does not restart the countdown.
		countdownSeconds = -1;
		facebookHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		facebookHelper.onDestroy();
	}

	/**
	 * Field initializers run before onCreate, so this callback already exists when the helper is
	 * constructed.
	 */
	private Session.StatusCallback sessionCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChanged(session, state, exception);
		}

	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * All three known types show the stored username and differ only in the icon. An unknown type
	 * changes neither view.
	 */
	private void updateAccountType(int type) {
		switch (type) {
		case 1:
			accountTypeIcon.setImageResource(ResourceUtils.getDrawableId(
					getActivity(), "utype_gump"));

			nickNameView.setText(GumpPreference.getInstance(
					getActivity()).getUsername());

			break;
		case 5:
			accountTypeIcon.setImageResource(ResourceUtils.getDrawableId(
					getActivity(), "utype_fb"));

			nickNameView.setText(GumpPreference.getInstance(
					getActivity()).getUsername());

			break;
		case 4:

			accountTypeIcon.setImageResource(ResourceUtils.getDrawableId(
					getActivity(), "utype_quick"));

			nickNameView.setText(GumpPreference.getInstance(
					getActivity()).getUsername());
			break;
		}

		// The countdown is started for every type, including one that matched no case.
		countdownHandler.sendEmptyMessage(0);

	}

	/**
	 * Each message of kind 0 handles one countdown tick. Only the positive branch schedules the
	 * next tick, one second later, so reaching zero or going negative ends the loop.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (countdownSeconds < 0) {
					quickPlayButton.setText(ResourceUtils
							.getString(getActivity(), "quick_play"));
				} else if (countdownSeconds == 0) {
					loginByType(actionType);
				} else {
					String label = ResourceUtils
							.getString(getActivity(), "quick_login");
					// The "quick_login" string is formatted with the remaining seconds before the
					// count is decremented.
					quickPlayButton.setText(String.format(label,
							countdownSeconds));
					countdownSeconds--;
					sendEmptyMessageDelayed(0, 1000);
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Type 5 logs in only when the active Facebook session is already opened; otherwise, like an
	 * unknown type, this does nothing.
	 */
	private void loginByType(int type) {
		switch (type) {
		case 1:
			gumpLogin();
			break;
		case 5:
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				facebookLoginTask = new FacebookLoginTask(
						session.getAccessToken());
				facebookLoginTask.execute();
			}
			break;
		case 4:
			quickLogin();
			break;
		}
	}

	/* Registers a quick-play account for this device. */
	private void quickRegister() {
		// The server creates the account from the device id and app credentials; the returned
		// username and password are kept for quickLogin.
		AsyncRequest asyncRequest = new AsyncRequest(getActivity()) {

			@Override
			protected HttpResponse doInBackground(Void... params) {
				return RequestBuilder.from(getActivity()).path("/quick/reg.do")
						.addParam("deviceId",
								DeviceUtils.getDeviceId(getActivity()))
						.addParam(ParamKeys.Param.APP_ID, GumpSDK.appId)
						.addParam(ParamKeys.Param.APP_KEY, GumpSDK.appKey).execute();
			}

			@Override
			protected void onPostExecute(HttpResponse httpResponse) {
				super.onPostExecute(httpResponse);
				if (httpResponse != null && getActivity() != null) {
					// the body carries credentials, so it is not logged
					Log.d("SignChoiceFragment", "response received");
					JsonResponse jsonResponse = (JsonResponse) httpResponse
							.getData();
					// Success is judged only by UserParser returning a user; no response code is
					// checked.
					UserInfo user = UserParser.parse(jsonResponse);
					if (user != null) {

						GumpPreference
								.getInstance(getActivity()).setAccountType(
										4);
						GumpPreference
								.getInstance(getActivity()).setUsername(user.username);
						GumpPreference
								.getInstance(getActivity()).setPassword(user.password);

						// Switching to 4 makes the play button route to quickLogin. The countdown
						// stays at its initial value but is not started, so the user must press
						// play.
						actionType = 4;

						accountTypeIcon.setImageResource(ResourceUtils.getDrawableId(
								getActivity(), "utype_quick"));

						nickNameView.setText(user.username);
					}
				}
			}

		};

		asyncRequest.start();
	}

	/* Logs in with the stored quick-play password. */
	private void quickLogin() {
		AsyncRequest asyncRequest = new AsyncRequest(getActivity()) {

			@Override
			protected HttpResponse doInBackground(Void... params) {
				RequestBuilder builder = RequestBuilder.from(getActivity());

				// The password saved by quickRegister is read on the background thread and sent
				// with the device id.
				String pwd = GumpPreference
						.getInstance(getActivity()).getPassword();

				return builder.path("/quick/login.do").addParam(
						"deviceId",
						DeviceUtils.getDeviceId(getActivity()))
						.addParam(ParamKeys.Param.APP_ID, GumpSDK.appId)
						.addParam("passwd", pwd).execute();
			}

			@Override
			protected void onPostExecute(HttpResponse httpResponse) {

				super.onPostExecute(httpResponse);
				if (httpResponse != null && getActivity() != null) {
					// the body carries the session key, so it is not logged
					Log.d("SignChoiceFragment", "response received");
					JsonResponse jsonResponse = (JsonResponse) httpResponse
							.getData();
					UserInfo user = UserParser.parse(jsonResponse);

					// Unlike registration, a successful quick login does not rewrite
					// GumpPreference.
					if (user != null) {
						GumpSDK.userId = user.userId;
						Intent intent = new Intent();
						intent.putExtra("userId", user.userId);
						intent.putExtra("accountType", 4);
						intent.putExtra("sessionKey", user.sessionKey);
						getActivity()
								.setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				}
			}

		};

		asyncRequest.start();
	}

	/* Logs in with the stored e-mail and password. */
	private void gumpLogin() {
		AsyncRequest asyncRequest = new AsyncRequest(getActivity()) {

			@Override
			protected HttpResponse doInBackground(Void... params) {

				RequestBuilder builder = RequestBuilder.from(getActivity());

				// Both values come from GumpPreference, where LoginFragment stores them after a
				// successful e-mail login.
				String username = GumpPreference
						.getInstance(getActivity()).getUsername();

				String pwd = GumpPreference
						.getInstance(getActivity()).getPassword();

				return builder.path("/gump/login.do").addParam(
						"deviceId",
						DeviceUtils.getDeviceId(getActivity()))
						.addParam(ParamKeys.Param.APP_ID, GumpSDK.appId)
						.addParam(ParamKeys.Param.APP_KEY, GumpSDK.appKey)
						.addParam("email", username)
						.addParam("passwd", pwd).execute();
			}

			@Override
			protected void onPostExecute(HttpResponse httpResponse) {

				super.onPostExecute(httpResponse);
				if (httpResponse != null && getActivity() != null) {
					// the body carries the session key, so it is not logged
					Log.d("SignChoiceFragment", "response received");
					JsonResponse jsonResponse = (JsonResponse) httpResponse
							.getData();

					if (jsonResponse != null) {
						// Same code handling as LoginFragment, except that the credentials are not
						// stored again.
						int code = jsonResponse.getInt("code");
						if (code == 100000) {

							UserInfo user = UserParser.parse(jsonResponse);
							if (user != null) {
								GumpSDK.userId = user.userId;
								Intent intent = new Intent();
								intent.putExtra("userId", user.userId);
								intent.putExtra("accountType",
										1);
								intent.putExtra("sessionKey", user.sessionKey);
								getActivity().setResult(
										Activity.RESULT_OK, intent);
								getActivity().finish();
							}
						} else if (code == 100010) {
							// illegal password
							Toast
									.makeText(
											getActivity(),
											ResourceUtils
													.getString(
															getActivity(),
															"illegal_pwd_invalid"),
											Toast.LENGTH_SHORT).show();
						} else if (code == 100012) {
							// user not exist
							Toast
									.makeText(
											getActivity(),
											ResourceUtils
													.getString(
															getActivity(),
															"illegal_user_not_exist"),
											Toast.LENGTH_SHORT).show();
						} else {
							Toast
									.makeText(
											getActivity(),
											ResourceUtils
													.getString(
															getActivity(),
															"login_fail"),
											Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		};

		asyncRequest.start();

	}

	/**
	 * Called from sessionCallback and from onResume. A closed session is only logged.
	 */
	private void onSessionStateChanged(Session session, SessionState state,
									   Exception exception) {

		if (session.isOpened()) {
			// If Facebook was the last account and the countdown is still running, the opened
			// session is ignored, so the countdown reaching 0 starts the login through
			// loginByType(5).
			if (actionType == 5 && countdownSeconds > 0) {
				return;
			}

			countdownSeconds = -1;

			// onResume and the callback can both report the same opened session, so a second task
			// is not started while one is running.
			if (facebookLoginTask != null
					&& facebookLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
				Log.d("SignChoiceFragment", "reg task is  running");
			} else {
				facebookLoginTask = new FacebookLoginTask(
						session.getAccessToken());
				facebookLoginTask.execute();
			}

		} else if (session.isClosed()) {
			Log.d("SignChoiceFragment", "facebook session is closed");
		}
	}

	/**
	 * Holds the latest Facebook login task, so onSessionStateChanged can check whether it is still
	 * running.
	 */
	FacebookLoginTask facebookLoginTask = null;

	class FacebookLoginTask extends AsyncTask<Void, Void, HttpResponse> {

		ProgressDialog progressDialog;

		private String token;

		public FacebookLoginTask(String token) {
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows a blocking progress dialog for the length of the request; onPostExecute
			// cancels it.
			progressDialog = ProgressDialog.show(getActivity(),
					"",
					ResourceUtils.getString(getActivity(),
							"loading"));
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {

			return RequestBuilder.from(getActivity())
					.path("/facebook/login.do")
					.addParam("deviceId",
							DeviceUtils.getDeviceId(getActivity()))
					.addParam(ParamKeys.Param.APP_ID, GumpSDK.appId)
					.addParam(ParamKeys.Param.APP_KEY, GumpSDK.appKey)
					.addParam("token", token).execute();

		}

		@Override
		protected void onPostExecute(HttpResponse httpResponse) {
			// The dialog is cancelled before the detach check, so it closes even if the fragment
			// has lost its activity.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (getActivity() == null) {
				return;
			}

			if (httpResponse != null) {
				// the body carries the session key, so it is not logged
				Log.d("SignChoiceFragment", "/facebook/login.do response received");

				UserInfo user = UserParser
						.parse((JsonResponse) httpResponse.getData());

				if (user != null) {

					// Only the account type and username are saved for Facebook; no password is
					// stored.
					GumpPreference.getInstance(getActivity())
							.setAccountType(5);

					GumpPreference.getInstance(getActivity())
							.setUsername(user.username);
					GumpSDK.userId = user.userId;
					Intent intent = new Intent();
					intent.putExtra("userId", user.userId);
					intent.putExtra("accountType",
							5);
					intent.putExtra("sessionKey", user.sessionKey);
					getActivity()
							.setResult(Activity.RESULT_OK, intent);
					getActivity().finish();

					return;

				}
			}

			// login failed, close the session
			Session session = Session.getActiveSession();
			if (session != null && !session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
			super.onPostExecute(httpResponse);
		}

	}

}
