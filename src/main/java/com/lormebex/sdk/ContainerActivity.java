/*
 * Hosts the SDK's fragments in the container view under a title bar, and the fragments set its
 * text, image and two buttons through the public setters. On first creation it opens the
 * sign-choice fragment and passes the stored account type as actionType, so that fragment knows
 * which account, if any, is kept.
 */
package com.lormebex.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.sdk.login.SignChoiceFragment;
import com.lormebex.sdk.util.ResourceUtils;

/* Holds the SDK's screens below a title bar; the game starts it for a result. */
public class ContainerActivity extends FragmentActivity {

	private TextView titleText;
	private ImageView titleImage;
	private Button leftButton;
	private Button rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and views are looked up by name through ResourceUtils, so they must exist in
		// the host app's resources.
		setContentView(ResourceUtils.getLayoutId(this, "activity_container"));
		titleText = (TextView) findViewById(ResourceUtils.getViewId(this,
				"title_text"));
		titleImage = (ImageView) findViewById(ResourceUtils.getViewId(this,
				"title_image"));
		leftButton = (Button) findViewById(ResourceUtils.getViewId(this,
				"left_button"));
		rightButton = (Button) findViewById(ResourceUtils.getViewId(this,
				"right_button"));

		// On recreation the fragment manager restores the fragment already shown; adding one again
		// would stack a second fragment.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			// getAccountType gives -1 when no account has been stored yet.
			args.putInt("actionType", GumpPreference.getInstance(this)
					.getAccountType());
			getSupportFragmentManager()
					.beginTransaction()
					.add(ResourceUtils.getViewId(this, "container"),
							Fragment.instantiate(this,
									SignChoiceFragment.class.getName(), args))
					.commit();
		}
	}

	public void setTitleVisibility(int visibility) {
		titleText.setVisibility(visibility);
	}

	public void setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
	}

	public void setRightButtonVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	public void setTitleImage(int resId) {
		titleImage.setImageResource(resId);
	}

}
