/*
 * A cannon sprite that fires normalized shots through its mini-game and then waits out a cooldown
 * before it can fire again; the cooldown state is saved to and restored from a Bundle.
 */
package elvatix.android.games.candyland;

import android.os.Bundle;

public class ParachutesCannon extends GraphicObject
{
	private static final String	SHOOT_TIMER_KEY		= "ShootTimer";
	private static final String	CAN_SHOOT_KEY		= "CanShoot";
	private static final double	SHOOT_INTERVAL		= 0.25;
	private double				shootTimer;
	private boolean				canShoot;
	private Vector2				temp;
	private ParachutesMiniGame	parent;
	private int					shootSound;

	public ParachutesCannon(ParachutesMiniGame miniGame)
	{
		parent = miniGame;
		setScale(ParachutesMiniGame.SPRITE_SCALE_X, ParachutesMiniGame.SPRITE_SCALE_Y);
		setTranslate(240, 241);
		temp = new Vector2();
		shootSound = (Integer) DataStore.getInstance().getObject("ShootSFX");
	}

	public void init()
	{
		// Must run before the first shot: a fresh instance has canShoot false and would wait a
		// full interval.
		shootTimer = 0.0;
		canShoot = true;
		setRotate(-90.0f);
	}

	public void assignTextures()
	{
		setTexture(((UniformSpriteSheet) DataStore.getInstance().getObject("ObjectsSheet")).getTextureAt(1, 3));
	}

	public void shoot(Vector2 aim)
	{
		if(canShoot)
		{
			temp.x = aim.x;
			temp.y = aim.y;
			// Only the direction is passed on, and working in temp leaves the caller's aim vector
			// untouched.
			temp.normalize();
			parent.spawnProjectile(temp);
			canShoot = false;
			SoundManager.getInstance().playSFX(shootSound, 0, 1.0f);
		}
	}

	public void update(double seconds)
	{
		if(!canShoot)
		{
			shootTimer += seconds;
			// With 0.1 s frames the timer reads about 0.3 on the third frame and shooting reopens;
			// leftover time is dropped, not carried over.
			if(shootTimer > SHOOT_INTERVAL)
			{
				shootTimer = 0.0;
				canShoot = true;
			}
		}
	}

	@Override
	public void loadState(String idString, Bundle bundle)
	{
		super.loadState(idString, bundle);
		// Keys are prefixed with idString so several objects can share one Bundle.
		shootTimer = bundle.getDouble(idString + SHOOT_TIMER_KEY);
		canShoot = bundle.getBoolean(idString + CAN_SHOOT_KEY);
	}

	@Override
	public void saveState(String idString, Bundle bundle)
	{
		super.saveState(idString, bundle);
		bundle.putDouble(idString + SHOOT_TIMER_KEY, shootTimer);
		bundle.putBoolean(idString + CAN_SHOOT_KEY, canShoot);
	}
}
