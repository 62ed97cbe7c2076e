/*
 * Shows an e-mail and password login form inside a ContainerActivity and sends it to
 * "/gump/login.do" on a background request. The sign-up button swaps RegisterFragment into the
 * same container on the back stack. The login button runs the inherited checkInput and then
 * performLogin. On the success code, performLogin stores the account type and credentials in
 * GumpPreference, closes any opened Facebook session, and returns userId, accountType and
 * sessionKey to the caller through setResult before finishing the activity. The two known error
 * codes and every other code each show their own toast.
 */
package com.lormebex.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Session;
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
import com.lormebex.sdk.ui.base.BaseFragment;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResourceUtils;

public class LoginFragment extends BaseFragment {

	private Button signUpButton;
	private Button loginButton;

	private EditText usernameField;
	private EditText passwordField;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout and view ids are resolved by name through ResourceUtils, so "fragment_login",
		// "sign_up", "login", "username" and "password" must exist among the resources.
		View rootView = inflater.inflate(
				ResourceUtils.getLayoutId(getActivity(), "fragment_login"), container,
				false);

		signUpButton = (Button) rootView.findViewById(ResourceUtils.getViewId(
				getActivity(), "sign_up"));
		loginButton = (Button) rootView.findViewById(ResourceUtils.getViewId(
				getActivity(), "login"));

		usernameField = (EditText) rootView.findViewById(ResourceUtils.getViewId(
				getActivity(), "username"));
		passwordField = (EditText) rootView.findViewById(ResourceUtils.getViewId(
				getActivity(), "password"));

		// An optional "username" argument pre-fills the field; a missing bundle, missing key or
		// empty string leaves it blank.
		Bundle args = getArguments();
		if (args != null) {
			String nickName = args.getString("username");
			if (!TextUtils.isEmpty(nickName)) {
				usernameField.setText(nickName);
			}
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The cast requires this fragment to be hosted by a ContainerActivity; any other host
		// throws ClassCastException here.
		ContainerActivity activity = (ContainerActivity) getActivity();
		activity.setTitleVisibility(View.VISIBLE);
		activity.setLeftButtonVisibility(View.INVISIBLE);
		activity.setRightButtonVisibility(View.INVISIBLE);
		activity.setTitleText(ResourceUtils.getString(getActivity(), "login"));
		// Listeners are attached here because onCreateView has already run and assigned the button
		// fields.
		signUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentManager fragmentManager = getFragmentManager();
				// The transaction goes on the back stack under "login", so pressing back pops
				// RegisterFragment and shows this form again.
				FragmentTransaction transaction = fragmentManager
						.beginTransaction().addToBackStack("login");

				transaction.replace(
						ResourceUtils.getViewId(getActivity(), "container"),
						new RegisterFragment());
				transaction.commit();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		trackPage(getClass().getName());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void attemptLogin() {
		final String username = usernameField.getText().toString();
		final String password = passwordField.getText().toString();

		// Nothing is sent unless checkInput accepts both strings; platformId 1 is the value stored
		// as the account type and tells SignChoiceFragment to use its e-mail login.
		if (checkInput(username, password)) {
			performLogin(1, username, password);
		}
	}

	private void performLogin(final int platformId, final String username,
			final String password) {
		// endEvent("login") is only reached on the success path, so a failed attempt leaves the
		// event started.
		startEvent("login");
		AsyncRequest asyncRequest = new AsyncRequest(getActivity()) {

			@Override
			protected HttpResponse doInBackground(Void... params) {
				return RequestBuilder.from(getActivity()).path("/gump/login.do")
						.addParam("deviceId",
								DeviceUtils.getDeviceId(getActivity()))
						.addParam(ParamKeys.Param.APP_ID, GumpSDK.appId)
						.addParam(ParamKeys.Param.APP_KEY, GumpSDK.appKey)
						.addParam("email", username).addParam("passwd", password)
						.addParam("platformId", platformId).execute();
			}

			@Override
			protected void onPostExecute(HttpResponse httpResponse) {
				super.onPostExecute(httpResponse);
				// getActivity() is null once the fragment is detached, and the response is then
				// dropped.
				if (httpResponse != null && getActivity() != null) {
					// the body carries the session key, so it is not logged
					Log.d("LoginFragment", "response received");
					JsonResponse jsonResponse = (JsonResponse) httpResponse
							.getData();
					if (jsonResponse != null) {
						// Only the 100000 branch parses a user. If the parser returns null there,
						// nothing happens and no toast is shown.
						int code = jsonResponse.getInt("code");
						if (code == 100000) {
							UserInfo user = UserParser.parse(jsonResponse);
							if (user != null) {

								// The username and password saved here are the ones
								// SignChoiceFragment.gumpLogin reads and sends on a later
								// automatic login.
								GumpPreference
										.getInstance(getActivity()).setAccountType(platformId);
								GumpPreference.getInstance(getActivity()).setUsername(username);
								GumpPreference.getInstance(getActivity()).setPassword(password);

								// SignChoiceFragment starts a Facebook login whenever it finds an
								// opened active session, so that session is closed and its token
								// cleared when an e-mail account signs in.
								Session session = Session.getActiveSession();
								if (session != null && session.isOpened()) {
									session.closeAndClearTokenInformation();
								}

								endEvent("login");
								// The static GumpSDK.userId is set before the result intent
								// carries the same id, together with accountType 1 and the server
								// session key.
								GumpSDK.userId = user.userId;
								Intent intent = new Intent();
								intent.putExtra("userId", user.userId);
								intent.putExtra("accountType",
										1);
								intent.putExtra("sessionKey", user.sessionKey);
								// The result must be set before finish() for the starting activity
								// to receive RESULT_OK and the extras.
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
							// Any code other than 100000, 100010 or 100012 falls back to the
							// generic "login_fail" message.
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

}
