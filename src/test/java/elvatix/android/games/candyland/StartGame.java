/*
 * Replays a touch script against a running game instead of making assertions, printing each
 * command and the scene it leaves behind. It first finds every GameThread and unpauses it, so the
 * real loop advances the game. Each script line then becomes touch events on the view, a Back
 * press or a timed wait, followed by idle() and a print of the current scene's class name.
 */
package elvatix.android.games.candyland;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The start, kept out of the default test run: the host's part for a real session. GameActivity
 * comes up, the real GameThread runs, and the touch file named by -Dtouches is replayed: lines
 * "tap X Y" (view pixels of the 800x480 view), "back" and "wait SECONDS"; # starts a comment.
 */
public class StartGame extends GameTestBase {
	@Test
	public void play() throws Exception {
		// The game threads are found among all live threads, and each is unpaused.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof GameThread)
				((GameThread) t).setPause(false);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("touches")))) {
			String[] w = line.trim().split("\\s+");
			// Blank lines and lines starting with # are skipped.
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			if (w[0].equals("tap")) {
				// Down and up share one timestamp, so each tap has no duration; each event is
				// recycled after the view handles it.
				long now = SystemClock.uptimeMillis();
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
					MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0);
					view().onTouchEvent(e);
					e.recycle();
				}
			} else if (w[0].equals("back")) {
				activity.onBackPressed();
			} else if (w[0].equals("wait")) {
				// A wait sleeps in 20 ms slices and calls idle() between them, so the game thread
				// keeps running while the script waits.
				for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000); System.currentTimeMillis() < end;) {
					Thread.sleep(20);
					idle();
				}
			}
			idle();
			// Holds the SceneManager instance's monitor while reading the scene, as the game
			// thread runs alongside.
			synchronized (SceneManager.getInstance()) {
				System.out.println("  scene: " + scene().getClass().getSimpleName());
			}
		}
	}
}
