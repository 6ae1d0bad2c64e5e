package com.dalvolia.acts.protectors;

import static com.dalvolia.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.AppCenter;
import com.dalvolia.modules.AccountManager;
import com.dalvolia.modules.AppCenterSettings;
import com.dalvolia.util.CountryData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.SignInServer;
import server.Stubs;

/** Registering (RegActy, SelectCountryActy, RegSuccessfulActy) and logging in and out (AppCenter's title button, UserLoginActy). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		Stubs.start();
		// Every test starts from a launched app.
		Host.launch();
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void registerWithCountryReachesSuccessScreen() {
		Activity login = Host.start(UserLoginActy.class, null);
		login.findViewById(R.id.reg).performClick();
		RegActy reg = (RegActy) Host.follow(login);
		// Opening registration closes the login screen.
		assertTrue(login.isFinishing());
		Button country = reg.findViewById(R.id.country);
		assertEquals("China (+86)", country.getText().toString());

		// the account is checked when it loses focus: free
		type(reg, R.id.account, "alice01");
		// Moving focus off the account field sends the availability check.
		reg.findViewById(R.id.pwd).requestFocus();
		await(() -> reg.checkIcon.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.ico_choose, shadowOf(reg.checkIcon.getDrawable()).getCreatedFromResId());

		country.performClick();
		// Peeked before following, so the result can be handed back against the same request.
		Intent asked = shadowOf(reg).peekNextStartedActivityForResult().intent;
		SelectCountryActy select = (SelectCountryActy) Host.follow(reg);
		type(select, R.id.keyword, "sw");
		// The list is filtered on each change; "swi" leaves exactly one country.
		type(select, R.id.keyword, "swi");
		ListView list = select.findViewById(R.id.dataview);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertTrue(select.isFinishing());
		// Robolectric does not deliver results between activities, so the result is passed back by
		// hand.
		shadowOf(reg).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("Switzerland (+41)", country.getText().toString());

		fill(reg, "alice01", "secret1", "secret1", "alice@example.org", "13812345678");
		reg.registerButton.performClick();
		await(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(reg.getString(R.string.regsuccessful), ShadowToast.getTextOfLatestToast());
		Activity done = Host.follow(reg);
		assertTrue(done instanceof RegSuccessfulActy);
		assertTrue(reg.isFinishing());

		SignInServer.Account a = SignInServer.accounts.get("alice01");
		assertEquals("secret1", a.password);
		assertEquals("alice@example.org", a.email);
		assertEquals("13812345678", a.mobile);
		// The stored area is an index into CountryData.names.
		assertEquals("Switzerland", CountryData.names[Integer.parseInt(a.area)]);
		assertLoggedIn(true);
		assertEquals("alice01", ReflectionHelpers.getStaticField(AccountManager.class, "userAccount"));

		done.findViewById(R.id.iknow).performClick();
		assertTrue(done.isFinishing());
	}

	@Test
	public void registerChecksFieldsAndTellsRefusals() {
		// The taken account, mobile and e-mail that the server refusals below depend on.
		register("taken01", "pw", "13900000001", "taken@example.org");
		RegActy reg = Host.start(RegActy.class, null);
		String[][] cases = {
				// account, password, confirm, e-mail, mobile, toast told
				{ "abc", "pw1", "pw1", "aa@example.org", "", "inputaccounttip" },
				{ "bob0001", "", "pw1", "aa@example.org", "", "pwdisnull" },
				{ "bob0001", "pw1", "", "aa@example.org", "", "mustsamepwd" },
				{ "bob0001", "pw1", "pw2", "aa@example.org", "", "mustsamepwd" },
				{ "bob0001", "pw1", "pw1", "", "", "musthaveemailormobileno" },
				{ "bob0001", "pw1", "pw1", "", "12345", "mobileerror" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			fill(reg, c[0], c[1], c[2], c[3], c[4]);
			reg.registerButton.performClick();
			Host.idle(100);
			// The expected toast is looked up by the resource name in the last column.
			assertEquals(c[5], reg.getString(reg.getResources().getIdentifier(c[5], "string", reg.getPackageName())),
					ShadowToast.getTextOfLatestToast());
			assertFalse(reg.submitting);
		}
		// A malformed e-mail shows in the form, not as a toast, and nothing is sent.
		fill(reg, "bob0001", "pw1", "pw1", "not-an-email", "");
		reg.registerButton.performClick();
		assertTrue(Host.texts(reg).contains(reg.getString(R.string.emailerror)));
		assertFalse(reg.submitting);
		assertNull(SignInServer.accounts.get("bob0001"));

		// the server's refusals: account, mobile, e-mail taken
		fill(reg, "taken01", "pw1", "pw1", "bb@example.org", "");
		reg.registerButton.performClick();
		// A taken account shows next to the field with the danger icon, not as a toast.
		await(() -> reg.accountTipView.getVisibility() == View.VISIBLE);
		assertEquals(reg.getString(R.string.accountexist), reg.accountTipView.getText().toString());
		assertEquals(View.VISIBLE, reg.checkIcon.getVisibility());
		assertEquals(R.drawable.safelevel_danger, shadowOf(reg.checkIcon.getDrawable()).getCreatedFromResId());
		fill(reg, "bob0001", "pw1", "pw1", "", "13900000001");
		submit(reg, R.string.mobileexist);
		fill(reg, "bob0001", "pw1", "pw1", "taken@example.org", "");
		submit(reg, R.string.emailexist);
		assertNull(SignInServer.accounts.get("bob0001"));

		// network down: code 12 is told and the form works again
		fill(reg, "bob0001", "pw1", "pw1", "bob@example.org", "");
		withNetworkDown(() -> submit(reg, R.string.netexception));
		assertFalse(reg.isFinishing());
		assertLoggedIn(false);
		assertNull(SignInServer.accounts.get("bob0001"));
	}

	@Test
	public void logInAndOutFromAppCenterTitle() {
		register("carol01", "right1", "", "carol@example.org");
		// Built through a controller so pause and resume can be driven to refresh the title
		// button.
		ActivityController<AppCenter> controller = Robolectric.buildActivity(AppCenter.class).setup();
		AppCenter center = controller.get();
		Button title = center.findViewById(R.id.windowTitleRightButton);
		assertEquals(center.getString(R.string.userlogin), title.getText().toString());
		title.performClick();
		UserLoginActy login = (UserLoginActy) Host.follow(center);

		type(login, R.id.account, "carol01");
		type(login, R.id.pwd, "wrong1");
		login.loginButton.performClick();
		await(() -> !login.loggingIn);
		assertEquals(login.getString(R.string.accountorpwderror), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertLoggedIn(false);

		type(login, R.id.pwd, "right1");
		login.loginButton.performClick();
		await(login::isFinishing);
		assertEquals(login.getString(R.string.loginsuccessful), ShadowToast.getTextOfLatestToast());
		assertLoggedIn(true);
		assertEquals("right1", ReflectionHelpers.getStaticField(AccountManager.class, "userPassword"));

		// The title text changes only on resume.
		controller.pause().resume();
		assertEquals(center.getString(R.string.exitlogin), title.getText().toString());
		title.performClick();
		// Logging out starts no screen.
		assertNull(Host.nextStarted(center));
		assertEquals(center.getString(R.string.userlogin), title.getText().toString());
		assertLoggedIn(false);
	}

	@Test
	public void loginChecksFieldsAndNetwork() {
		UserLoginActy login = Host.start(UserLoginActy.class, null);
		String[][] cases = { { "", "pw", "accountisnull" }, { "abc", "pw", "inputcorrectaccount" },
				{ "dave001", "", "pwdisnull" } };
		for (String[] c : cases) {
			type(login, R.id.account, c[0]);
			type(login, R.id.pwd, c[1]);
			login.loginButton.performClick();
			assertEquals(login.getString(login.getResources().getIdentifier(c[2], "string", login.getPackageName())),
					ShadowToast.getTextOfLatestToast());
			assertFalse(login.loggingIn);
		}
		// an account nobody registered is refused like a wrong password
		type(login, R.id.pwd, "pw1");
		login.loginButton.performClick();
		await(() -> !login.loggingIn);
		assertEquals(login.getString(R.string.accountorpwderror), ShadowToast.getTextOfLatestToast());

		// Clears the previous refusal so the assertion below can only match the network toast.
		ShadowToast.reset();
		withNetworkDown(() -> {
			login.loginButton.performClick();
			await(() -> !login.loggingIn);
		});
		assertEquals(login.getString(R.string.netexception), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertLoggedIn(false);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void fill(RegActy reg, String account, String pwd, String confirm, String email, String mobile) {
		type(reg, R.id.account, account);
		type(reg, R.id.pwd, pwd);
		type(reg, R.id.confirmpwd, confirm);
		type(reg, R.id.email, email);
		type(reg, R.id.mobile, mobile);
	}

	/**
	 * Sends the form and waits for the toast it is to tell: the reply to the account check that the
	 * form's restoring sends may come first and end {@code submitting}.
	 */
	private static void submit(RegActy reg, int told) {
		ShadowToast.reset();
		reg.registerButton.performClick();
		// Set at the click itself, before any reply.
		assertTrue(reg.submitting);
		await(() -> reg.getString(told).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void assertLoggedIn(boolean in) {
		assertEquals(in, AppCenterSettings.loginStatus);
		assertEquals(in, ReflectionHelpers.getStaticField(AccountManager.class, "loggedIn"));
		// Login state is kept in three places, and all must agree.
		assertEquals(in, PreferenceManager.getDefaultSharedPreferences(Host.app()).getBoolean("APPCENT_LOGIN_STATUS", false));
	}

	/** Runs the step with every connection of the JVM sent to a port where nothing listens. */
	private static void withNetworkDown(Runnable step) {
		ProxySelector before = ProxySelector.getDefault();
		// JVM-wide; the finally restores the previous selector even when the step fails.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			step.run();
		} finally {
			ProxySelector.setDefault(before);
		}
	}

	/** Another user registers with the sign-in service, as RegActy posts it. */
	private static void register(String account, String pwd, String mobile, String email) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://www.regservice.example/xcloud/UserLogin")
					.openConnection();
			conn.setDoOutput(true);
			// Values are not URL-encoded, so they must contain no "&", "=" or spaces.
			conn.getOutputStream().write(("method=reg&customAgent=mobile&customArea=36&customAccount=" + account
					+ "&customLoginPwd=" + pwd + "&customMobile=" + mobile + "&customEmail=" + email)
					.getBytes(StandardCharsets.UTF_8));
			// Any other first byte of the reply fails the calling test.
			assertEquals(7, conn.getInputStream().read());
		} catch (java.io.IOException e) {
			// Wrapped so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
