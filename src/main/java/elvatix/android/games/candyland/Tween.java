/*
 * Base for time-based animations: update adds elapsed seconds to a counter, isComplete compares it
 * with the total time, and the optional handler runs from onComplete. The index is the tween's
 * slot in TweenManager's list.
 */
package elvatix.android.games.candyland;

public abstract class Tween
{
	public interface CompleteEventHandler
	{		
		public void onComplete();		
	}	
	
	private int index;
	private double timeCounter;
	/**
	 * Total duration in seconds; 0 when built without one, so isComplete is true even before the
	 * first update.
	 */
	private double time;
	private CompleteEventHandler completeEventHandler;
	private boolean paused;
	
	public Tween()
	{
		init();
	}
	
	public Tween(double time)
	{
		init();
		this.time = time;
	}
	
	public void setTotalTime(double t)
	{
		time = t;
	}
	
	public void setPaused(boolean isPaused)
	{
		paused = isPaused;
	}
	
	public boolean getPaused()
	{
		return paused;
	}
	
	private void init()
	{
		completeEventHandler = null;
		timeCounter = 0;
	}
	
	/**
	 * Clears only the counter; total time, handler and pause flag stay as they are.
	 */
	public void reset()
	{
		timeCounter = 0;
	}
	
	public void setCompleteEventHandler(CompleteEventHandler completeEventHandler)
	{
		this.completeEventHandler = completeEventHandler;
	}
	
	public void onComplete()
	{
		if(completeEventHandler != null)		
			completeEventHandler.onComplete();		
	}	
	
	public void update(double seconds)
	{
		timeCounter += seconds;		
	}
	
	public double getTimeCounter()
	{
		return timeCounter;
	}
	
	public double getTotalTime()
	{
		return time;
	}
	
	public boolean isComplete()
	{
		return timeCounter >= time;
	}
	
	/**
	 * Set and kept current by TweenManager; NOT_PRESENT once removed.
	 */
	public void setIndex(int i)
	{
		index = i;
	}
	
	public int getIndex()
	{
		return index;
	}
	
}
