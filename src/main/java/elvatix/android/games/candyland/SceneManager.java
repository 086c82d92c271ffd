/*
 * Holds the one active Scene and passes frame updates, rendering, back presses and pause/resume on
 * to it. Restoring state takes two steps: scheduleRestore stores a Bundle in DataStore and raises
 * a flag, and loadState later rebuilds the scene by class name from that bundle. The coordinate
 * helpers map view pixels, set by initialize, onto either the fixed 480x320 scene space or the
 * screen size given to setScreenSize.
 */
package elvatix.android.games.candyland;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class SceneManager {

	public static final int PROJECTION_MODE_SCENE = 0;
	public static final int PROJECTION_MODE_SCREEN = 1;
	
	public static final int SCENE_WIDTH = 480;
	public static final int SCENE_HEIGHT = 320;

	/**
	 * Bundle key under which saveState records the scene's class name for loadState.
	 */
	private static String SCENE_NAME = "SceneName";
	
	private static SceneManager manager = null;
		
	private Scene currentScene = null;

	private float screenWidth;
	private float screenHeight;
	
	private int viewWidth;
	private int viewHeight;
	
	private Handler handler;
	
	private boolean wasPaused = false;
	private boolean shouldLoad = false;

	/**
	 * Creates the shared instance on first call; after releaseInstance the next call builds a
	 * fresh one.
	 */
	public static SceneManager getInstance() {
		if (manager == null) {
			manager = new SceneManager();
		}
		return manager;
	}
	
	public static void releaseInstance() {
		if (manager != null) {
			manager.cleanup();
		}
		manager = null;
	}
	
	/**
	 * Sets an orthographic projection with the origin at top-left and y growing downward, since
	 * bottom is h and top is 0. Scene mode uses 480x320, screen mode uses the stored screen size,
	 * and any other value leaves both at 0.
	 */
	public void setProjectionMode(GL10 gl, int pmode) {
		float w = 0, h = 0;
		if (pmode == PROJECTION_MODE_SCENE) {
			w = SCENE_WIDTH;
			h = SCENE_HEIGHT;
		} else if (pmode == PROJECTION_MODE_SCREEN) {
			w = screenWidth;
			h = screenHeight;
		}
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0, w, h, 0.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();		
	}
	
	public void onPause() {
		wasPaused = true;
		if (currentScene != null) {
			currentScene.onPause();
			// Free the buffers so they are rebuilt on resume.
			GraphicObject.freeBuffers();
		}
	}
	
	public boolean getWasPaused() {
		return wasPaused;
	}
	
	/**
	 * Sends a message with AdVisible=true to the handler given to setHandler, so setHandler must
	 * be called first; hideAd does the same with false.
	 */
	public void showAd() {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putBoolean("AdVisible", true);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	public void hideAd() {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putBoolean("AdVisible", false);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	public void onResume() {
		wasPaused = false;
		if (currentScene != null) {
			Log.d("SceneManager", "Resuming");
			// Rebuilds the buffers freed in onPause before the scene's own onResume runs.
			GraphicObject.initializeBuffers();
			currentScene.onResume();
		}
	}

	/**
	 * The old scene is cleaned up before the new one is initialised; a null argument throws at
	 * init.
	 */
	public void replaceScene(Scene s) {
		if (currentScene != null) {
			currentScene.cleanup();
		}
		currentScene = s;
		currentScene.init();
	}

	public void initialize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public void setScreenSize(float width, float height) {
		screenWidth = width;
		screenHeight = height;
	}

	public float getScreenWidth(){
		return screenWidth;
	}
	
	public float getScreenHeight() {
		return screenHeight;
	}
	
	public void cleanup() {
		GraphicObject.freeBuffers();
	}
	
	/**
	 * Scales a view-pixel x to screen units: with viewWidth 800 and screenWidth 480, x=400 maps to
	 * 240.
	 */
	public float convertXtoScreen(float x) {
		return (x / viewWidth) * screenWidth;
	}

	public float convertYtoScreen(float y) {
		return (y / viewHeight) * screenHeight;
	}
	
	/**
	 * Maps view pixels into the fixed 480-wide scene space: in an 800-pixel view, x=200 gives 120.
	 */
	public float convertXtoGL(float x) {
		return (x / viewWidth) * SCENE_WIDTH;
	}

	public float convertYtoGL(float y) {
		return (y / viewHeight) * SCENE_HEIGHT;
	}
	
	public void updateScene(double seconds) {
		if (currentScene != null) {
			currentScene.update(seconds);
		}
	}
	
	public void renderScene(GL10 gl) {
		if (currentScene != null) {
			currentScene.render(gl);
		}
	}

	/**
	 * Records the scene's class name so that loadState can recreate it by reflection. With no
	 * scene and no pending restore it writes "NULL", which Class.forName fails on in loadState, so
	 * the restore falls back to MainScene.
	 */
	public void saveState(Bundle outState) {
		synchronized(this) {
			if (currentScene != null) {
				outState.putString(SCENE_NAME, currentScene.getClass().getName());
				currentScene.saveState(outState);
				Log.w("SceneManager", "Saving Scene: " + currentScene.getClass().getName());
			} else if (!shouldLoad) {
				outState.putString(SCENE_NAME, "NULL");
			}
		}
	}
	
	/**
	 * Needs a bundle already stored by scheduleRestore. The scene class must have a public
	 * no-argument constructor, and any failure, a missing name included, falls back to MainScene.
	 * The scene reads its state only after replaceScene has run init, and then the bundle is
	 * released.
	 */
	public void loadState() {
		synchronized (this) {
			shouldLoad = false;
			Bundle b = DataStore.getInstance().getSaveBundle();
			String name = b.getString(SCENE_NAME);
			Log.w("SceneManager", "Loading Scene: " +name);
			Class<?> c;
			try {
				c = Class.forName(name);
				replaceScene((Scene) c.newInstance());	
			} catch (Exception e) {
				e.printStackTrace();
				replaceScene(new MainScene());
			}
			currentScene.loadState(b);
			DataStore.getInstance().releaseSaveBundle();
		}
	}
	
	/**
	 * Only stores the bundle and raises the flag; loadState does the rebuild and clears the flag.
	 */
	public void scheduleRestore(Bundle b) {
		shouldLoad = true;
		DataStore.getInstance().createSaveBundle(b);
	}
	
	public boolean isRestoreScheduled() {
		return shouldLoad;
	}
	
	public void openMarketPage() {
		Uri uri = Uri.parse("market://search?q=pub:Example_Publisher");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK; the
		// same applies in openEmailPage and openBlog.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ResourceManager.getInstance().getApplicationContext()
							.startActivity(intent);
	}
	
	public void openEmailPage() {
		 Intent emailInt = new Intent(android.content.Intent.ACTION_SEND);
		 emailInt.setType("text/html");
		 emailInt.putExtra(android.content.Intent.EXTRA_EMAIL, 
				 						new String[] {"contact@games.example"});
		 emailInt.putExtra(android.content.Intent.EXTRA_SUBJECT, "Candyworld");
		 emailInt.putExtra(android.content.Intent.EXTRA_TEXT, "");
		 emailInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 Context c  = ResourceManager.getInstance().getApplicationContext();
		 c.startActivity(emailInt);
	}
	
	public void openBlog() {
		Uri uri = Uri.parse("http://games.example/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ResourceManager.getInstance().getApplicationContext()
									  .startActivity(intent);
	}
	
	/**
	 * Returns false when no scene is active.
	 */
	public boolean handleBackButton() {
		return (currentScene != null) ? currentScene.onBackPressed() : false;
	}
	
	public void setHandler(Handler h) {
		handler = h;
	}
}
