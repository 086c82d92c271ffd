package elvatix.android.games.candyland;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import glstub.StubGL10;

import javax.microedition.khronos.opengles.GL10;

/**
 * Does the host's part for the tests: creates GameActivity through its lifecycle, calls the
 * renderer's surface callbacks with the GL10 stand-in, pauses the real GameThread so each test
 * steps the scene itself, and taps in scene coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class GameTestBase {
	protected static final int VIEW_WIDTH = 800;
	protected static final int VIEW_HEIGHT = 480;

	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;
	protected final GL10 gl = StubGL10.create();

	@Before
	public void startGame() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(GameActivity.class);
		launch(null);
	}

	/** Creates the activity (from saved state when given) and a new GL surface for it. */
	protected void launch(Bundle savedState) {
		if (savedState == null)
			controller.setup();
		else
			controller.setup(savedState);
		activity = controller.get();
		pauseLoop();
		createSurface();
	}

	protected void createSurface() {
		GameRenderer renderer = new GameRenderer();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, VIEW_WIDTH, VIEW_HEIGHT);
		renderer.onDrawFrame(gl);
		idle();
	}

	/** Android recreating the activity: state saved, activity destroyed, a new one restored. */
	protected void recreate() {
		Bundle state = new Bundle();
		controller.saveInstanceState(state).pause().stop().destroy();
		controller = Robolectric.buildActivity(GameActivity.class);
		launch(state);
	}

	@After
	public void finishGame() {
		if (activity != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	protected static void pauseLoop() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof GameThread)
				((GameThread) t).setPause(true);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the loop's work for the given time in 0.02 s steps, as GameThread does. */
	protected static void step(double seconds) {
		for (double t = 0; t < seconds; t += 0.02) {
			synchronized (SceneManager.getInstance()) {
				TweenManager.getInstance().update(0.02);
				SceneManager.getInstance().updateScene(0.02);
			}
		}
		idle();
	}

	protected void touch(int action, float sceneX, float sceneY) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, sceneX * VIEW_WIDTH / 480f,
				sceneY * VIEW_HEIGHT / 320f, 0);
		view().onTouchEvent(e);
		e.recycle();
		idle();
	}

	protected void tap(float sceneX, float sceneY) {
		touch(MotionEvent.ACTION_DOWN, sceneX, sceneY);
		touch(MotionEvent.ACTION_UP, sceneX, sceneY);
	}

	protected GameView view() {
		return get(activity, "view");
	}

	protected void back() {
		activity.onBackPressed();
		idle();
	}

	protected static Scene scene() {
		return get(SceneManager.getInstance(), "currentScene");
	}

	protected static Game game() {
		return get(scene(), "game");
	}

	/** Reads a private field, looking through the superclasses. */
	@SuppressWarnings("unchecked")
	protected static <T> T get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	protected static boolean visible(Object scene, String name) {
		Object o = get(scene, name);
		return o instanceof GraphicObject ? ((GraphicObject) o).getVisible() : (Boolean) get(o, "visible");
	}
}
