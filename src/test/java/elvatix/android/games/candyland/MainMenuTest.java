/*
 * Walks the main menu's windows, outside links, sound toggle and Back handling by taps at scene
 * positions. Outside links are checked through the intents Robolectric records as started. Opening
 * a window empties the banner layout and closing it puts the banner back. Back first closes an
 * open window, and only with none open does it reach the activity.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainMenuTest extends GameTestBase {
	private Intent nextIntent() {
		// Robolectric hands out each started intent once, so each call returns the intent of the
		// latest tap.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void windowsLinksSoundAndBack() {
		MainScene menu = (MainScene) scene();
		RelativeLayout adLayout = get(activity, "adLayout");

		tap(240, 180); // Help
		assertTrue(visible(menu, "window"));
		// The banner is taken out while a window covers the menu and comes back as a single child
		// when the window closes.
		assertEquals(0, adLayout.getChildCount());
		tap(240, 260); // Continue
		assertFalse(visible(menu, "window"));
		assertEquals(1, adLayout.getChildCount());

		tap(160, 225); // About
		assertTrue(visible(menu, "window"));
		tap(240, 213); // Email
		assertEquals(Intent.ACTION_SEND, nextIntent().getAction());
		tap(240, 258); // Blog
		Intent blog = nextIntent();
		assertEquals(Intent.ACTION_VIEW, blog.getAction());
		assertEquals("http", blog.getData().getScheme());
		// Back with the About window open closes the window and does not finish the activity.
		back();
		assertFalse(visible(menu, "window"));
		assertFalse(activity.isFinishing());

		tap(304, 225); // More
		assertEquals("market", nextIntent().getData().getScheme());

		// One toggle switches both music and effects, and a second tap turns both back on.
		tap(450, 30); // sound toggle
		assertFalse(SoundManager.getInstance().getBGMEnabled());
		assertFalse(SoundManager.getInstance().getSFXEnabled());
		tap(450, 30);
		assertTrue(SoundManager.getInstance().getBGMEnabled());
		assertTrue(SoundManager.getInstance().getSFXEnabled());

		back(); // no window open: left to the activity
		assertTrue(activity.isFinishing());
	}
}
