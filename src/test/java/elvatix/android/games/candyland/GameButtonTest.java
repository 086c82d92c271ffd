/*
 * Checks GameButton's two touch paths against a 100 by 50 button whose handler counts presses and
 * releases in fields that are new for each test. The scene path fires a release only when a press
 * that started inside is lifted inside, and it ignores a hidden button. The screen path presses
 * when a finger slides on, releases when it slides off, and releases on any lift.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

public class GameButtonTest extends GameTestBase {
	/**
	 * One-element arrays let the anonymous handler increment counts that the test then reads.
	 */
	private final int[] downs = { 0 };
	private final int[] ups = { 0 };

	private GameButton button() {
		GameButton b = new GameButton();
		b.setScale(100, 50);
		b.setTranslate(240, 160); // scene and screen rect 190..290 x 135..185
		b.setHandler(new GameButton.ButtonHandler() {
			@Override
			public void onButtonDown() {
				downs[0]++;
			}

			@Override
			public void onButtonUp() {
				ups[0]++;
			}
		});
		return b;
	}

	/** An event at scene coordinates; with the 800x480 screen the screen path reads it as 240 x 160 too. */
	private static MotionEvent event(int action, float sceneX, float sceneY) {
		long now = SystemClock.uptimeMillis();
		// Scene units become view pixels at 800 / 480 across and 480 / 320 down.
		return MotionEvent.obtain(now, now, action, sceneX * VIEW_WIDTH / 480f, sceneY * VIEW_HEIGHT / 320f, 0);
	}

	@Test
	public void singleTouchFiresOnceOnReleaseInsideAndNotOnALaterLift() {
		GameButton b = button();
		b.handleTouch(event(MotionEvent.ACTION_DOWN, 240, 160));
		// A press and a lift inside give one release. A lift with no press before it adds none.
		b.handleTouch(event(MotionEvent.ACTION_UP, 240, 160));
		assertEquals(1, ups[0]);
		b.handleTouch(event(MotionEvent.ACTION_UP, 240, 160)); // a lift with no press
		assertEquals(1, ups[0]);

		b.handleTouch(event(MotionEvent.ACTION_DOWN, 240, 160));
		b.handleTouch(event(MotionEvent.ACTION_MOVE, 50, 50)); // sliding off cancels
		b.handleTouch(event(MotionEvent.ACTION_UP, 240, 160));
		assertEquals(1, ups[0]);

		// A hidden button takes no touches, so the counts stay at one release and the two presses
		// made while it was visible.
		b.setVisible(false);
		b.handleTouch(event(MotionEvent.ACTION_DOWN, 240, 160));
		b.handleTouch(event(MotionEvent.ACTION_UP, 240, 160));
		assertEquals(1, ups[0]);
		assertEquals(2, downs[0]);
	}

	@Test
	public void controlPressesWhenAFingerSlidesOnAndReleasesWhenItSlidesOff() {
		GameButton b = button();
		// The button is moved to the screen position of scene (240, 160), because
		// handleTouchesOnScreen compares against screen coordinates.
		float screenX = 240 * SceneManager.getInstance().getScreenWidth() / 480f;
		float screenY = 160 * SceneManager.getInstance().getScreenHeight() / 320f;
		b.setTranslate(screenX, screenY);
		b.handleTouchesOnScreen(event(MotionEvent.ACTION_MOVE, 240, 160)); // never pressed before
		assertEquals(1, downs[0]);
		// A move from inside to outside releases the button with no lift at all.
		b.handleTouchesOnScreen(event(MotionEvent.ACTION_MOVE, 10, 10));
		assertEquals(1, ups[0]);
		b.handleTouchesOnScreen(event(MotionEvent.ACTION_DOWN, 240, 160));
		b.handleTouchesOnScreen(event(MotionEvent.ACTION_UP, 10, 10)); // lifted anywhere
		assertEquals(2, downs[0]);
		assertEquals(2, ups[0]);
	}
}
