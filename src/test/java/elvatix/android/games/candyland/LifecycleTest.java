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
		step(1.1);
		controller.pause();
		assertTrue(game.isPaused());
		assertTrue(visible(level, "window"));

		controller.resume();
		pauseLoop();
		createSurface();
		assertSame(level, scene());
		assertTrue(game.isPaused());
		tap(240, 130); // Continue
		assertFalse(game.isPaused());
		float x = player().getTranslate().x;
		control(GameScene.RIGHT_BUTTON, MotionEvent.ACTION_DOWN);
		step(0.3);
		assertTrue(player().getTranslate().x > x);
	}
}
