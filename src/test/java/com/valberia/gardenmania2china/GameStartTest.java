/*
 * Checks the start of the game: the splash hands over to GameApp, which shows its loading overlay
 * until the engine clears it. The file also holds the idle and logged helpers that the other game
 * tests import. idle drains the main looper and every other looper in turn, and logged searches
 * ShadowLog by tag.
 */
package com.valberia.gardenmania2china;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valberia.helper.EzAppUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void splashOpensTheGameAndClearLoadingHidesTheOverlay() {
		FirstPage splash = Robolectric.buildActivity(FirstPage.class).setup().get();
		// Two seconds of main-looper time let the splash's delayed hand-over to GameApp run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GameApp.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		GameApp game = Robolectric.buildActivity(GameApp.class, next).setup().get();
		View overlay = game.findViewById(R.id.loadingImageView);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The main looper is idled before checking, so a hide that clearLoading posts is run.
		EzAppUtils.clearLoading();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.loadingTextView).getVisibility());
	}

	/** Runs what is posted: UI thread, the render thread (engine calls), then the UI thread again. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// getAllLoopers includes the main looper, which is skipped here because it is idled just
		// before and after this loop.
		for (Looper l : ShadowLooper.getAllLoopers()) if (l != Looper.getMainLooper()) shadowOf(l).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean logged(String tag, String msg) {
		// Exact match on the whole message, not a substring; any earlier line with that text
		// counts, so callers clear the log when they need a fresh check.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
	}
}
