/*
 * Stands in for the Android host so that the game can be driven one step at a time on the JVM.
 * Each test starts the activity, stops its game thread and builds a renderer surface on a stub GL.
 * From then on only step() moves tweens and the scene forward, and tap, touchView and control feed
 * touches through the real view. Scene coordinates are 480 by 320 and are scaled to the 800 by 480
 * view. The get helper and the accessors built on it read private state, such as the current
 * scene, game and player, for assertions.
 */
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
	/**
	 * The configured screen is 800 by 480 dp at mdpi, where one dp is one pixel, so these are the
	 * view's pixel sizes.
	 */
	protected static final int VIEW_WIDTH = 800;
	protected static final int VIEW_HEIGHT = 480;

	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;
	protected final GL10 gl = StubGL10.create();

	@Before
	public void startGame() {
		// Every media source reports a 1000 ms duration with no preparation delay, so the game's
		// MediaPlayers can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(GameActivity.class);
		launch(null);
	}

	/** Creates the activity (from saved state when given) and a new GL surface for it. */
	protected void launch(Bundle savedState) {
		// setup takes the activity through create, start and resume. With a bundle it restores
		// from that state.
		if (savedState == null)
			controller.setup();
		else
			controller.setup(savedState);
		activity = controller.get();
		// The loop is paused before the surface exists and before any stepping, so the frames a
		// test sees come from step() alone.
		pauseLoop();
		createSurface();
	}

	protected void createSurface() {
		// Each launch gets a new renderer that is told the surface is 800 by 480 and draws one
		// frame. Main-looper work it posts then runs.
		GameRenderer renderer = new GameRenderer();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, VIEW_WIDTH, VIEW_HEIGHT);
		renderer.onDrawFrame(gl);
		idle();
	}

	/** Android recreating the activity: state saved, activity destroyed, a new one restored. */
	protected void recreate() {
		Bundle state = new Bundle();
		// State is saved while the activity is still resumed, and only then is it paused, stopped
		// and destroyed, before a new controller restores it.
		controller.saveInstanceState(state).pause().stop().destroy();
		controller = Robolectric.buildActivity(GameActivity.class);
		launch(state);
	}

	@After
	public void finishGame() {
		// An activity that a test has already destroyed is not taken down again.
		if (activity != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	protected static void pauseLoop() {
		// Every live thread is checked, and each GameThread among them is set to pause.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof GameThread)
				((GameThread) t).setPause(true);
	}

	protected static void idle() {
		// Runs all tasks queued on the main looper, such as handlers posted by the game.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the loop's work for the given time in 0.02 s steps, as GameThread does. */
	protected static void step(double seconds) {
		// The time is added in 0.02 s steps of a double, so step(0.02) runs once and step(1.1)
		// runs about 55 times.
		for (double t = 0; t < seconds; t += 0.02) {
			// The SceneManager monitor is held for each step, so the tween update and the scene
			// update run together as one unit.
			synchronized (SceneManager.getInstance()) {
				TweenManager.getInstance().update(0.02);
				SceneManager.getInstance().updateScene(0.02);
			}
		}
		idle();
	}

	/** A touch in view pixels. */
	protected void touchView(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event in view pixels goes through the view's own touch handling, is
		// recycled, and then posted work runs.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view().onTouchEvent(e);
		e.recycle();
		idle();
	}

	/** A tap at scene coordinates (480x320). */
	protected void tap(float sceneX, float sceneY) {
		// Scene (240, 180) becomes view (400, 270).
		touchView(MotionEvent.ACTION_DOWN, sceneX * VIEW_WIDTH / 480f, sceneY * VIEW_HEIGHT / 320f);
		touchView(MotionEvent.ACTION_UP, sceneX * VIEW_WIDTH / 480f, sceneY * VIEW_HEIGHT / 320f);
	}

	/** Presses or releases one of GameScene's controls, which sit in screen coordinates. */
	protected void control(int button, int action) {
		SceneManager sm = SceneManager.getInstance();
		float w = sm.getScreenWidth(), h = sm.getScreenHeight();
		// The three control centres are in screen coordinates. Those near the bottom and right
		// edges move with the screen size, and each is scaled to view pixels.
		float[][] centres = { { 55, h - 100 }, { 145, h - 55 }, { w - 65, h - 65 } };
		touchView(action, centres[button][0] * VIEW_WIDTH / w, centres[button][1] * VIEW_HEIGHT / h);
	}

	/** Writes level stats with levels 1..unlocked open, then comes back to a fresh menu. */
	protected void unlockLevels(int unlocked, int candiesEach) {
		GameDataHelper.LevelData[] levels = GameDataHelper.readLevelData();
		for (int i = 0; i < levels.length; i++)
			levels[i] = new GameDataHelper.LevelData(i < unlocked, i < unlocked - 1 ? 500 : 0, i < unlocked - 1 ? candiesEach : 0);
		GameDataHelper.writeLevelData(levels);
		// A new menu scene is put in place so that the stats just written are the ones it works
		// from.
		SceneManager.getInstance().replaceScene(new MainScene());
		idle();
	}

	/** From the menu: Start, then Start in level select, which opens on the highest unlocked level. */
	protected void startSelectedLevel() {
		tap(96, 180);
		tap(240, 250);
	}

	protected static Player player() {
		return get(game(), "player");
	}

	/** The text a NumberSprite shows: the glyph of each of its textured sprites. */
	protected static String shown(Object numberSprite) {
		java.util.List<GraphicObject> sprites = get(numberSprite, "sprites");
		// Each textured digit sprite is looked up by its position in the numbers sheet, and that
		// index picks the character from "0123456789/-".
		java.util.List<Texture> glyphs = java.util.Arrays.asList((Texture[]) get(
				DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_NUMBERS), "sprites"));
		StringBuilder b = new StringBuilder();
		for (GraphicObject g : sprites)
			if (g.getTexture() != null)
				b.append("0123456789/-".charAt(glyphs.indexOf(g.getTexture())));
		return b.toString();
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
		// The class is searched first and then each superclass, so a field in a subclass hides one
		// with the same name further up.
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
		// Reached only when no class in the chain declares the name.
		throw new AssertionError("no field " + name);
	}

	/** A cell of the windows sheet: the panel a scene shows. */
	protected static Texture windowCell(int row, int column) {
		return ((UniformSpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_WINDOWS)).getTextureAt(row, column);
	}

	protected static boolean visible(Object scene, String name) {
		return ((GraphicObject) get(scene, name)).getVisible();
	}
}
