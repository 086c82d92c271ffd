/*
 * Contract each screen implements for SceneManager: setup and teardown, per-frame update and
 * render, back handling, Bundle state saving, and pause/resume hooks.
 */
package elvatix.android.games.candyland;

import android.os.Bundle;

import javax.microedition.khronos.opengles.GL10;

public interface Scene {
	void init();
	public void cleanup();
	public void update(double seconds);
	public void render(GL10 gl);
	public boolean onBackPressed();
	public void loadState(Bundle extras);
	public void saveState(Bundle outState);
	public void onPause();
	public void onResume();
}
