/*
 * Stand-in for the Facebook SDK's LoginButton (a sign-in service that can't be had here): a click opens the active
 * session with a new token.
 */
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.UUID;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Session.getActiveSession().open(UUID.randomUUID().toString());
			}
		});
	}

	public void setApplicationId(String applicationId) {
	}

	public void setFragment(Fragment fragment) {
	}

}
