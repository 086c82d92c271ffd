/*
 * Checks the level and mini game stats files. A first-run write grows shorter saved arrays to the
 * full size and keeps the old entries. A level right after the last saved one is unlocked only if
 * that saved level has a score. getLevelsUnlocked counts unlocked levels from the first one up to
 * the first locked one. A file that cannot be parsed is left exactly as it was, and the game then
 * counts only level one as unlocked.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.OutputStream;

import org.junit.Test;

public class GameDataHelperTest extends GameTestBase {
	/**
	 * Every level is unlocked with a score of 100 + i and i % 10 candies, except the last, which
	 * gets lastScore. With 15 levels, entry 13 holds 113 and entry 14 holds 4 candies.
	 */
	private static GameDataHelper.LevelData[] levels(int count, int lastScore) {
		GameDataHelper.LevelData[] data = new GameDataHelper.LevelData[count];
		for (int i = 0; i < count; i++)
			data[i] = new GameDataHelper.LevelData(true, i == count - 1 ? lastScore : 100 + i, i % 10);
		return data;
	}

	@Test
	public void firstRunKeepsOldEntriesWhenResizingAndUnlocksOnlyAfterAScoredLevel() {
		GameDataHelper.writeLevelData(levels(15, 1200));
		GameDataHelper.firstRunLevelDataWrite();
		GameDataHelper.LevelData[] data = GameDataHelper.readLevelData();
		assertEquals(20, data.length);
		assertEquals(113, data[13].highScore);
		assertEquals(4, data[14].candiesCollected);
		// The file grows from 15 to 20 entries. Entry 15 opens because level 15 scored 1200, and
		// entry 16 stays locked.
		assertTrue(data[15].unlocked);
		assertFalse(data[16].unlocked);

		GameDataHelper.writeLevelData(levels(15, 0));
		GameDataHelper.firstRunLevelDataWrite();
		// When the last saved level has a score of 0, the next one stays locked.
		assertFalse(GameDataHelper.readLevelData()[15].unlocked);

		data = GameDataHelper.readLevelData();
		data[2].unlocked = false;
		GameDataHelper.writeLevelData(data);
		// Entries 0 and 1 are unlocked and entry 2 is locked, so the result is 2, even though
		// later entries are unlocked.
		assertEquals(2, GameDataHelper.getLevelsUnlocked());

		GameDataHelper.writeMiniGameData(new GameDataHelper.MiniGameData[] {
				new GameDataHelper.MiniGameData(true, 17), new GameDataHelper.MiniGameData(false, 3) });
		GameDataHelper.firstRunMiniGameDataWrite();
		GameDataHelper.MiniGameData[] games = GameDataHelper.readMiniGameData();
		// Two saved mini games grow to four, with both old entries and their scores kept, and the
		// new ones locked.
		assertEquals(4, games.length);
		assertTrue(games[0].unlocked);
		assertEquals(17, games[0].highScore);
		assertEquals(3, games[1].highScore);
		assertFalse(games[3].unlocked);
	}

	@Test
	public void unreadableStatsFilesAreLeftAloneAndOnlyLevelOneCounts() throws Exception {
		for (String name : new String[] { GameDataHelper.LEVEL_STATS_FILENAME, GameDataHelper.MINIGAME_STATS_FILENAME }) {
			OutputStream out = ResourceManager.getInstance().getInternalOutputFile(name, Context.MODE_PRIVATE);
			// The same line, which is not a number, goes into both files.
			out.write("not a number\n".getBytes());
			out.close();
		}
		GameDataHelper.firstRunLevelDataWrite();
		GameDataHelper.firstRunMiniGameDataWrite();
		for (String name : new String[] { GameDataHelper.LEVEL_STATS_FILENAME, GameDataHelper.MINIGAME_STATS_FILENAME }) {
			byte[] kept = new byte[64];
			int n = ResourceManager.getInstance().getInternalInputFile(name).read(kept);
			// The bytes must read back unchanged, so the first-run writes neither replaced nor
			// grew these files.
			assertEquals("not a number\n", new String(kept, 0, n));
		}
		assertEquals(1, GameDataHelper.getLevelsUnlocked());
	}
}
