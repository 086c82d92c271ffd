/*
 * Moves a graphic object in a straight line at constant velocity over a fixed time, then snaps it
 * to the end point on completion.
 */
package elvatix.android.games.candyland;

public class TranslateTween extends Tween
{
	private Vector2 velocity;
	private Vector2 temp;
	private Vector2 to;
	private GraphicObject object;

	
	public TranslateTween()
	{
		init();
	}
	
	public TranslateTween(GraphicObject g, Vector2 from, Vector2 to, double time)
	{
		super(time);
		init();
		set(g, from, to, time);
	}
	
	private void init()
	{
		velocity = new Vector2();
		temp = new Vector2();
	}
	
	/**
	 * Velocity is (to - from) / time: for example, (0, 0) to (100, 0) over 2 seconds gives 50
	 * units per second. Also resets the counter and places the object at from.
	 */
	public void set(GraphicObject g, Vector2 from, Vector2 to, double time)
	{
		reset();
		setTotalTime(time);
		this.object = g;
		this.to = to;
		
		// Save the velocity vector
		Vector2.subtract(to, from, temp);
		Vector2.scalarDivide(temp, (float)time, velocity);
		
		// Set the starting point
		g.setTranslate(from);
	}
	
	public void update(double seconds)
	{
		// The step is clamped to the remaining time so the last frame doesn't overshoot: with 0.3
		// seconds left and a 0.5 second frame, it moves for 0.3.
		float s = (float) Math.min(seconds, getTotalTime() - getTimeCounter());
		Vector2.scalarProduct(velocity, s, temp);
		Vector2.add(object.getTranslate(), temp, temp);
		object.setTranslate(temp);
		
		super.update(s);
	}
	
	public void onComplete()
	{
		object.setTranslate(to); // Make sure we end up at the designated point
		super.onComplete();
	}
	
}
