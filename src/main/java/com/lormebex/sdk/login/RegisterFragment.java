/*
 * Shows the e-mail sign-up form inside ContainerActivity. A click validates the fields with
 * BaseFragment.checkInput, then posts them in an AsyncRequest together with the device id and the
 * app credentials. On code 100000 it swaps in the login fragment with the e-mail as its username
 * argument; any other outcome shows a failure toast.
 */
package com.lormebex.sdk.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.AsyncRequest;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ParamKeys;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.net.http.HttpResponse;
import com.lormebex.sdk.net.http.RequestBuilder;
import com.lormebex.sdk.ui.base.BaseFragment;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResourceUtils;

public class RegisterFragment extends BaseFragment {

	private Button registerButton;

	private EditText usernameField;
	private EditText passwordField;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				ResourceUtils.getLayoutId(getActivity(), "fragment_register"), container,
				false);

		registerButton = (Button) rootView.findViewById(ResourceUtils.getViewId(
				getActivity(), "register"));
		usernameField = (EditText) rootView.findViewById(ResourceUtils.getViewId(
				getActivity(), "username"));
		passwordField = (EditText) rootView.findViewById(ResourceUtils.getViewId(
				getActivity(), "password"));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Assumes the host is ContainerActivity; any other host makes this cast fail.
		ContainerActivity activity = (ContainerActivity) getActivity();
		activity.setTitleVisibility(View.VISIBLE);
		activity.setLeftButtonVisibility(View.INVISIBLE);
		activity.setRightButtonVisibility(View.INVISIBLE);
		activity.setTitleText(ResourceUtils.getString(getActivity(), "sign_up"));

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String username = usernameField.getText().toString();
				String password = passwordField.getText().toString();
				if (checkInput(username, password)) {
					register(username, password);
				}
			}
		});

		trackPage(getClass().getName());
		super.onActivityCreated(savedInstanceState);
	}

	/* Registers the e-mail, then shows the login screen with it filled in. */
	private void register(final String username, final String password) {
		AsyncRequest asyncRequest = new AsyncRequest(getActivity()) {

			@Override
			protected HttpResponse doInBackground(Void... params) {
				return RequestBuilder.from(getActivity()).path("/gump/reg.do")
						.addParam("deviceId",
								DeviceUtils.getDeviceId(getActivity()))
						.addParam(ParamKeys.Param.APP_ID, GumpSDK.appId)
						.addParam(ParamKeys.Param.APP_KEY, GumpSDK.appKey)
						.addParam("email", username)
						.addParam("passwd", password).execute();
			}

			@Override
			protected void onPostExecute(HttpResponse httpResponse) {
				// super runs first so the loading dialog is dismissed on every outcome, failures
				// included.
				super.onPostExecute(httpResponse);
				// The fragment may have been detached while the request ran, and then there is no
				// activity to update.
				if (getActivity() == null) {
					return;
				}
				// execute returns null when the server can't be reached or the body isn't JSON,
				// and that case falls into the failure branch.
				JsonResponse jsonResponse = httpResponse == null ? null
						: (JsonResponse) httpResponse.getData();
				// getInt is optInt here, so a body without a code reads as 0 and fails the check
				// instead of throwing.
				if (jsonResponse != null
						&& jsonResponse.getInt("code") == 100000) {
					Bundle args = new Bundle();
					args.putString("username", username);
					// Added to the back stack, so Back from the login screen returns to this form.
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction().addToBackStack(null);
					transaction.replace(
							ResourceUtils.getViewId(getActivity(), "container"),
							Fragment.instantiate(getActivity(),
									LoginFragment.class.getName(), args));
					transaction.commit();
				} else {
					Toast
							.makeText(
									getActivity(),
									ResourceUtils.getString(getActivity(),
											"register_fail"), Toast.LENGTH_SHORT)
							.show();
				}
			}

		};
		// A new AsyncRequest is built for each click, since an AsyncTask can run only once.
		asyncRequest.start();
	}

}
