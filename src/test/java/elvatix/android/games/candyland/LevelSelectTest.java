/*
 * Drives the level-select menu by taps and reads back what it shows. Each test seeds progress with
 * unlockLevels, then taps Start on the main menu, which opens the select menu on the highest
 * unlocked level. The arrows then move only within unlocked levels. assertShown checks the number,
 * best-score and candy sprites together after every move.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelSelectTest extends GameTestBase {
	/**
	 * Reads the current scene once and compares all three sprites' text, so a stray change to any
	 * one of them fails the step.
	 */
	private void assertShown(String level, String best, String candies) {
		Scene menu = scene();
		assertEquals(level, shown(get(menu, "levelNumberSprite")));
		assertEquals(best, shown(get(menu, "highScoreSprite")));
		assertEquals(candies, shown(get(menu, "candiesCollectedSprite")));
	}

	@Test
	public void opensOnHighestUnlockedBrowsesUnlockedAndStarts() {
		unlockLevels(3, 7);
		tap(96, 180); // Start
		Scene menu = scene();
		// After unlockLevels(3, 7) the earlier levels show 500 and 7/10, while level 3 itself
		// starts at 0 and 0/10.
		assertShown("3", "0", "0/10");
		assertFalse(visible(menu, "nextLevelButton"));
		tap(350, 160); // next arrow, hidden: the locked level 4 stays out of reach
		assertShown("3", "0", "0/10");

		tap(120, 160); // previous arrow
		assertShown("2", "500", "7/10");
		tap(120, 160);
		assertShown("1", "500", "7/10");
		assertFalse(visible(menu, "previousLevelButton"));
		// At level 1 the previous arrow is hidden, so this tap leaves the selection unchanged.
		tap(120, 160);
		assertShown("1", "500", "7/10");

		tap(350, 160);
		assertShown("2", "500", "7/10");
		tap(240, 250); // Start
		assertTrue(scene() instanceof GameScene);
		assertEquals(2, game().getLevelNumber());
	}

	@Test
	public void nextArrowStopsAtLevelTwenty() {
		unlockLevels(20, 10);
		tap(96, 180);
		// Twenty unlocked levels with 10 candies each in the earlier ones give 19 × 10 = 190 out
		// of 20 × 10 = 200 in total, as the total sprite shows.
		assertShown("20", "0", "0/10");
		assertFalse(visible(scene(), "nextLevelButton"));
		assertTrue(visible(scene(), "previousLevelButton"));
		assertEquals("190/200", shown(get(scene(), "totalCandiesCollectedSprite")));
	}
}
