/*
 * Drives the registration, sign-in, forgotten-password and change-password screens under
 * Robolectric against a separate server process, and reads the passwords that process prints to
 * learn what it sent by SMS. The server starts once per class and prints its address; before each
 * test the server.url property points the app's requests at it through Constant.ServerUrl. A
 * reader thread copies each printed line into a queue, and await() consumes that queue in order,
 * so lines passed over while waiting are gone. Each test registers its own number, so the tests
 * share the server without depending on their order.
 */
package com.landevia.boonboompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Utils.Constant;
import Utils.Pref_Setting;

import android.content.Intent;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5, 6 and 9 (register, sign in, forgot password, change password) against the stand-in in stubs/. */
public class AccountTest extends AppTestBase {
	/**
	 * Started once for the whole class and stopped in stopServer; every test sees the numbers
	 * registered by the others.
	 */
	private static Process server;
	private static String serverUrl;
	/**
	 * Filled by the reader thread and drained by await(); it is unbounded, so the thread is never
	 * blocked while the server prints.
	 */
	private static final BlockingQueue<String> console = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs the tests' own java, which launches the single source file directly;
		// redirectErrorStream merges stderr into stdout so the one reader sees both.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/BbpClientServer.java", "0").redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;) {
					console.add(line);
				}
			} catch (Exception ignored) {
				// the server stopped
			}
		});
		// A daemon thread, so a reader blocked on a live process cannot keep the JVM from exiting.
		reader.setDaemon(true);
		reader.start();
		// Blocks until the server prints its address; the first non-space token after "listening
		// on" becomes the base URL.
		Matcher m = await("listening on (\\S+)");
		serverUrl = m.group(1);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Before
	public void pointAppAtServer() {
		// Reset before every test because failedRequestSaysWhyAfterTheWheelSpun points the
		// property at other servers.
		System.setProperty("server.url", serverUrl);
	}

	private static Matcher await(String regex) throws InterruptedException {
		Pattern pattern = Pattern.compile(regex);
		// Each poll waits up to 30 s for the next line, so the limit starts again with every line
		// printed, and non-matching lines are dropped for good.
		for (String line; (line = console.poll(30, TimeUnit.SECONDS)) != null;) {
			Matcher m = pattern.matcher(line);
			if (m.find()) {
				return m;
			}
		}
		throw new AssertionError("the stand-in printed no line matching " + regex);
	}

	/** The password that the stand-in "sends by SMS" to the number. */
	private static String sms(String phone) throws InterruptedException {
		// Pattern.quote keeps the plus sign of +8613800000001 literal instead of reading it as a
		// regex quantifier.
		return await("SMS to " + Pattern.quote(phone) + ": your password is (\\d+)").group(1);
	}

	/** Registers the number (after +86) on the registration screen; gives the login intent it opens. */
	private Intent register(String number) throws Exception {
		registration screen = start(registration.class);
		type(screen, R.id.edit_phone, number);
		click(screen, R.id.btn_login);
		// Registering needs a server round trip; awaitStarted pumps the main looper until the
		// reply opens login.
		return awaitStarted(login.class);
	}

	private login signIn(Intent intent, String number, String password) throws Exception {
		login screen = follow(intent);
		type(screen, R.id.edit_phone, number);
		type(screen, R.id.edit_password, password);
		click(screen, R.id.btn_login);
		return screen;
	}

	private void signInLandsOnDashboard(Intent intent, String number, String password) throws Exception {
		login screen = signIn(intent, number, password);
		awaitStarted(dashboard.class);
		// Sign-in must close the login screen, so it is not left under the dashboard.
		assertTrue(screen.isFinishing());
	}

	private void signInRefused(String number, String password) throws Exception {
		// A fresh login screen with no extras, unrelated to any registration intent.
		login screen = signIn(new Intent(app(), login.class), number, password);
		waitFor(AppTestBase::alertShown);
		assertEquals("Wrong phone number or password", alertMessage());
		// A refusal keeps the screen open for another try.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void registerSendsPasswordAndOpensLoginWithoutBack() throws Exception {
		Intent login = register("13800000001");
		assertEquals(app().getString(R.string.passwordSendSucees), ShadowToast.getTextOfLatestToast());
		assertEquals("0", login.getStringExtra("IsFromDash"));
		// Consumes the SMS line, so later sms() calls for this number see only newer passwords.
		assertFalse(sms("+8613800000001").isEmpty());
		login screen = follow(login);
		assertEquals(View.GONE, screen.findViewById(R.id.btn_back).getVisibility());

		registration again = start(registration.class);
		type(again, R.id.edit_phone, "13800000001");
		click(again, R.id.btn_login);
		waitFor(AppTestBase::alertShown);
		assertEquals("The number +8613800000001 is already registered", alertMessage());
	}

	@Test
	public void signInSavesSessionAndOpensDashboard() throws Exception {
		Intent login = register("13800000002");
		String password = sms("+8613800000002");
		// Appending a digit to the real password gives one that is certainly wrong, e.g. 123456
		// becomes 1234560.
		signInRefused("13800000002", password + "0");
		signInLandsOnDashboard(login, "13800000002", password);
		// The session sign-in saved: a 32-character token and a 12-digit uid, the pair
		// ADD_PAR.CHANGE_PASSWORD later sends.
		assertEquals(32, Pref_Setting.getPref(app(), Constant.PREF_TOKEN, "").length());
		assertTrue(Pref_Setting.getPref(app(), Constant.PREF_UID, "").matches("\\d{12}"));
		// The code and the number are saved apart: +86 from the default country and the digits as
		// typed.
		assertEquals("+86", Pref_Setting.getPref(app(), Constant.PREF_PHONE_CODE, ""));
		assertEquals("13800000002", Pref_Setting.getPref(app(), Constant.PREF_PHONE_NUMBER, ""));

		// Login opened after a sign-up (IsFromDash "0") restores the saved number.
		login restored = follow(new Intent(app(), login.class).putExtra("IsFromDash", "0"));
		assertEquals("13800000002", ((TextView) restored.findViewById(R.id.edit_phone)).getText().toString());
	}

	@Test
	public void forgotPasswordSendsNewPasswordThatSignsIn() throws Exception {
		register("13800000003");
		String old = sms("+8613800000003");
		login screen = start(login.class);
		click(screen, R.id.btn_forgot_password);
		// nextStarted takes the intent without waiting, because the forgot button opens the screen
		// with no request.
		ForgotPassword forgot = follow(nextStarted(ForgotPassword.class));
		type(forgot, R.id.edit_phone, "13800000003");
		click(forgot, R.id.btn_resetPassword);
		awaitStarted(login.class);
		assertTrue(forgot.isFinishing());
		String fresh = sms("+8613800000003");
		// If the server resent the same password the old one would still work, so a digit is added
		// to get a wrong one; otherwise the old password itself must now be refused.
		signInRefused("13800000003", old.equals(fresh) ? fresh + "0" : old);
		signInLandsOnDashboard(new Intent(app(), login.class), "13800000003", fresh);

		ForgotPassword unknown = start(ForgotPassword.class);
		type(unknown, R.id.edit_phone, "13800000999");
		click(unknown, R.id.btn_resetPassword);
		waitFor(AppTestBase::alertShown);
		assertEquals("The number +8613800000999 is not registered", alertMessage());
		// After the refusal the phone field is cleared.
		assertEquals("", ((TextView) unknown.findViewById(R.id.edit_phone)).getText().toString());
	}

	@Test
	public void changePasswordSignsOutAndNewPasswordSignsIn() throws Exception {
		register("13800000004");
		String old = sms("+8613800000004");
		signInLandsOnDashboard(new Intent(app(), login.class), "13800000004", old);
		MyAccount account = start(MyAccount.class);
		click(account, R.id.btn_changePassword);
		ChangePassword change = follow(nextStarted(ChangePassword.class));
		type(change, R.id.edit_new_password, "secret77");
		type(change, R.id.edit_confirm_password, "secret77");
		click(change, R.id.btn_changePassword);
		Intent splash = awaitStarted(Splash.class);
		assertTrue("the signed-in screens stay behind Splash", (splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		follow(splash);
		assertEquals(app().getString(R.string.msg_change_Password_Success), ShadowToast.getTextOfLatestToast());
		// Changing the password also clears the saved token, so the user is signed out.
		assertFalse(Utils.Util.Is_Login(app()));
		signInRefused("13800000004", old);
		signInLandsOnDashboard(new Intent(app(), login.class), "13800000004", "secret77");
	}

	@Test
	public void emptyFieldsAndMismatchAlertWithoutRequest() throws Exception {
		registration reg = start(registration.class);
		click(reg, R.id.btn_login);
		assertEquals(app().getString(R.string.Enter_Phone_Number), alertMessage());
		ForgotPassword forgot = start(ForgotPassword.class);
		click(forgot, R.id.btn_resetPassword);
		assertEquals(app().getString(R.string.Enter_Phone_Number), alertMessage());
		login screen = start(login.class);
		click(screen, R.id.btn_login);
		assertEquals(app().getString(R.string.Enter_Phone_Number), alertMessage());
		type(screen, R.id.edit_phone, "13800000005");
		click(screen, R.id.btn_login);
		assertEquals(app().getString(R.string.Enter_Password), alertMessage());

		ChangePassword change = start(ChangePassword.class);
		click(change, R.id.btn_changePassword);
		assertEquals(app().getString(R.string.msg_enter_new_password), alertMessage());
		type(change, R.id.edit_new_password, "secret1");
		click(change, R.id.btn_changePassword);
		assertEquals(app().getString(R.string.msg_enter_confirmpassword), alertMessage());
		type(change, R.id.edit_confirm_password, "secret2");
		click(change, R.id.btn_changePassword);
		assertEquals(app().getString(R.string.msg_password_and_conformpass_mismatch), alertMessage());
		// No screen was started by any of the clicks above.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void sessionNotIssuedGetsAccessErrorThatCloses() throws Exception {
		// A token the server never issued, so the request reaches it and comes back as an access
		// error.
		Pref_Setting.setPref(app(), Constant.PREF_TOKEN, "not-issued");
		ChangePassword change = start(ChangePassword.class);
		type(change, R.id.edit_new_password, "secret1");
		type(change, R.id.edit_confirm_password, "secret1");
		click(change, R.id.btn_changePassword);
		waitFor(AppTestBase::alertShown);
		assertEquals(app().getString(R.string.msg_access_error), alertMessage());
		// Unlike the refusal alerts, OK on this one finishes the activity.
		clickAlertOk();
		assertTrue(change.isFinishing());
		// The rejected token is left saved.
		assertEquals("not-issued", Pref_Setting.getPref(app(), Constant.PREF_TOKEN, ""));
	}

	@Test
	public void noConnectionAlertsAndKeepsTheScreen() throws Exception {
		// Robolectric then reports no active network, so the app alerts before sending anything.
		disconnect();
		login screen = signIn(new Intent(app(), login.class), "13800000006", "secret");
		assertEquals(app().getString(R.string.msg_no_internet), alertMessage());
		clickAlertOk();
		assertFalse(screen.isFinishing());
	}

	@Test
	public void failedRequestSaysWhyAfterTheWheelSpun() throws Exception {
		// Holds back the failing server's reply, so the progress dialog can be checked while the
		// request is pending.
		CountDownLatch release = new CountDownLatch(1);
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", exchange -> {
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
				// answer at once
			}
			// A length of -1 sends the 500 status with no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			System.setProperty("server.url", "http://127.0.0.1:" + failing.getAddress().getPort());
			registration screen = start(registration.class);
			type(screen, R.id.edit_phone, "13800000007");
			click(screen, R.id.btn_login);
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			assertNotNull(progress.findViewById(R.id.progress_wheel));
			// The reply goes out only after the dialog has been checked.
			release.countDown();
			waitFor(AppTestBase::alertShown);
			assertEquals(app().getString(R.string.msg_http_error, 500), alertMessage());
			// The progress dialog is dismissed once the failure alert shows.
			assertFalse(progress.isShowing());
		} finally {
			failing.stop(0);
		}

		int closedPort;
		// Binding port 0 and closing it at once leaves a port with no listener, so the connection
		// is refused with status 0, which selects the connect-error message.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("server.url", "http://127.0.0.1:" + closedPort);
		login screen = signIn(new Intent(app(), login.class), "13800000007", "secret");
		waitFor(AppTestBase::alertShown);
		assertEquals(app().getString(R.string.msg_connect_error), alertMessage());
	}

	@Test
	public void countryPickerListsCountriesAndSetsCodeAndFlag() {
		login screen = start(login.class);
		// The dropdown opens a dialog listing each country as its name, then a plus and its code.
		click(screen, R.id.lay_dropdown);
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = findList(picker.getWindow().getDecorView());
		String[] names = app().getResources().getStringArray(R.array.array_country_name);
		String[] codes = app().getResources().getStringArray(R.array.array_country_code);
		assertEquals(names.length, list.getAdapter().getCount());
		assertEquals("China +86", list.getAdapter().getItem(0));
		int last = names.length - 1;
		assertEquals(names[last] + " +" + codes[last], list.getAdapter().getItem(last));
		shadowOf(list).performItemClick(last);
		// Runs the item click's dismissal and screen updates before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picker.isShowing());
		assertEquals("+" + codes[last], ((TextView) screen.findViewById(R.id.txt_country_code)).getText().toString());
		TypedArray flags = app().getResources().obtainTypedArray(R.array.array_country_logo);
		ImageView flag = screen.findViewById(R.id.img_country);
		// The flag is the drawable at the same index in the logo array as the chosen code.
		assertEquals(flags.getResourceId(last, 0), shadowOf(flag.getDrawable()).getCreatedFromResId());

		click(screen, R.id.lay_dropdown);
		Dialog again = ShadowDialog.getLatestDialog();
		// The dialog's negative button closes it without a choice.
		again.findViewById(me.drakeet.materialdialog.R.id.btn_n).performClick();
		assertFalse(again.isShowing());
	}

	/**
	 * Depth-first search of the dialog's view tree for the first ListView; null when there is
	 * none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
