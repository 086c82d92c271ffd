/*
 * Plays the first level through its controls and checks the rules seen along the way. The test
 * covers the early start by touch, walking into a candy and against a block, a single jump over
 * the block, and the camera following. It also checks a double jump, turning left, and the green
 * candy's hit points and checkpoint. Positions are measured in 45-unit columns, and y grows
 * downward, so a smaller y is higher.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class PlayLevelTest extends GameTestBase {
	private static final int DOWN = MotionEvent.ACTION_DOWN;
	private static final int UP = MotionEvent.ACTION_UP;

	@Test
	public void controlsCollisionsCameraAndCandies() {
		startSelectedLevel();
		Game game = game();
		assertEquals(1, game.getLevelNumber());
		step(0.5);
		assertFalse(game.hasGameStarted());
		touchView(DOWN, 400, 200); // a touch starts the level before its timer
		touchView(UP, 400, 200);
		assertTrue(game.hasGameStarted());
		step(0.2);
		// Ground height is read once the player has settled after the start, for later
		// comparisons.
		float groundY = player().getTranslate().y;

		control(GameScene.RIGHT_BUTTON, DOWN);
		step(1.5);
		// the red candy at column 5 is taken, the block at column 7 stops the walk
		assertEquals(1, game.getCandiesCollected());
		assertEquals("1/10", shown(get(scene(), "candiesCollectedSprite")));
		assertEquals("100", shown(get(scene(), "scoreSprite")));
		float x = player().getTranslate().x;
		// The block at column 7 stops the walk, so x lies between 6 × 45 = 270 and 7 × 45 = 315.
		assertTrue(x < 7 * 45 && x > 6 * 45);
		assertEquals(groundY, player().getTranslate().y, 0.5f);

		control(GameScene.JUMP_BUTTON, DOWN);
		step(0.2);
		control(GameScene.JUMP_BUTTON, UP);
		step(1.0);
		assertTrue(player().getTranslate().x > 8 * 45);
		assertEquals(groundY, player().getTranslate().y, 0.5f);
		// After the player passes column 8, past 360 units, the camera x has gone negative.
		assertTrue(((Vector2) get(game, "camera")).x < 0);

		// double jump: a second press in the air climbs past a single jump's 76 units
		control(GameScene.JUMP_BUTTON, DOWN);
		step(0.1);
		control(GameScene.JUMP_BUTTON, UP);
		step(0.1);
		control(GameScene.JUMP_BUTTON, DOWN);
		float top = groundY;
		// Tracks the smallest y over 40 × 0.02 = 0.8 seconds, which is the jump's highest point.
		for (int i = 0; i < 40; i++) {
			step(0.02);
			top = Math.min(top, player().getTranslate().y);
		}
		control(GameScene.JUMP_BUTTON, UP);
		assertTrue(groundY - top > 100);

		control(GameScene.RIGHT_BUTTON, UP);
		step(1.0);
		x = player().getTranslate().x;
		control(GameScene.LEFT_BUTTON, DOWN);
		step(0.3);
		control(GameScene.LEFT_BUTTON, UP);
		assertTrue(player().getTranslate().x < x);
		// Walking left also turns the sprite to face left.
		assertEquals(GameSprite.DIRECTION_LEFT, player().getDirection());

		// the green candy at column 39 gives 3 hit points and sets the checkpoint
		player().setHitpoints(1);
		control(GameScene.RIGHT_BUTTON, DOWN);
		// Walks right for at most 300 × 0.05 = 15 seconds until checkpointCrossed is set.
		for (int i = 0; i < 300 && !(Boolean) get(game, "checkpointCrossed"); i++)
			step(0.05);
		// 1 hit point plus the green candy's 3 gives 4.
		assertEquals(4, player().getHitpoints());
		// The checkpoint sits at the centre of column 39, 39.5 × 45 = 1777.5 units.
		assertEquals(39.5f * 45, ((Vector2) get(game, "checkpoint")).x, 1f);
	}
}
