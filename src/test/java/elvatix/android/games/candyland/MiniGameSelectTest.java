/*
 * Checks the mini-game select scene for locked and unlocked entries. The menu is opened only after
 * the stored mini-game data is changed, so it reads the edited record. A locked icon opens a
 * window with the candies still needed and no Start button. An unlocked one shows its best score
 * and starts that game. Back and Quit then walk back out to the main menu.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MiniGameSelectTest extends GameTestBase {
	@Test
	public void lockedShowsCandiesNeededUnlockedShowsBestScoreAndStarts() {
		GameDataHelper.MiniGameData[] data = GameDataHelper.readMiniGameData();
		// Unlocks the second entry, the Memory game tapped below, with a best score of 42.
		data[1] = new GameDataHelper.MiniGameData(true, 42);
		GameDataHelper.writeMiniGameData(data);
		tap(384, 180); // Mini games
		Scene select = scene();
		assertTrue(select instanceof MiniGameSelectScene);
		GraphicObject window = get(select, "window");

		// Locked entries use window cell (2, 0). Tapping where Start would be leaves the select
		// scene current.
		tap(75, 180); // Hammers, locked
		assertTrue(window.getVisible());
		assertSame(windowCell(2, 0), window.getTexture());
		assertEquals("35", shown(get(select, "candiesRequiredSprite")));
		assertFalse(visible(select, "startButton"));
		tap(240, 262);
		assertSame(select, scene());
		back();
		assertFalse(window.getVisible());

		tap(405, 180); // Parachutes, locked
		// Each locked game shows its own requirement, here 135 for Parachutes against 35 for
		// Hammers.
		assertEquals("135", shown(get(select, "candiesRequiredSprite")));
		back();

		tap(185, 180); // Memory, unlocked
		assertSame(windowCell(1, 1), window.getTexture());
		assertEquals("42", shown(get(select, "highScoreSprite")));
		tap(240, 262); // Start
		assertTrue(scene() instanceof MiniGameScene);
		assertTrue(get(scene(), "miniGame") instanceof MemoryMiniGame);

		// Back inside a mini game opens the pause window, whose Quit returns to the select scene;
		// one more Back reaches the main menu.
		back(); // pause
		tap(240, 230); // Quit
		assertTrue(scene() instanceof MiniGameSelectScene);
		back();
		assertTrue(scene() instanceof MainScene);
	}
}
