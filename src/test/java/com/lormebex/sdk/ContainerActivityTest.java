/*
 * Each test starts a local AccountServer on the port of the server_url resource, sets the app
 * credentials and the device id, and drives ContainerActivity through Robolectric. Requests answer
 * asynchronously, so tests poll with waitFor instead of asserting right after a click. Stored
 * preferences and the active Facebook session carry over between activities within a test, which
 * lets later starts see the accounts that earlier ones stored.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.lormebex.sdk.login.LoginFragment;
import com.lormebex.sdk.login.RegisterFragment;
import com.lormebex.sdk.login.SignChoiceFragment;
import com.lormebex.sdk.net.http.RequestBuilder;
import com.lormebex.sdk.server.AccountServer;
import com.lormebex.sdk.util.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/* Each job runs from ContainerActivity against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

	private Context context = RuntimeEnvironment.getApplication();
	private AccountServer server;

	@Before
	public void startServer() throws Exception {
		// RegisterFragment reads these statics when it builds its request.
		GumpSDK.appId = "1";
		GumpSDK.appKey = "key";
		// With this set, DeviceUtils.getDeviceId returns a fixed value during the test.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// The port comes from server_url, so the URLs that RequestBuilder builds reach this
		// server.
		server = new AccountServer(Uri.parse(context.getString(R.string.server_url)).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstStartRegistersQuickPlayAccount() throws Exception {
		ContainerActivity activity = start();
		assertEquals(-1, shown(activity).getArguments().getInt("actionType"));
		waitFor(() -> GumpPreference.getInstance(context).getAccountType() == 4);
		assertEquals(GumpPreference.getInstance(context).getUsername(), text(activity, R.id.tv_nick));
		assertEquals(R.drawable.utype_quick, icon(activity));
	}

	@Test
	public void quickPlayCountsDownThenLogsIn() throws Exception {
		start();
		waitFor(() -> GumpPreference.getInstance(context).getAccountType() == 4);
		ContainerActivity activity = start();
		assertEquals(4, shown(activity).getArguments().getInt("actionType"));
		for (int seconds = 3; seconds > 0; seconds--) {
			assertEquals("Play (" + seconds + ")", text(activity, R.id.play));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertLoggedIn(activity, 4);
	}

	@Test
	public void leavingStopsTheCountAndPlayLogsInAtOnce() throws Exception {
		start();
		waitFor(() -> GumpPreference.getInstance(context).getAccountType() == 4);
		// Pausing and resuming must stop the countdown: after 5 s the label is plain Play and
		// nothing has finished, and a click then logs in at once.
		ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class).setup().pause().resume().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Play", text(activity, R.id.play));
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.play).performClick();
		assertLoggedIn(activity, 4);
	}

	@Test
	public void storedEmailAccountLogsInOrToastsServerCodes() throws Exception {
		register("a@b.com", "secret1");
		store("a@b.com", "wrong12");
		ContainerActivity activity = start();
		assertEquals(R.drawable.utype_gump, icon(activity));
		activity.findViewById(R.id.play).performClick();
		waitForToast("illegal_pwd_invalid");
		store("x@b.com", "secret1");
		activity.findViewById(R.id.play).performClick();
		waitForToast("illegal_user_not_exist");
		store("a@b.com", "secret1");
		activity.findViewById(R.id.play).performClick();
		assertLoggedIn(activity, 1);
	}

	@Test
	public void loginScreenChecksInputLogsInAndTracks() throws Exception {
		register("a@b.com", "secret1");
		// The controller is kept so that recreate can rebuild the activity, and the login screen
		// must survive with its Login title.
		ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
		openLoginScreen(controller.get());
		enter(controller.get(), "a@b.com", "secret1");
		controller.get().findViewById(R.id.login).performClick();
		ContainerActivity activity = controller.recreate().get();
		assertEquals("Login", text(activity, R.id.title_text));
		// Each row is an e-mail, a password and the expected toast name. The first three rows fail
		// checkInput before any request is sent ("ab" is under 4 characters, "abcde" is not an
		// e-mail, "123" is under 6 characters); the last two are refusals from the server.
		String[][] cases = {{"ab", "secret1", "illegal_uname_tip"}, {"abcde", "secret1", "invalid_email"},
				{"a@b.com", "123", "illegal_pwd_tip"}, {"a@b.com", "secret2", "illegal_pwd_invalid"},
				{"x@b.com", "secret1", "illegal_user_not_exist"}};
		for (String[] inputs : cases) {
			enter(activity, inputs[0], inputs[1]);
			activity.findViewById(R.id.login).performClick();
			waitForToast(inputs[2]);
		}
		// Back must return to the sign-choice screen, from which the login screen opens again.
		activity.onBackPressed();
		waitFor(() -> shown(activity) instanceof SignChoiceFragment);
		openLoginScreen(activity);
		enter(activity, "a@b.com", "secret1");
		activity.findViewById(R.id.login).performClick();
		assertLoggedIn(activity, 1);
		assertEquals("secret1", GumpPreference.getInstance(context).getPassword());
		// trackPage and endEvent both log under the tag BaseFragment, so the login must have
		// logged its page and a timed login event.
		assertTrue(ShadowLog.getLogsForTag("BaseFragment").stream().anyMatch(
				log -> log.msg.equals("page " + LoginFragment.class.getName())));
		assertTrue(ShadowLog.getLogsForTag("BaseFragment").stream().anyMatch(
				log -> log.msg.matches("event login \\d+ ms")));
	}

	@Test
	public void signUpFillsInLoginScreen() throws Exception {
		// Covers the sign-up form: an empty e-mail fails locally, an e-mail already taken gets
		// register_fail, and a new one opens the login screen with the e-mail filled in.
		register("old@b.com", "secret1");
		ContainerActivity activity = start();
		openLoginScreen(activity);
		activity.findViewById(R.id.sign_up).performClick();
		waitFor(() -> shown(activity) instanceof RegisterFragment);
		enter(activity, "", "secret1");
		activity.findViewById(R.id.register).performClick();
		waitForToast("illegal_uname_tip");
		enter(activity, "old@b.com", "secret1");
		activity.findViewById(R.id.register).performClick();
		waitForToast("register_fail");
		enter(activity, "new@b.com", "secret2");
		activity.findViewById(R.id.register).performClick();
		waitFor(() -> shown(activity) instanceof LoginFragment);
		assertEquals("new@b.com", text(activity, R.id.username));
		enter(activity, "new@b.com", "secret2");
		activity.findViewById(R.id.login).performClick();
		assertLoggedIn(activity, 1);
	}

	@Test
	public void facebookLoginStoresAccount() throws Exception {
		ContainerActivity activity = start();
		activity.findViewById(R.id.fb_login).performClick();
		assertLoggedIn(activity, 5);
		assertEquals(5, GumpPreference.getInstance(context).getAccountType());
		Session.getActiveSession().closeAndClearTokenInformation();
		ContainerActivity expired = start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		expired.findViewById(R.id.fb_login).performClick();
		assertLoggedIn(expired, 5);
	}

	@Test
	public void unansweredFacebookLoginClosesSession() throws Exception {
		// With the server down, the Facebook login request fails and the session must end up
		// closed.
		server.stop();
		start().findViewById(R.id.fb_login).performClick();
		waitFor(() -> Session.getActiveSession().isClosed());
	}

	@Test
	public void storedFacebookAccountLogsInWithKeptTokenUntilEmailLogin() throws Exception {
		start().findViewById(R.id.fb_login).performClick();
		waitFor(() -> GumpPreference.getInstance(context).getAccountType() == 5);
		ContainerActivity activity = start();
		assertEquals(R.drawable.utype_fb, icon(activity));
		assertTrue(Session.getActiveSession().isOpened());
		activity.findViewById(R.id.play).performClick();
		assertLoggedIn(activity, 5);

		register("a@b.com", "secret1");
		ContainerActivity next = start();
		openLoginScreen(next);
		enter(next, "a@b.com", "secret1");
		next.findViewById(R.id.login).performClick();
		assertLoggedIn(next, 1);
		assertTrue(Session.getActiveSession().isClosed());
		// A newly built session loads any kept token, so null here means the token was cleared.
		assertNull(new Session.Builder(context).build().getAccessToken());
	}

	private ContainerActivity start() {
		return Robolectric.buildActivity(ContainerActivity.class).setup().get();
	}

	private void openLoginScreen(ContainerActivity activity) throws Exception {
		activity.findViewById(R.id.gump_login).performClick();
		waitFor(() -> shown(activity) instanceof LoginFragment);
	}

	private Fragment shown(ContainerActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int icon(Activity activity) {
		// Compares the drawable by the resource id it was created from, read through Robolectric's
		// shadow.
		return shadowOf(((ImageView) activity.findViewById(R.id.utype_tag)).getDrawable()).getCreatedFromResId();
	}

	private void enter(Activity activity, String email, String password) {
		((TextView) activity.findViewById(R.id.username)).setText(email);
		((TextView) activity.findViewById(R.id.password)).setText(password);
	}

	private void store(String email, String password) {
		// Writes an e-mail account (type 1) as if an earlier login had stored it.
		GumpPreference.getInstance(context).setAccountType(1);
		GumpPreference.getInstance(context).setUsername(email);
		GumpPreference.getInstance(context).setPassword(password);
	}

	private void register(String email, String password) {
		// Posts straight to the server and skips the UI. No deviceId or app credentials are sent,
		// and the reply is ignored.
		RequestBuilder.from(context).path("/gump/reg.do").addParam("email", email).addParam("passwd", password)
				.execute();
	}

	private void waitForToast(String name) throws Exception {
		// Compares the text of the latest toast with the string resource of that name.
		waitFor(() -> ResourceUtils.getString(context, name).equals(ShadowToast.getTextOfLatestToast()));
	}

	private void assertLoggedIn(Activity activity, int accountType) throws Exception {
		// A login ends by finishing with RESULT_OK; a missing accountType extra reads as 0 and
		// fails the check.
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(accountType, shadowOf(activity).getResultIntent().getIntExtra("accountType", 0));
	}

	/* Idles the main looper, where the requests answer, until the condition holds. */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Allows up to 500 rounds of a 10 ms sleep, about 5 s, after which the final assert
		// reports the timeout as a failure. The sleep gives the server and the background threads
		// real time to run.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

}
