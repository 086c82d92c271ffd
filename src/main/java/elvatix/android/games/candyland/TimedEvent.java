/*
 * One-shot countdown driven by elapsed seconds passed to update; it calls its handler once the
 * running total reaches the limit set by activate.
 */
package elvatix.android.games.candyland;

public class TimedEvent
{
	private boolean active = false;
	private double timer = 0;
	private double timeLimit = 0;
	private EventHandler handler = null;
	
	public TimedEvent()
	{
		
	}
	
	/**
	 * Example: after activate(2.0), four updates of 0.5 fire the handler on the fourth. With no
	 * handler set, the event stays active.
	 */
	public void update(double seconds)
	{
		if(active)
		{
			timer += seconds;
			if(timer >= timeLimit)
			{
				if(handler != null)
				{
					// Deactivated first, so a handler that calls activate arms the event again.
					deactivate();
					handler.event();
				}
			}
		}
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public void setEventHandler(EventHandler e)
	{
		handler = e;
	}
	
	/**
	 * Restarts the count from zero, even when already active.
	 */
	public void activate(double tLimit)
	{
		active = true;
		timeLimit = tLimit;
		timer = 0;
	}
	
	public void deactivate()
	{
		active = false;
	}
	
	public static interface EventHandler
	{
		public void event();
	}
}
