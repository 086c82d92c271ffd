/*
 * Base for mini games that keeps the paused and game-over flags and mirrors each change onto the
 * parent scene's overlay windows; subclasses supply the lifecycle, input, update and render steps.
 */
package elvatix.android.games.candyland;

import android.os.Bundle;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public abstract class MiniGame 
{
	private MiniGameScene parent;
	private boolean paused;
	private boolean gameOver;
	
	public MiniGame(MiniGameScene p)
	{
		this.parent = p;
	}
	
	public MiniGameScene getParent()
	{
		return parent;
	}
	
	public void setPaused(boolean b)
	{
		paused = b;
		if(b)
			parent.showPausedWindow();
		else
			parent.hideWindows();
	}
	
	public boolean isPaused()
	{
		return paused;
	}
	
	public void setGameOver(boolean b)
	{
		// The flag is set before onGameOver runs, and onGameOver runs before the window appears.
		// Clearing either flag hides every window.
		gameOver = b;
		if(b)
		{
			onGameOver();
			parent.showGameOverWindow();
		}
		else
			parent.hideWindows();
	}
	
	public boolean isGameOver()
	{
		return gameOver;
	}

	public abstract void onPause();	
	public abstract void onResume();
	public abstract void saveState(Bundle b);
	public abstract void loadState(Bundle b);
	public abstract void handleTouchInputs(MotionEvent event);
	public abstract void update(double seconds);
	public abstract void render(GL10 gl);
	public abstract void init();
	public abstract void restart();
	public abstract void onGameOver();
}
