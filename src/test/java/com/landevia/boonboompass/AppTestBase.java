package com.landevia.boonboompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the app's tests share: starting screens, the started intents, alerts, waiting on replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(app(), screen));
	}

	/** The next activity started, checked to be of the given screen. */
	static Intent nextStarted(Class<?> screen) {
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits for the app to start a screen, checked to be the given one. */
	static Intent awaitStarted(Class<?> screen) throws InterruptedException {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return nextStarted(screen);
	}

	/** Robolectric's connectivity reports no active network. */
	static void disconnect() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Starts the screen that an intent from the app names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no alert shown", alert);
		return shadowOf(alert).getMessage().toString();
	}

	static void clickAlertOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean alertShown() {
		return ShadowAlertDialog.getLatestAlertDialog() != null;
	}

	/** Clicks a view of the screen; alerts shown before it are forgotten. */
	static void click(Activity screen, int id) {
		ShadowAlertDialog.reset();
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Runs the main looper, where the requests' replies arrive, until done or 30 s have passed. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.nanoTime() + 30_000_000_000L;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.nanoTime() > deadline) {
				throw new AssertionError("no reply in 30 s");
			}
			Thread.sleep(10);
		}
	}
}
