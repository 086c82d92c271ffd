/*
 * Checks the player's hit-point limits, the double-jump rule and the choice of background by hour.
 * startLevel starts the selected level and steps past its start timer before any test touches the
 * player. jumpTop drives jumps through Game.setInput and resetInput and waits for the player to
 * land. Each of its calls therefore begins from the ground, so the test can compare one jump
 * pattern with another. The background test moves the default time zone to pick each hour.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class PlayerRulesTest extends GameTestBase {
	private Game startLevel() {
		startSelectedLevel();
		step(1.2);
		return game();
	}

	@Test
	public void hitPointsGrowWithUnlockedLevelsAreCappedAndEndTheGameAtZero() {
		unlockLevels(9, 0);
		Game game = startLevel();
		// With 9 unlocked levels, integer division gives 9 / 4 + 5 = 2 + 5 = 7, which also caps
		// setHitpoints(99).
		assertEquals(9 / 4 + 5, player().getHitpoints());
		player().setHitpoints(99);
		assertEquals(7, player().getHitpoints());
		player().setMaxHitPoints(12);
		// Raising the maximum to 12 leaves the hit points at HIT_POINTS_CAP.
		assertEquals(Player.HIT_POINTS_CAP, player().getHitpoints());
		assertFalse(game.isGameOver());
		// Negative values clamp to 0, and zero ends the game.
		player().setHitpoints(-2);
		assertEquals(0, player().getHitpoints());
		assertTrue(game.isGameOver());
	}

	/** Highest point of a jump whose second press comes after the given hold and gap. */
	private float jumpTop(Game game, boolean releaseBetween, int presses) {
		float ground = player().getTranslate().y;
		float top = ground;
		for (int p = 0; p < presses; p++) {
			// Each press holds jump for 10 × 0.02 = 0.2 seconds, and the smallest y is tracked.
			// releaseBetween decides whether the key is let go before the next press.
			game.setInput(Player.INPUT_JUMP);
			for (int i = 0; i < 10; i++) {
				step(0.02);
				top = Math.min(top, player().getTranslate().y);
			}
			if (releaseBetween)
				game.resetInput(Player.INPUT_JUMP);
			step(0.02);
		}
		game.resetInput(Player.INPUT_JUMP);
		// 150 × 0.02 = 3 seconds lets the jump finish. The landing check keeps the next call
		// starting from the ground.
		for (int i = 0; i < 150; i++) {
			step(0.02);
			top = Math.min(top, player().getTranslate().y);
		}
		assertEquals(ground, player().getTranslate().y, 0.5f);
		return ground - top;
	}

	@Test
	public void doubleJumpNeedsARepressAndComesOncePerGroundJump() {
		Game game = startLevel();
		float single = jumpTop(game, false, 1);
		assertEquals(76f, single, 4f);
		// A second press without a release adds no height.
		assertEquals(single, jumpTop(game, false, 2), 1f); // held, never released
		float twice = jumpTop(game, true, 2);
		assertTrue(twice > single + 40);
		// A third press adds nothing, so only one double jump comes per ground jump.
		assertEquals(twice, jumpTop(game, true, 3), 1f);
	}

	@Test
	public void backgroundFollowsTheHourOfDay() {
		TimeZone saved = TimeZone.getDefault();
		try {
			// Hours 0 to 5 and 20 to 23 give night, 6 to 15 day, and 16 to 19 evening; each
			// boundary hour is checked on both sides.
			int[] hours = { 0, 5, 6, 15, 16, 19, 20, 23 };
			String[] keys = { "NightBackgroundKey", "NightBackgroundKey", "DayBackgroundKey", "DayBackgroundKey",
					"EveningBackgroundKey", "EveningBackgroundKey", "NightBackgroundKey", "NightBackgroundKey" };
			for (int i = 0; i < hours.length; i++) {
				TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
				// Finds the offset that makes the local hour equal the target. For example, at 10
				// UTC a target of 0 gives floorMod(-10, 24) = 14, which is over 12 and so becomes
				// GMT-10.
				int offset = Math.floorMod(hours[i] - Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 24);
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
				assertEquals("hour " + hours[i], keys[i], Game.getTimeBasedBackgroundKey());
			}
		} finally {
			// Restores the saved zone even when an assertion fails, so later tests keep it.
			TimeZone.setDefault(saved);
		}
	}
}
