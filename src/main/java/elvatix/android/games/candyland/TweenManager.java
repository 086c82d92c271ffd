/*
 * Single shared list of running tweens: update advances each unpaused one, and a tween that
 * completes gets its onComplete call and is then removed.
 */
package elvatix.android.games.candyland;

import java.util.ArrayList;

public class TweenManager
{
	public static final int NOT_PRESENT = -1;
	/**
	 * Only the list's starting capacity; more tweens can still be added.
	 */
	private static final int MAX_TWEENS = 20;
	private static TweenManager manager = null;
	
	private ArrayList<Tween> tweens = new ArrayList<Tween>(MAX_TWEENS);
	private boolean paused = false;
	
	
	
	
	public static TweenManager getInstance()
	{
		if(manager == null)
		{
			manager = new TweenManager();
		}
		
		return manager;
	}
	
	public static void releaseInstance()
	{
		manager = null;
	}
	
	public void addTween(Tween tween)
	{
		tween.setIndex(tweens.size());
		tweens.add(tween);
	}
	
	/**
	 * Removes by the tween's stored index, so that index must be current, then renumbers every
	 * later tween, since each moved down one slot. A tween already removed has index -1, which
	 * ArrayList.remove rejects with an exception.
	 */
	public void removeTween(Tween tween)
	{
		int i = tween.getIndex();		
		tweens.remove(i);
		tween.setIndex(NOT_PRESENT);		
		int s = tweens.size();
		
		// Update indices
		for(int j = i; j < s; j++)		
			tweens.get(j).setIndex(j);		
	}
	
	public void setPaused(boolean b)
	{
		paused = b;
	}
	
	public boolean getPaused()
	{
		return paused;
	}
	
	public void update(double seconds)
	{
		if(paused)
			return;
		
		// size is read on each pass, so tweens added inside onComplete run in the same update.
		for(int i = 0; i < tweens.size(); i++)
		{
			Tween t = tweens.get(i);
			
			if(!t.getPaused())
			{
				t.update(seconds);
				
				if(t.isComplete())
				{
					t.onComplete();
					removeTween(t);
					// The next tween has shifted into this slot
					i--;
				}
			}
		}
	}
}
