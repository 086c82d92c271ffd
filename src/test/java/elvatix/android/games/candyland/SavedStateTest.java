/*
 * Checks that recreating the activity brings back a level or a mini game as it was. recreate gives
 * new objects, so every check reads game(), scene() or the scene's miniGame field again
 * afterwards. A restored game comes back paused with its window open until Continue, and then play
 * goes on from the restored state. openMiniGame and recreateMiniGame wrap the start and restore
 * steps for the four mini games, which are tested one after another in one run.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;

public class SavedStateTest extends GameTestBase {
	@Test
	public void recreatedActivityBringsTheLevelBackPausedAndPlayGoesOn() {
		// Starts on level 2, the highest unlocked level.
		unlockLevels(2, 5);
		startSelectedLevel();
		step(1.1);
		control(GameScene.RIGHT_BUTTON, MotionEvent.ACTION_DOWN);
		step(1.3); // takes the first red candy
		control(GameScene.RIGHT_BUTTON, MotionEvent.ACTION_UP);
		Game game = game();
		assertEquals(1, game.getCandiesCollected());
		// The first enemy's x is kept to check its position after the rebuild.
		Enemy ghost = ((List<Enemy>) get(game, "enemies")).get(0);
		float ghostX = ghost.getTranslate().x;
		float playerX = player().getTranslate().x;

		recreate();
		assertTrue(scene() instanceof GameScene);
		game = game();
		assertEquals(2, game.getLevelNumber());
		// The restored level is paused with its window shown, and keeps the score of 100, the
		// candy count and the player and enemy positions to within 0.01.
		assertTrue(game.isPaused());
		assertTrue(visible(scene(), "window"));
		assertEquals(100, (int) get(game, "score"));
		assertEquals(1, game.getCandiesCollected());
		assertEquals("1/10", shown(get(scene(), "candiesCollectedSprite")));
		assertEquals(playerX, player().getTranslate().x, 0.01f);
		assertEquals(ghostX, ((List<Enemy>) get(game, "enemies")).get(0).getTranslate().x, 0.01f);

		tap(240, 130); // Continue
		game.start();
		List<Candy> candies = get(game, "candies");
		// Takes the first red candy left in the list. Moving the player onto it and stepping once
		// collects it, so one more red candy adds 100 points and one candy.
		RedCandy next = null;
		for (Candy c : candies)
			if (c instanceof RedCandy && next == null)
				next = (RedCandy) c;
		player().setTranslate(next.getTranslate());
		step(0.02);
		assertEquals(2, game.getCandiesCollected());
		assertEquals(200, (int) get(game, "score"));
	}

	private MiniGame openMiniGame(int index) {
		// Unlocks only the given entry. Its icon sits at x = 75 + 110 × index.
		GameDataHelper.MiniGameData[] data = GameDataHelper.readMiniGameData();
		data[index].unlocked = true;
		GameDataHelper.writeMiniGameData(data);
		unlockLevels(1, 0); // a fresh menu that reads the data
		tap(384, 180);
		tap(75 + 110 * index, 180);
		tap(240, 262);
		return get(scene(), "miniGame");
	}

	private MiniGame recreateMiniGame() {
		// After the rebuild the game must be paused. Continue unpauses it, and the new instance is
		// returned, since references taken before are no longer current.
		recreate();
		MiniGame game = get(scene(), "miniGame");
		assertTrue(game.isPaused());
		tap(240, 130); // Continue
		assertFalse(game.isPaused());
		return game;
	}

	@Test
	public void recreatedActivityBringsEachMiniGameBack() {
		// Memory: one pair matched, the timer running
		MemoryMiniGame memory = (MemoryMiniGame) openMiniGame(MiniGameSelectScene.MINIGAME_MEMORY);
		List<MemoryCard> cards = get(memory, "cards");
		MemoryCard first = cards.get(0);
		for (MemoryCard other : cards.toArray(new MemoryCard[0]))
			if (other != first && other.getValue() == first.getValue()) {
				for (MemoryCard c : new MemoryCard[] { first, other })
					touchView(MotionEvent.ACTION_UP, c.getTranslate().x * VIEW_WIDTH / 480f, c.getTranslate().y * VIEW_HEIGHT / 320f);
				break;
			}
		step(0.8);
		// 0.8 seconds turns and removes the matched pair, leaving 20 − 2 = 18 cards.
		assertEquals(18, cards.size());
		memory = (MemoryMiniGame) recreateMiniGame();
		assertEquals(18, ((List<?>) get(memory, "cards")).size());
		// The timer comes back at 0.8 seconds, to within 0.05.
		assertEquals(0.8, (Double) get(memory, "gameTimer"), 0.05);
		// Back pauses and Quit returns to the select scene. The Back before the next game then
		// reaches the main menu, whose Mini games button openMiniGame taps.
		back();
		tap(240, 230); // Quit

		// Whack: candies out of their holes keep moving and holding their holes
		back();
		WhackMiniGame whack = (WhackMiniGame) openMiniGame(MiniGameSelectScene.MINIGAME_WHACK);
		step(1.1);
		// 1.1 seconds brings at least one candy out of its hole.
		int out = ((List<?>) get(whack, "objects")).size();
		assertTrue(out > 0);
		whack = (WhackMiniGame) recreateMiniGame();
		List<WhackObject> objects = get(whack, "objects");
		assertEquals(out, objects.size());
		// The restored candy's hole must still be marked as taken.
		boolean[] occupied = get(whack, "spawnPointOccupied");
		WhackObject candy = objects.get(0);
		float y = candy.getTranslate().y;
		assertTrue(occupied[candy.getSpawnPoint()]);
		step(0.8); // it sinks after its wait
		assertTrue(candy.getTranslate().y > y);
		back();
		tap(240, 230);

		// Hammers: restored objects are removed by their own index
		back();
		HammersMiniGame hammers = (HammersMiniGame) openMiniGame(MiniGameSelectScene.MINIGAME_HAMMERS);
		// 1.6 seconds lets more than one object fall.
		step(1.6);
		hammers = (HammersMiniGame) recreateMiniGame();
		List<HammersObject> falling = get(hammers, "objects");
		assertTrue(falling.size() > 1);
		// Each restored object's listIndex must equal its position in the list.
		for (int i = 0; i < falling.size(); i++)
			assertEquals(i, (int) get(falling.get(i), "listIndex"));
		back();
		tap(240, 230);

		// Parachutes: a walking enemy keeps its direction
		back();
		ParachutesMiniGame parachutes = (ParachutesMiniGame) openMiniGame(MiniGameSelectScene.MINIGAME_PARACHUTES);
		List<ParachutesEnemy> enemies = get(parachutes, "enemies");
		// Steps up to 300 × 0.05 = 15 seconds until the first enemy is escaping, then records its
		// direction.
		for (int i = 0; i < 300 && (enemies.isEmpty() || enemies.get(0).getCurrentState() != ParachutesEnemy.STATE_ESCAPING); i++)
			step(0.05);
		int direction = get(enemies.get(0), "direction");
		// Two chances are set so the restore shows in both the chances field and the health bar
		// cell at row 2.
		parachutes.setChances(2);
		parachutes = (ParachutesMiniGame) recreateMiniGame();
		assertEquals(2, (int) get(parachutes, "chances"));
		UniformSpriteSheet health = (UniformSpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_HEALTH_BAR);
		assertEquals(health.getTextureAt(2, 0), ((GraphicObject) get(parachutes, "healthBar")).getTexture());
		ParachutesEnemy walker = ((List<ParachutesEnemy>) get(parachutes, "enemies")).get(0);
		assertEquals(direction, (int) get(walker, "direction"));
	}
}
