/*
 * Checks what happens to a running level when the app is left and a new drawing surface is made.
 * controller.pause and resume stand for going away and coming back; pauseLoop and createSurface
 * then rebuild the surface. leaveAndComeBack runs that same sequence in that order. The tests then
 * check three things: the same scene object is still current, the level stays paused until
 * Continue, and visible windows and hearts use textures from the store as it is after the rebuild.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class LifecycleTest extends GameTestBase {
	@Test
	public void leavingPausesTheLevelAndANewSurfaceBringsItBack() {
		startSelectedLevel();
		Scene level = scene();
		Game game = game();
		// Steps past the level's start timer, which has not run out after half a second, so the
		// pause hits a level in play.
		step(1.1);
		controller.pause();
		assertTrue(game.isPaused());
		assertTrue(visible(level, "window"));

		controller.resume();
		pauseLoop();
		createSurface();
		assertSame(level, scene());
		assertTrue(game.isPaused());
		// After the rebuild, input must still reach the scene, so Continue unpauses and the right
		// button moves the player.
		tap(240, 130); // Continue
		assertFalse(game.isPaused());
		float x = player().getTranslate().x;
		control(GameScene.RIGHT_BUTTON, MotionEvent.ACTION_DOWN);
		step(0.3);
		assertTrue(player().getTranslate().x > x);
	}

	private void leaveAndComeBack() {
		controller.pause();
		controller.resume();
		pauseLoop();
		createSurface();
	}

	@Test
	public void openWindowsAndHeartsTakeTheNewSurfacesTextures() {
		startSelectedLevel();
		step(1.1);
		// Zero hit points ends the level, so the open window is the game-over cell (0, 2) when the
		// surface comes back.
		player().setHitpoints(0);
		leaveAndComeBack();
		GraphicObject window = get(scene(), "window");
		assertTrue(window.getVisible());
		assertSame(windowCell(0, 2), window.getTexture());
		assertSame(DataStore.getInstance().getObject(GameRenderer.TEXTURE_KEY_HEART), ((GraphicObject[]) get(scene(), "healthBar"))[0].getTexture());

		// Quit goes back to the main menu, and Help there opens cell (0, 1), which must also be
		// rebound after the second rebuild.
		tap(240, 230); // Quit
		tap(240, 180); // Help
		leaveAndComeBack();
		assertSame(windowCell(0, 1), ((GraphicObject) get(scene(), "window")).getTexture());
	}
}
