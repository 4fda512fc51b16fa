package com.landevia.boonboompass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

/**
 * Starts the app as the launcher does (Splash, under Robolectric) and prints the screen it reaches
 * with the texts on it. Not part of the test run: mvn test -Dtest=LaunchApp
 */
public class LaunchApp extends AppTestBase {

	@Test
	public void launch() throws Exception {
		start(Splash.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null) {
			System.out.println("Splash stays: " + alertMessage());
			return;
		}
		Activity screen = follow(next);
		System.out.println("Splash reached " + screen.getClass().getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
