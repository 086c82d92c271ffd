/*
 * A stationary enemy that turns to face the player and fires a projectile every 1.1 seconds while
 * the player is within 300 horizontally and 100 vertically. It has no animations and shows a
 * single texture, and only its shoot timer is added to the saved state.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;

public class Cannon extends Enemy {
	public static final double SHOOT_INTERVAL = 1.1; // in seconds
	public static final float SIGHT_X = 300.0f;
	public static final float SIGHT_Y = 100.0f;
	public static final int SCORE_INCREMENT = 60;
	
	public static final String SHOOT_TIMER_KEY = "CNNShootTimer";
	
	private static int shootSound = -1;
	
	private double shootTimer;
	
	public Cannon(Game game)
	{
		// Zero animations leave the animation list unallocated, so the cannon relies on the single
		// texture set in assignTextures.
		super(0, game);
		
		setVelocity(0.0f, 0.0f);
		
		Rect rect = new Rect(getRect());
		setCollideRect(rect);
		
		rect = new Rect(rect);
		// The int field keeps the truncated result, so a bottom of 64 becomes 41.
		rect.bottom -= 22.8;
		setStompRect(rect);

		setScoreIncrement(Cannon.SCORE_INCREMENT);
		// face right
		setDirection(DIRECTION_RIGHT);
		
		if (Cannon.shootSound == -1)
			Cannon.shootSound = (Integer) DataStore.getInstance().getObject("ShootSFX");
	}
	
	@Override
	public void assignTextures()
	{
		UniformSpriteSheet sheet = (UniformSpriteSheet) DataStore.getInstance().getObject("ObjectsSheet");
		setTexture(sheet.getTextureAt(6, 3));
	}
	
	private void shoot()
	{
		Game game = getParent();
		int dir = getDirection();
		
		Projectile p = new Projectile(game);
		p.setTranslate(getTranslate());
		p.setDirection(dir);
		// The direction value itself scales the speed of 150, so the projectile travels along the
		// cannon's facing.
		p.setVelocity(dir*150.0f, 0.0f);
		game.addProjectile(p);
		
		SoundManager.getInstance().playSFX(Cannon.shootSound, 0, 1.0f);
	}
	
	@Override
	public void update(double deltaTime)
	{
		// must call this, as it calls gravity stuff.
		super.update(deltaTime);
		
		Vector2 playerPos = getParent().getPlayerLocation();
		Vector2 cannonPos = getTranslate();
		
		int dir = getDirection();
		// update direction towards player
		if (playerPos.x > cannonPos.x && dir != DIRECTION_RIGHT) {
			setDirection(DIRECTION_RIGHT);
		} else if (playerPos.x < cannonPos.x && dir != DIRECTION_LEFT) {
			setDirection(DIRECTION_LEFT);
		}
		
		// if player is in sight rect, spew projectiles constantly every SHOOT_INTERVAL seconds.
		if (Math.abs(playerPos.x-cannonPos.x) < Cannon.SIGHT_X && Math.abs(playerPos.y-cannonPos.y) < Cannon.SIGHT_Y) {
			// The timer only advances while the player is in sight and is not reset when the
			// player leaves. With 0.5 s frames it reaches 1.5 on the third frame, fires, and
			// restarts at zero.
			shootTimer += deltaTime;
			
			if (shootTimer >= Cannon.SHOOT_INTERVAL) {
				shootTimer = 0.0;
				shoot();
			}
		}
	}
	
	@Override
	public void saveState(String idString, Bundle bundle)
	{
		super.saveState(idString, bundle);
		bundle.putDouble(idString + Cannon.SHOOT_TIMER_KEY, shootTimer);
	}
	
	@Override
	public void loadState(String idString, Bundle bundle)
	{
		super.loadState(idString, bundle);
		shootTimer = bundle.getDouble(idString + Cannon.SHOOT_TIMER_KEY);
	}
}
