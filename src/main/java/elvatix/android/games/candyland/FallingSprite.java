package elvatix.android.games.candyland;

/** This class can be used to represent any Texture that moves around in our space
 *  and reacts to gravity very easily.
 */

public abstract class FallingSprite extends GameSprite {
	public static final float GRAVITY_X = 0.0f;
	/**
	 * Scaled by deltaTime each update; positive y is down, since jumps use a negative y.
	 */
	public static final float GRAVITY_Y = 650.0f;
	
	private Vector2 temp = new Vector2();
	private Vector2 gravity;
	
	public FallingSprite(int numAnims, Game game)
	{
		super(numAnims, game);
		
		gravity = new Vector2(FallingSprite.GRAVITY_X, FallingSprite.GRAVITY_Y);
	}
	
	public void setGravity(float x, float y)
	{
		gravity.x = x;
		gravity.y = y;
	}
	
	@Override
	public void update(double deltaTime)
	{
		// On a surface only downward speed is cleared, so an upward jump velocity is kept.
		Vector2 vel = getVelocity();
		
		// falling
		if (getWalkable(WALKABLE_DOWN)) {
			// fall
			Vector2.scalarProduct(gravity, (float)deltaTime, temp);
			// With deltaTime 0.02 this adds 13 to vel.y.
			Vector2.add(vel, temp, vel);
			setVelocity(vel);
		}
		else if (vel.y > 0.0) {
			// stop falling, on top of surface
			setVelocity(vel.x, 0.0f);
		}
		
		super.update(deltaTime);
	}
	
	/** This is to be called when this sprite falls through an open hole.
	 */
	public abstract void onFall();
}
