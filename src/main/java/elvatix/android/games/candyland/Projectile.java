/*
 * Short-lived hazard that hurts the player on contact: a touch costs one hit point and starts the
 * hit state, a 3-second flash and a small knock-back, then removes the projectile by the list
 * index its owner assigned. It also removes itself after LIFE_TIME seconds, or on the update after
 * it strikes a tile.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;

public class Projectile extends GameSprite implements Game.PlayerCollidable
{
	public static final float SPEED_X = 150;
	public static final float SPEED_Y = 0;
	public static final double LIFE_TIME = 2.0;
	public static final String TIMER_KEY = "PRJTimer";
	
	private int index;
	private double timer;
	private boolean remove;
	
	public Projectile(Game g)
	{
		super(0, g);
		
		Rect cr = new Rect(getRect());
		// Shrinks the collision box by 22 pixels on every side.
		cr.inset(22, 22);
		setCollideRect(cr);
		timer = 0;
		remove = false;
		assignTextures();
	}
	
	@Override
	public void assignTextures()
	{
		setTexture(((UniformSpriteSheet)DataStore.getInstance().getObject("ObjectsSheet")).getTextureAt(7, 0));
	}

	@Override
	public void onCollidePlayer(Player p)
	{
		// While the player is still flashing from an earlier hit, contact does nothing, giving 3
		// seconds of protection.
		if (p.isFlashing())
			return;
		
		int hp = p.getHitpoints();
		p.setCurrentState(Player.STATE_TAKING_HIT);
		p.flashForTime(3);
		p.setVelocity(getDirection()*50, p.getVelocity().y);
		p.setHitpoints(hp-1);
		
		if (hp-1 == 0)
		{
			getParent().setGameOver(true);
		}
		
		getParent().removeProjectile(index);
	}
	
	public void setProjectileListIndex(int i)
	{
		index = i;
	}	

	@Override
	public void update(double seconds)
	{
		super.update(seconds);
		timer += seconds;
		if (timer >= LIFE_TIME || remove)
		{
			getParent().removeProjectile(index);
		}
	}
	
	@Override
	public void onCollideTile(int row, int column, int walkableDirection)
	{
		remove = true;
	}

	@Override
	public void saveState(String idString, Bundle b)
	{
		super.saveState(idString, b);
		b.putDouble(idString+TIMER_KEY, timer);
	}

	@Override
	public void loadState(String idString, Bundle b)
	{
		super.loadState(idString, b);
		timer = b.getDouble(idString+TIMER_KEY);
	}
}
