/*
 * Enemy that stays hidden until the player, who must not be flashing, is within 250 pixels and
 * facing away from it. It then walks the way the player faces, which in both such cases is toward
 * the player, and stands still once closer than 70 pixels. In any other case it goes back into
 * hiding, and while hidden, touching the player does nothing. Each state also sets the horizontal
 * speed and keeps the vertical one, and the state is saved to and restored from a Bundle.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;

public class Rocky extends Enemy
{
	public static final float SPEED_X = 85;
	public static final int STATE_HIDING = 0;
	public static final int STATE_STANDING = 1;
	public static final int STATE_WALKING = 2;
	public static final int SCORE_INCREMENT = 50;
	public static final int SIGHT_RANGE_LBOUND_SQUARED = 4900;
	/**
	 * 62500 is 250 squared and 4900 is 70 squared, so update can compare them with the squared
	 * distance and skip a square root.
	 */
	public static final int SIGHT_RANGE_UBOUND_SQUARED = 62500;
	
	public static final String CURRENT_STATE_KEY = "RCKYCurrentState";
	
	private Texture hideTexture;
	private Texture standTexture;
	
	private int currentState = STATE_HIDING;
	private SpriteAnimation walkAnim;
	private int walkAnimIndex;
	
	public Rocky(Game game)
	{
		super(1, game);

		setVelocity(0, 0);
		walkAnim = new SpriteAnimation();
		walkAnimIndex = addAnimation(walkAnim);
		
		Rect cr = new Rect(getRect());

		setCollideRect(cr);
		
		Rect sr = new Rect(cr);
		
		// The stomp area is the collision box without its bottom 19 pixels.
		sr.bottom -= 19;
		setStompRect(sr);
		
		setScoreIncrement(SCORE_INCREMENT);
	}
	
	private void setState(int state)
	{
		currentState = state;
		Vector2 v = getVelocity();
		
		if (state == STATE_HIDING)
		{
			stopCurrentAnimation();
			setTexture(hideTexture);
			setVelocity(0, v.y);
		}
		else if (state == STATE_STANDING)
		{
			stopCurrentAnimation();
			setTexture(standTexture);
			setVelocity(0, v.y);
		}
		else if (state == STATE_WALKING)
		{
			playAnimation(walkAnimIndex);
			setVelocity(getDirection()*SPEED_X, v.y);
		}
	}
	
	@Override
	public void onCollidePlayer(Player p)
	{
		// After the base enemy handling the enemy hides, so further contacts stay harmless until
		// it comes out again.
		if (currentState == STATE_HIDING)
			return;
		super.onCollidePlayer(p);
		
		setState(STATE_HIDING);
	}
	
	@Override
	public void update(double seconds)
	{
		super.update(seconds);
		Vector2 rt = getTranslate();
		Vector2 pt = getParent().getPlayerLocation();

		float dx = pt.x - rt.x;
		float dy = pt.y - rt.y;
		float dsquared = (dx*dx)+(dy*dy);
		int rd = getDirection();
		int pd = getParent().getPlayerDirection();
		
		// True when the player is facing away from this enemy
		boolean unnoticed = false;
		// Example: the player to the right and facing right, or level with or left of this enemy
		// and facing left, has its back turned.
		if (pt.x > rt.x && pd == DIRECTION_RIGHT || pt.x <= rt.x && pd == DIRECTION_LEFT)
			unnoticed = true;
		
		if (dsquared < SIGHT_RANGE_UBOUND_SQUARED && !getParent().getPlayerFlashing() && unnoticed)
		{
			// A walking one stops once it is within 70 pixels, and only starts again from farther
			// away.
			if (dsquared < SIGHT_RANGE_LBOUND_SQUARED && currentState == STATE_WALKING)
			{
				setState(STATE_STANDING);
			}
			else if (currentState != STATE_WALKING && dsquared >= SIGHT_RANGE_LBOUND_SQUARED)
			{
				if (pd != rd)
					setDirection(pd);
				setState(STATE_WALKING);
			}
		}
		else
		{
			if (currentState != STATE_HIDING)
				setState(STATE_HIDING);
		}
	}


	@Override
	public void assignTextures()
	{
		UniformSpriteSheet s = ((UniformSpriteSheet)DataStore.getInstance().getObject("ObjectsSheet"));
		
		hideTexture = s.getTextureAt(5, 0);
		standTexture = s.getTextureAt(5, 1);
		
		Texture[] frames = {s.getTextureAt(5, 1), s.getTextureAt(5, 2), s.getTextureAt(5, 3)};
		// Zero-filled, so walking cycles frames 0, 1, 0, 2, and frame 0 is the standing texture.
		short[] seq = new short[4];
		seq[1] = 1;
		seq[3] = 2;
		
		walkAnim.setFrames(frames);
		walkAnim.setLoop(true);
		walkAnim.setSequence(seq);
		walkAnim.setFrameInterval(ANIMATION_INTERVAL);
		
		setTexture(hideTexture);
	}


	@Override
	public void loadState(String idString, Bundle b)
	{
		super.loadState(idString, b);
		// setState has no same-state check, so loading always reapplies the texture and horizontal
		// speed.
		setState(b.getInt(idString+CURRENT_STATE_KEY));
	}


	@Override
	public void saveState(String idString, Bundle b)
	{
		super.saveState(idString, b);
		b.putInt(idString+CURRENT_STATE_KEY, currentState);
	}
}
