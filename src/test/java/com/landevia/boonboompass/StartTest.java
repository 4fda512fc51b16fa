/*
 * Drives the launch screen, the welcome screen and the dashboard under Robolectric and checks
 * which screen each action opens. Each launch test starts the splash and advances the main looper,
 * so delayed work has run before the next started intent is read. A saved token or a cut
 * connection picks the path the splash takes. After each click the started intent is checked and
 * then followed.
 */
package com.landevia.boonboompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Utils.Constant;
import Utils.Pref_Setting;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 1 (start), 2 (welcome screen) and 7 (dashboard), as the launcher starts them. */
public class StartTest extends AppTestBase {

	private Splash launch() {
		Splash splash = start(Splash.class);
		// Idling 1500 ms runs the main-looper tasks due in that time; the tests read the started
		// intent only after this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return splash;
	}

	@Test
	public void signedOutStartGoesToWelcomeScreen() {
		Splash splash = launch();
		nextStarted(LoginDash.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void savedTokenStartGoesToDashboard() {
		// The token is stored before launch; without it the same launch reaches the welcome
		// screen, as the test above shows.
		Pref_Setting.setPref(app(), Constant.PREF_TOKEN, "token-1");
		launch();
		nextStarted(dashboard.class);
	}

	@Test
	public void noConnectionShowsAlertThatClosesTheApp() {
		disconnect();
		Splash splash = launch();
		// Offline, no activity is started; the alert is the only outcome.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(app().getString(R.string.msg_no_internet), alertMessage());
		clickAlertOk();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void welcomeScreenOpensRegistrationAndLogin() throws Exception {
		LoginDash dash = start(LoginDash.class);
		click(dash, R.id.btn_register);
		follow(nextStarted(registration.class));
		click(dash, R.id.btn_login);
		Intent login = nextStarted(login.class);
		// Opened from here, login gets the IsFromDash extra set to "1".
		assertEquals("1", login.getStringExtra("IsFromDash"));
		follow(login);
	}

	@Test
	public void welcomeScreenExitsOnSecondBackWithinTwoSeconds() {
		LoginDash dash = start(LoginDash.class);
		dash.onBackPressed();
		assertEquals(app().getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(dash.isFinishing());
		// Idling 2000 ms lets the first press expire, so the next press only starts a new window
		// and the third, right after, exits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		dash.onBackPressed();
		assertFalse("the first press expired", dash.isFinishing());
		dash.onBackPressed();
		assertTrue(dash.isFinishing());
	}

	@Test
	public void dashboardOpensMyAccountAndBenefitPage() throws Exception {
		dashboard dash = start(dashboard.class);
		click(dash, R.id.btn_my_account);
		follow(nextStarted(MyAccount.class));
		click(dash, R.id.btn_benefit);
		Intent benefit = nextStarted(ExclusiveBenifitActivity.class);
		assertTrue(benefit.getStringExtra("tag_url").startsWith("http://app-server.example/"));
		ExclusiveBenifitActivity page = follow(benefit);
		assertFalse(page.isFinishing());
	}
}
