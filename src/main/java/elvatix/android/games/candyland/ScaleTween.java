/*
 * Animates a graphic object's scale in a straight line from one vector to another over a fixed
 * time. set stores the target and works out a per-second velocity. Each update adds velocity times
 * the step to the current scale, and onComplete snaps the scale to the exact target.
 */
package elvatix.android.games.candyland;

public class ScaleTween extends Tween {

	private Vector2 to;
	private Vector2 velocity;
	private Vector2 temp;
	private GraphicObject object;
	
	public ScaleTween() {
		super();
		init();
	}

	public ScaleTween(GraphicObject g, Vector2 from, Vector2 to, double time) {
		super(time);
		init();
		set(g, from, to, time);
	}

	private void init() {
		velocity = new Vector2();
		temp = new Vector2();
	}
	
	public void set(GraphicObject g, Vector2 from, Vector2 to, double time) {
		this.object = g;
		setTotalTime(time);
		this.to = to;
		Vector2.subtract(to, from, temp);
		// Velocity is (to - from) / total time: going from (10,10) to (30,50) over 2 s gives
		// (10,20) per second.
		Vector2.scalarDivide(temp, (float) getTotalTime(), velocity);
		object.setScale(from);
	}

	@Override
	public void update(double seconds) {
		// The step is limited to the gap between total time and the time counter: with total 1.0,
		// counter 0.9 and seconds 0.25, s becomes 0.1.
		float s = (float) Math.min(seconds, Math.abs(getTotalTime() - getTimeCounter()));
		super.update(s);
		Vector2 sc = object.getScale();
		Vector2.scalarProduct(velocity, s, temp);
		Vector2.add(sc, temp, sc);
		object.setScale(sc);
	}
	
	@Override
	public void onComplete() {
		object.setScale(to);
		super.onComplete();
	}
}
