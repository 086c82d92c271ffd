/*
 * Plays level 11, where the tests expect every enemy kind, by pulling enemies out of the game's
 * private list and setting the player on or next to them. Each step() then lets the game's own
 * collision and AI run. The tests check stomp scoring, contact damage with its flashing grace
 * period, game over from damage and from falling, the Checkpoint and Quit choices, the cannon's
 * shot, the spike head that cannot be stomped, and the beezer's and rocky's movement.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class EnemiesTest extends GameTestBase {
	/** Level 11 holds every enemy kind. */
	private Game startLevelEleven() {
		// With 11 levels unlocked and no candies, level select opens on level 11.
		unlockLevels(11, 0);
		startSelectedLevel();
		step(1.1);
		return game();
	}

	/**
	 * Returns the first enemy of the given class in the game's private list, or null if that kind
	 * is not present.
	 */
	private static <T extends Enemy> T enemy(Game game, Class<T> kind) {
		for (Enemy e : (List<Enemy>) get(game, "enemies"))
			if (kind.isInstance(e))
				return kind.cast(e);
		return null;
	}

	/**
	 * Zeroing the velocity means only the next step moves the player, starting at rest from this
	 * spot.
	 */
	private static void putPlayer(float x, float y) {
		player().setTranslate(x, y);
		player().setVelocity(0, 0);
	}

	@Test
	public void stompScoresHitsCostAndGameOverOffersCheckpointAndQuit() {
		Game game = startLevelEleven();
		int enemies = ((List<?>) get(game, "enemies")).size();
		Ghost ghost = enemy(game, Ghost.class);
		// The player is put 45 units above the ghost, the same tile size that the gap search below
		// multiplies by, so it falls onto the ghost.
		putPlayer(ghost.getTranslate().x, ghost.getTranslate().y - 45);
		step(0.3);
		// A stomp adds exactly the ghost's score to a score of 0, and takes the ghost out of the
		// list.
		assertEquals(Ghost.SCORE_INCREMENT, (int) get(game, "score"));
		assertEquals(enemies - 1, ((List<?>) get(game, "enemies")).size());

		SpikeTile spikes = enemy(game, SpikeTile.class);
		int hp = player().getHitpoints();
		putPlayer(spikes.getTranslate().x, spikes.getTranslate().y);
		// One 0.02 s step of contact is enough to cost one hitpoint and start the flashing.
		step(0.02);
		assertEquals(hp - 1, player().getHitpoints());
		assertTrue(player().isFlashing());

		// With one hitpoint left, the next hit must end the game once the flashing no longer
		// protects the player.
		player().setHitpoints(1);
		step(3.1); // the flashing runs out
		putPlayer(spikes.getTranslate().x, spikes.getTranslate().y);
		step(0.02);
		assertTrue(game.isGameOver());
		assertTrue(visible(scene(), "checkpointButton"));
		assertTrue(visible(scene(), "quitButton"));
		assertFalse(visible(scene(), "restartButton"));
		// The Checkpoint button sits at scene (240, 180), which is where Next level sits in the
		// level-complete tests.
		tap(240, 180); // Checkpoint: no checkpoint taken, so the level starts again
		assertFalse(game.isGameOver());
		assertEquals(0, game.getCandiesCollected());
		// Starting over puts the player back at x 67.5, within 1, with the candy count cleared.
		assertEquals(67.5f, player().getTranslate().x, 1f);

		// a fall through a gap
		game.start();
		// The grid is indexed as [row][column]. The search starts at column 10 and stops at the
		// first column of row 6 that is walkable, which is the gap.
		boolean[][] unwalkable = get(game, "unwalkable");
		int gap = 10;
		while (unwalkable[6][gap])
			gap++;
		// For example, if columns 10 and 11 are unwalkable and 12 is not, gap is 12 and the player
		// is dropped at x = 12 * 45 + 45 = 585.
		putPlayer(gap * 45 + 45, 200);
		step(1.5);
		assertTrue(game.isGameOver());
		// Quit sits at scene (240, 230), just below Checkpoint.
		tap(240, 230); // Quit
		assertTrue(scene() instanceof MainScene);
	}

	@Test
	public void cannonShootsAtAPlayerInSightAndItsShotHurts() {
		Game game = startLevelEleven();
		Cannon cannon = enemy(game, Cannon.class);
		// The player is 200 units left of the cannon at the same height, which is in its line of
		// sight.
		putPlayer(cannon.getTranslate().x - 200, cannon.getTranslate().y);
		int hp = player().getHitpoints();
		step(1.2);
		// Within 1.2 s exactly one projectile is in flight, and 1.5 s later it has cost one
		// hitpoint.
		assertEquals(1, ((List<?>) get(game, "projectiles")).size());
		step(1.5);
		assertEquals(hp - 1, player().getHitpoints());
	}

	@Test
	public void spikeHeadCannotBeStompedRockyHidesWhenFacedBeezerHops() {
		Game game = startLevelEleven();
		Beezer beezer = enemy(game, Beezer.class);
		// low keeps the largest y seen and high the smallest. Over 50 steps, which is 1 s, a
		// spread above 15 shows that the beezer moved up and down.
		float low = beezer.getTranslate().y, high = low;
		for (int i = 0; i < 50; i++) {
			step(0.02);
			low = Math.max(low, beezer.getTranslate().y);
			high = Math.min(high, beezer.getTranslate().y);
		}
		assertTrue(low - high > 15);

		SpikeHead head = enemy(game, SpikeHead.class);
		int hp = player().getHitpoints();
		// Landing on the spike head hurts the player instead, and the head stays in the list.
		putPlayer(head.getTranslate().x, head.getTranslate().y - 45);
		step(0.3);
		assertEquals(hp - 1, player().getHitpoints());
		assertTrue(((List<?>) get(game, "enemies")).contains(head));

		// Waiting 3.1 s lets the flashing end, so a hit from rocky would show in the hitpoints.
		step(3.1);
		hp = player().getHitpoints();
		Rocky rocky = enemy(game, Rocky.class);
		// Facing rocky from 10 units away costs nothing, and rocky's x velocity is exactly 0.
		player().setDirection(GameSprite.DIRECTION_RIGHT); // facing it
		putPlayer(rocky.getTranslate().x - 10, rocky.getTranslate().y);
		step(0.1);
		assertEquals(hp, player().getHitpoints());
		assertEquals(0f, rocky.getVelocity().x, 0f);

		// The player's direction stays right, so with rocky 150 units to the left the player faces
		// away, and rocky's x must grow over 0.5 s.
		putPlayer(rocky.getTranslate().x + 150, rocky.getTranslate().y); // facing away
		float x = rocky.getTranslate().x;
		step(0.5);
		assertTrue(rocky.getTranslate().x > x);
		putPlayer(rocky.getTranslate().x + 60, rocky.getTranslate().y); // close behind the player's back it stands
		for (int i = 0; i < 3; i++) {
			step(0.02);
			assertEquals(0f, rocky.getVelocity().x, 0f);
		}
	}
}
