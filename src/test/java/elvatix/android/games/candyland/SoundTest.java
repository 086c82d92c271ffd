/*
 * Checks which music track plays where and which effects the player's actions trigger. The test
 * reads the SoundManager singleton's private player array and sound pool once. It then plays a
 * level, quits to the menu and starts the Whack mini game, checking the tracks and, through
 * Robolectric's SoundPool shadow, the played effects at each stage. At the end it releases the
 * music and loads it again.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;

import org.junit.Test;

public class SoundTest extends GameTestBase {
	@Test
	public void levelsPlayGameplayMusicMiniGamesTheOtherTrackAndActionsTheirEffects() {
		SoundManager sound = SoundManager.getInstance();
		MediaPlayer[] tracks = get(sound, "mediaPlayerStore");
		SoundPool effects = get(sound, "soundPool");

		startSelectedLevel();
		step(1.1);
		// Slot 0 plays during a level and slot 1 stays silent.
		assertTrue(tracks[0].isPlaying());
		assertFalse(tracks[1].isPlaying());
		control(GameScene.JUMP_BUTTON, MotionEvent.ACTION_DOWN);
		step(0.1);
		assertTrue(shadowOf(effects).wasResourcePlayed(R.raw.jump));
		control(GameScene.JUMP_BUTTON, MotionEvent.ACTION_UP);

		back();
		tap(240, 230); // Quit plays the click and stops the level's music
		// Quit plays the click effect and stops slot 0.
		assertTrue(shadowOf(effects).wasResourcePlayed(R.raw.button_click));
		assertFalse(tracks[0].isPlaying());

		GameDataHelper.MiniGameData[] data = GameDataHelper.readMiniGameData();
		// Index 2 is Whack, whose icon is tapped at 75 + 110 × 2 = 295.
		data[2].unlocked = true;
		GameDataHelper.writeMiniGameData(data);
		tap(384, 180); // Mini games
		tap(295, 180); // Whack
		tap(240, 262); // Start
		// The mini game switches to slot 1 and keeps slot 0 silent.
		assertTrue(tracks[1].isPlaying());
		assertFalse(tracks[0].isPlaying());
		WhackMiniGame whack = get(scene(), "miniGame");
		step(0.6);
		Vector2 at = ((java.util.List<WhackObject>) get(whack, "objects")).get(0).getTranslate();
		// Pressing on the candy that is out plays the pop effect.
		touchView(MotionEvent.ACTION_DOWN, at.x * VIEW_WIDTH / 480f, at.y * VIEW_HEIGHT / 320f);
		assertTrue(shadowOf(effects).wasResourcePlayed(R.raw.pop));

		sound.releaseBGM(); // both tracks load again after a release
		sound.loadBGM(R.raw.gameplay);
		sound.loadBGM(R.raw.candyland_main);
		assertNotNull(tracks[1]);
	}
}
