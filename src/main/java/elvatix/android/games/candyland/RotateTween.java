/*
 * Turns a GraphicObject at a constant rate from a start angle to an end angle over a given time,
 * and snaps it to the end when the tween completes.
 */
package elvatix.android.games.candyland;

public class RotateTween extends Tween
{
	private float end;
	private float speed;
	private GraphicObject object;

	public RotateTween(GraphicObject g, float start, float end, double time)
	{
		super(time);
		set(g, start, end, time);
		object.setRotate(start);
	}

	public void set(GraphicObject g, float start, float end, double time)
	{
		object = g;
		this.end = end;
		speed = (end - start)/(float)time;
		setTotalTime(time);
	}
	
	@Override
	public void update(double seconds)
	{
		// Example: 0 to 90 over 0.5 s gives 180 per second; each step is cut to the remaining time
		// so the angle does not pass the end.
		double s = Math.min(seconds, Math.abs(getTotalTime() - getTimeCounter()));
		super.update(s);

		object.setRotate(object.getRotate() + (speed*(float)s));
	}
	
	@Override
	public void onComplete()
	{
		object.setRotate(end);
		super.onComplete();
	}
	
	public static RotateTween CounterClockWise(GraphicObject g, float degrees, double time)
	{
		float r = g.getRotate();
		return new RotateTween(g, r, r-degrees, time);
	}
	
	public static RotateTween ClockWise(GraphicObject g, float degrees, double time)
	{
		float r = g.getRotate();
		return new RotateTween(g, r, r+degrees, time);
	}
}
