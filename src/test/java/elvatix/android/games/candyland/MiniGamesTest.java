/*
 * Plays each of the four mini games far enough to score and then to lose. open unlocks every entry
 * in the stored data and starts the game at the given index through the select scene. touchScene
 * turns scene positions into view pixels for direct touches. checkGameOverRestartPauseQuit is the
 * shared ending: it expects game over, then checks the stored best score, Restart, the Back pause
 * toggle and Quit. Long waits are loops of small steps with an upper bound, so a game that never
 * reaches the state fails the assertion instead of looping forever.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;

public class MiniGamesTest extends GameTestBase {
	/**
	 * Icons sit 110 scene units apart from x = 75, so indices 0 to 3 are tapped at 75, 185, 295
	 * and 405. The running game is read from the scene's miniGame field.
	 */
	private MiniGame open(int index) {
		GameDataHelper.MiniGameData[] data = GameDataHelper.readMiniGameData();
		for (int i = 0; i < data.length; i++)
			data[i].unlocked = true;
		GameDataHelper.writeMiniGameData(data);
		tap(384, 180); // Mini games
		tap(75 + 110 * index, 180);
		tap(240, 262); // Start
		return get(scene(), "miniGame");
	}

	private void touchScene(int action, float x, float y) {
		// Scales the 480 by 320 scene space to the view size; for an 800 by 480 view, scene (240,
		// 160) becomes view (400, 240).
		touchView(action, x * VIEW_WIDTH / 480f, y * VIEW_HEIGHT / 320f);
	}

	/** Game over shows its window and keeps the best score; Back pauses; Restart and Quit work. */
	private void checkGameOverRestartPauseQuit(MiniGame game, int index, int bestScore) {
		// The window must already show the game-over cell (0, 2), and the stored best score must
		// equal the score the caller passes. Back toggles the pause, so the third press leaves the
		// pause window open for the Quit tap.
		assertTrue(game.isGameOver());
		GraphicObject window = get(scene(), "window");
		assertTrue(window.getVisible());
		assertSame(windowCell(0, 2), window.getTexture());
		assertEquals(bestScore, GameDataHelper.readMiniGameData()[index].highScore);
		tap(240, 180); // Restart
		assertFalse(game.isGameOver());
		assertFalse(window.getVisible());
		back();
		assertTrue(game.isPaused());
		back();
		assertFalse(game.isPaused());
		back();
		tap(240, 230); // Quit
		assertTrue(scene() instanceof MiniGameSelectScene);
	}

	@Test
	public void hammers() {
		HammersMiniGame game = (HammersMiniGame) open(MiniGameSelectScene.MINIGAME_HAMMERS);
		HammersPlayer player = get(game, "player");
		// A touch held in the left half of the 480-wide scene walks the player left of the centre
		// line at 240.
		touchScene(MotionEvent.ACTION_DOWN, 60, 200); // left half walks left
		step(0.3);
		touchScene(MotionEvent.ACTION_UP, 60, 200);
		assertTrue(player.getTranslate().x < 240);
		List<HammersObject> objects = get(game, "objects");
		HammersEnemy falling = null;
		// Steps up to 600 × 0.05 = 30 seconds until a point is scored and a falling enemy exists.
		// falling keeps the last HammersEnemy in the list.
		for (int i = 0; i < 600 && (game.getScore() == 0 || falling == null); i++) {
			step(0.05);
			falling = null;
			for (HammersObject o : objects)
				if (o instanceof HammersEnemy)
					falling = (HammersEnemy) o;
		}
		assertTrue(game.getScore() > 0);
		// With one hit point left, placing the enemy 40 units above the player makes the next
		// short step hit and end the game.
		player.setHitpoints(1);
		falling.setTranslate(player.getTranslate().x, player.getTranslate().y - 40);
		step(0.02);
		int score = game.getScore();
		checkGameOverRestartPauseQuit(game, 0, score);
	}

	@Test
	public void hammersRestartShowsFullHealth() {
		HammersMiniGame game = (HammersMiniGame) open(MiniGameSelectScene.MINIGAME_HAMMERS);
		((HammersPlayer) get(game, "player")).setHitpoints(0);
		assertTrue(game.isGameOver());
		tap(240, 180); // Restart
		// After Restart the health bar must show the cell at row MAX_HITPOINTS, that is full
		// health.
		UniformSpriteSheet health = (UniformSpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_HEALTH_BAR);
		assertSame(health.getTextureAt(HammersPlayer.MAX_HITPOINTS, 0), ((GraphicObject) get(game, "healthBar")).getTexture());
	}

	@Test
	public void memory() {
		MemoryMiniGame game = (MemoryMiniGame) open(MiniGameSelectScene.MINIGAME_MEMORY);
		MemoryCard[][] store = get(game, "cardStore");
		List<MemoryCard> cards = get(game, "cards");
		MemoryCard a = store[0][0], b = store[0][1];
		// Two cards with equal values would match, so the second card is swapped to give a miss
		// that flips both back and keeps all 20 cards.
		if (a.getValue() == b.getValue())
			b = store[0][2];
		tapCards(a, b);
		assertEquals(20, cards.size());
		assertEquals(MemoryCard.STATE_CLOSED, a.getCurrentState());
		// Matched pairs leave the list, so each pass takes the first card and its partner until
		// none are left.
		while (!cards.isEmpty()) {
			MemoryCard first = cards.get(0);
			for (MemoryCard other : cards)
				if (other != first && other.getValue() == first.getValue()) {
					tapCards(first, other);
					break;
				}
		}
		// gameTimer is a boxed Double, and the casts truncate it to whole seconds. One miss and
		// ten pairs are 11 × 0.6 = 6.6 seconds, so at least 6.
		int seconds = (int) (double) (Double) get(game, "gameTimer");
		assertTrue(seconds >= 6);
		checkGameOverRestartPauseQuit(game, 1, seconds);
	}

	private void tapCards(MemoryCard a, MemoryCard b) {
		// Only ACTION_UP events are sent at each card's centre. The 0.6-second step lets the pair
		// turn over and be judged.
		for (MemoryCard c : new MemoryCard[] { a, b })
			touchScene(MotionEvent.ACTION_UP, c.getTranslate().x, c.getTranslate().y);
		step(0.6);
	}

	@Test
	public void whack() throws Exception {
		WhackMiniGame game = (WhackMiniGame) open(MiniGameSelectScene.MINIGAME_WHACK);
		List<WhackObject> objects = get(game, "objects");
		step(0.6);
		// After 0.6 seconds exactly one candy has come out.
		assertEquals(1, objects.size());
		Vector2 at = objects.get(0).getTranslate();
		touchScene(MotionEvent.ACTION_DOWN, at.x, at.y);
		touchScene(MotionEvent.ACTION_UP, at.x, at.y);
		// A hit scores either 1 or 5 points.
		assertTrue(game.getScore() == 1 || game.getScore() == 5);
		int score = game.getScore();
		// a spawn that finds every hole taken waits for a free one
		Method spawn = WhackMiniGame.class.getDeclaredMethod("spawnObject");
		spawn.setAccessible(true);
		// The spawns run on their own thread, so a spawn that waits for a hole does not block the
		// test. join with a 5-second limit and the isAlive check fail the test instead of hanging.
		// As a daemon, a stuck thread does not keep the JVM alive.
		Thread spawner = new Thread(() -> {
			for (int i = 0; i < 6; i++)
				try {
					spawn.invoke(game);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
		});
		spawner.setDaemon(true);
		spawner.start();
		spawner.join(5000);
		assertFalse(spawner.isAlive());
		assertEquals(5, objects.size());
		// Up to 3000 × 0.02 = 60 seconds of missed candies use up the chances.
		for (int i = 0; i < 3000 && !game.isGameOver(); i++)
			step(0.02);
		assertEquals(0, game.getChances());
		checkGameOverRestartPauseQuit(game, 2, score);
		// Restart refills the chances to MAX_CHANCES.
		assertEquals(WhackMiniGame.MAX_CHANCES, game.getChances());
	}

	@Test
	public void parachutes() {
		ParachutesMiniGame game = (ParachutesMiniGame) open(MiniGameSelectScene.MINIGAME_PARACHUTES);
		List<ParachutesEnemy> enemies = get(game, "enemies");
		// Every 0.25 seconds, for at most 25 seconds, taps the first enemy until one counts.
		for (int i = 0; i < 100 && (int) get(game, "score") == 0; i++) {
			step(0.25);
			if (!enemies.isEmpty()) {
				Vector2 at = enemies.get(0).getTranslate();
				touchScene(MotionEvent.ACTION_DOWN, at.x, at.y);
				touchScene(MotionEvent.ACTION_UP, at.x, at.y);
			}
		}
		assertTrue((int) get(game, "score") > 0);
		// Then waits up to 300 × 0.2 = 60 seconds with no taps until the game is over.
		for (int i = 0; i < 300 && !game.isGameOver(); i++)
			step(0.2);
		checkGameOverRestartPauseQuit(game, 3, get(game, "score"));
		// Restart sets the score back to 0.
		assertEquals(0, (int) get(game, "score"));
	}
}
