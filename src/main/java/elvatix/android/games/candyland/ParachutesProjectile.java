/*
 * A candy projectile launched along a direction at 500 units per unit of direction length, then
 * pulled downward by gravity each update. It keeps its own velocity, copies it into the base class
 * before each move, and saves and restores it alongside the base state.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;

public class ParachutesProjectile extends ParachutesObject {
	/**
	 * The default velocity of the candies
	 */
	public static final float VELOCITY = 500.0f;
	
	/**
	 * Added to the y velocity per second; y grows downward, so after one second a projectile has
	 * gained 300 downward.
	 */
	public static final float GRAVITY = 300.0f;
	
	private static final String VELOCITY_X_KEY = "VelocityX";
	private static final String VELOCITY_Y_KEY = "VelocityY";
	
	/**
	 * The projectile's own velocity, separate from the base class's private one; it is the only
	 * velocity that is saved.
	 */
	private Vector2 velocity;

	public ParachutesProjectile() {
		super();
		velocity = new Vector2();
		setScale(ParachutesMiniGame.SPRITE_SCALE_X,
				ParachutesMiniGame.SPRITE_SCALE_Y);
		Rect collideRect = new Rect(getRect());
		// Shrinks the collision rect by 20 on every side, so hits need closer overlap than the
		// drawn sprite; a 48-wide rect becomes 8 wide.
		collideRect.inset(20, 20);
		setCollideRect(collideRect);
	}

	public void init(Vector2 direction) {
		Vector2.scalarProduct(direction, VELOCITY, velocity);
	}
	
	@Override
	public void update(double seconds) {
		// Gravity is applied before copying, so the move in this frame already uses the updated
		// velocity.
		velocity.y += GRAVITY * seconds;
		setVelocity(velocity);
		super.update(seconds);
	}

	@Override
	public void assignTextures() {
		UniformSpriteSheet s = (UniformSpriteSheet) DataStore.getInstance()
			.getObject("ObjectsSheet");
		// Every projectile uses the same cell of the objects sheet.
		setTexture(s.getTextureAt(7, 0));
	}
	
	@Override
	public void saveState(String idString, Bundle b) {
		super.saveState(idString, b);
		b.putFloat(idString + VELOCITY_X_KEY, velocity.x);
		b.putFloat(idString + VELOCITY_Y_KEY, velocity.y);
	}
	@Override
	public void loadState(String idString, Bundle b) {
		super.loadState(idString, b);
		// Only this velocity is restored; the base class gets it on the next update, which copies
		// it in before moving.
		velocity.x = b.getFloat(idString + VELOCITY_X_KEY);
		velocity.y = b.getFloat(idString + VELOCITY_Y_KEY);
	}
}
