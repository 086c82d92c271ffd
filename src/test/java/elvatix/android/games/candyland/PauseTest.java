/*
 * Checks the pause window a level opens on Back and the banner rules around it. The first test
 * pauses with the right button still held and confirms the player stands still. It then uses the
 * pause window's sound toggle, Continue, Restart and Quit in turn, reopening the window with Back
 * before each. The second test follows the banner layout's child count from the menu, into play,
 * through the pause window and back to the menu.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.junit.Test;

public class PauseTest extends GameTestBase {
	@Test
	public void backPausesWithContinueRestartQuitAndSoundToggle() {
		startSelectedLevel();
		Game game = game();
		step(1.1);
		control(GameScene.RIGHT_BUTTON, MotionEvent.ACTION_DOWN);
		step(0.5);
		back();
		assertTrue(game.isPaused());
		GraphicObject window = get(scene(), "window");
		assertTrue(window.getVisible());
		// The pause window uses cell (0, 4), unlike the game-over cell (0, 2).
		assertSame(windowCell(0, 4), window.getTexture());
		float x = player().getTranslate().x;
		step(0.5);
		// The right button is still held, yet half a second of steps leaves x exactly unchanged
		// while paused.
		assertEquals(x, player().getTranslate().x, 0f);

		tap(450, 30); // sound toggle
		assertFalse(SoundManager.getInstance().getBGMEnabled());
		assertFalse(SoundManager.getInstance().getSFXEnabled());

		tap(240, 130); // Continue
		assertFalse(game.isPaused());
		assertFalse(window.getVisible());

		back();
		tap(240, 180); // Restart
		assertFalse(game.isPaused());
		// Restart puts the player back at about x = 67.5, which is 1.5 columns of 45 units, and
		// clears the candies.
		assertEquals(67.5f, player().getTranslate().x, 1f);
		assertEquals(0, game.getCandiesCollected());

		back();
		tap(240, 230); // Quit
		assertTrue(scene() instanceof MainScene);
	}

	@Test
	public void bannerShowsOnMenusAndWindowsAndHidesInPlay() {
		RelativeLayout adLayout = get(activity, "adLayout");
		// The banner layout holds one child on menus and windows and none during play.
		assertEquals(1, adLayout.getChildCount());
		startSelectedLevel();
		assertEquals(0, adLayout.getChildCount());
		back();
		assertEquals(1, adLayout.getChildCount());
		tap(240, 130); // Continue
		assertEquals(0, adLayout.getChildCount());
		back();
		tap(240, 230); // Quit
		assertEquals(1, adLayout.getChildCount());
	}
}
