package com.dalvolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dalvolia.acts.LogoActivity;

import server.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the app in Robolectric as a device starts it from its launcher
 * (MarketApplication, LogoActivity, LocalService with its modules and AppotService, then the home grid)
 * and prints what each screen it reaches shows, with the stand-in servers of stubs/ running. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Stubs.start();
		Activity logo = Host.start(LogoActivity.class, null);
		show(logo);
		Host.awaitUpdateCheck();
		// the screens the start goes on to: the home grid, and the update prompt when a newer client exists
		do
			show(Host.awaitNext(logo));
		while (!logo.isFinishing() || shadowOf(logo).peekNextStartedActivity() != null);
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : Host.texts(screen))
			System.out.println("   " + text);
	}
}
