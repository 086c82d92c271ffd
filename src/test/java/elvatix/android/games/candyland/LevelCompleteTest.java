/*
 * Plays the level-complete path end to end. Level 1 is played by pressing the on-screen controls
 * until the level is finished, and the test checks the saved score, candies and next unlock, Next
 * level, and that level 1's checkpoint is not carried into level 2. On the last level, collecting
 * candies reaches the total that unlocks every mini game, and the menu shows the unlock panel
 * once. Candy totals are also written at each threshold, and the unlock check is run directly.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;

public class LevelCompleteTest extends GameTestBase {
	@Test
	public void levelOnePlayedToTheEndSavesUnlocksAndGoesOn() {
		startSelectedLevel();
		Game game = game();
		// 1.1 s of steps run before any control is touched, as in the enemy tests.
		step(1.1);
		control(GameScene.RIGHT_BUTTON, MotionEvent.ACTION_DOWN);
		boolean jumped = false;
		// At most 1500 steps of 0.02 s, which is 30 s of play, are run until the level completes.
		for (int i = 0; i < 1500 && !game.getLevelComplete(); i++) {
			// A single jump is made once the player passes x = 7 * 45 - 60 = 255, and Jump is held
			// for 0.2 s.
			if (!jumped && player().getTranslate().x > 7 * 45 - 60) {
				control(GameScene.JUMP_BUTTON, MotionEvent.ACTION_DOWN);
				step(0.2);
				control(GameScene.JUMP_BUTTON, MotionEvent.ACTION_UP);
				// one finger here: lifting it released Right too
				control(GameScene.RIGHT_BUTTON, MotionEvent.ACTION_DOWN);
				jumped = true;
			}
			step(0.02);
		}
		assertTrue(game.getLevelComplete());
		GraphicObject window = get(scene(), "window");
		assertTrue(window.getVisible());
		assertSame(windowCell(0, 3), window.getTexture());
		assertTrue(visible(scene(), "nextLevelButton"));
		GameDataHelper.LevelData[] levels = GameDataHelper.readLevelData();
		// Level 1 is saved with a score of 1000 and all 10 red candies. Only level 2 is newly
		// unlocked.
		assertEquals(1000, levels[0].highScore);
		assertEquals(10, levels[0].candiesCollected);
		assertTrue(levels[1].unlocked);
		assertFalse(levels[2].unlocked);

		tap(240, 180); // Next level
		assertEquals(2, game.getLevelNumber());
		assertFalse(window.getVisible());
		assertEquals(0, game.getCandiesCollected());

		// level 1's checkpoint is not used in level 2
		step(1.1);
		player().setHitpoints(0);
		assertTrue(game.isGameOver());
		tap(240, 180); // Checkpoint
		// After game over in level 2, Checkpoint puts the player back at the level's start x of
		// 67.5.
		assertEquals(67.5f, player().getTranslate().x, 1f);
	}

	@Test
	public void lastLevelReturnsToMenuThatShowsTheUnlockOnce() {
		unlockLevels(20, 7); // 133 candies in levels 1 to 19
		startSelectedLevel();
		Game game = game();
		assertEquals(20, game.getLevelNumber());
		step(1.1);
		List<Candy> candies = get(game, "candies");
		Candy golden = null;
		int taken = 0;
		// The loop runs over a copy, since each step can change the game's candy list.
		for (Candy c : candies.toArray(new Candy[0])) {
			if (c instanceof GoldenCandy)
				golden = c;
			else if (c instanceof RedCandy && taken++ < 2) {
				player().setTranslate(c.getTranslate());
				step(0.02);
			}
		}
		assertEquals(2, game.getCandiesCollected());
		player().setTranslate(golden.getTranslate());
		step(0.02);
		assertTrue(game.getLevelComplete());
		// At 135 candies all four mini games are unlocked, which matches the highest threshold
		// checked below.
		for (GameDataHelper.MiniGameData m : GameDataHelper.readMiniGameData())
			assertTrue(m.unlocked);

		tap(240, 180); // Next level after the last one: the menu
		assertTrue(scene() instanceof MainScene);
		GraphicObject window = get(scene(), "window");
		assertTrue(window.getVisible());
		// The menu opens with the cell at row 2, column 1 of the windows sheet showing.
		assertSame(windowCell(2, 1), window.getTexture());
		back();
		tap(384, 180); // Mini games
		back(); // and back to a new menu
		assertTrue(scene() instanceof MainScene);
		// After the panel has been dismissed, a new menu no longer shows it.
		assertFalse(visible(scene(), "window"));
	}

	@Test
	public void miniGamesUnlockAtTheirCandyTotals() {
		// Each total is paired with the unlocks it must give. 34 gives none, 35 gives the first,
		// 104 gives the first two, and 135 gives all four.
		int[] totals = { 34, 35, 104, 135 };
		boolean[][] expected = { { false, false, false, false }, { true, false, false, false },
				{ true, true, false, false }, { true, true, true, true } };
		startSelectedLevel();
		for (int k = 0; k < totals.length; k++) {
			GameDataHelper.LevelData[] levels = GameDataHelper.readLevelData();
			for (int i = 0; i < levels.length; i++)
				levels[i].candiesCollected = i < 19 ? Math.min(10, Math.max(0, totals[k] - 10 * i)) : 0;
			GameDataHelper.writeLevelData(levels);
			// The mini games are locked again each round, so each check starts from nothing.
			GameDataHelper.MiniGameData[] reset = new GameDataHelper.MiniGameData[4];
			for (int i = 0; i < 4; i++)
				reset[i] = new GameDataHelper.MiniGameData(false, 0);
			GameDataHelper.writeMiniGameData(reset);

			// Setting the level complete runs the save and the unlock check.
			game().setLevelComplete(true);
			boolean[] unlocked = new boolean[4];
			for (int i = 0; i < 4; i++)
				unlocked[i] = GameDataHelper.readMiniGameData()[i].unlocked;
			assertArrayEquals("total " + totals[k], expected[k], unlocked);
			// The bundle flag must be set exactly when at least one mini game was unlocked.
			assertEquals(k > 0, DataStore.getInstance().getBundle().getBoolean(Game.MINIGAME_UNLOCKED_DATASTORE_KEY));
		}
	}
}
