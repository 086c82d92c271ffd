/*
 * Player-controlled sprite: setInput stores left, right and jump flags, and each update turns them
 * into horizontal acceleration, a jump and one mid-air jump, then hands the velocity to the
 * falling-sprite base update. A small state machine of standing, walking, rising, falling and
 * taking a hit picks the texture or walk animation and plays the jump and hurt sounds. Current hit
 * points, a timed visibility flash and a stomp rectangle that follows every translation are kept
 * alongside. State, timers, hit points and stomp rectangle are written to and read back from a
 * Bundle under keys prefixed by a caller-supplied id.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;

public class Player extends FallingSprite
{
	// Input slots
	public static final int INPUT_LEFT = 0;
	public static final int INPUT_RIGHT = 1;
	public static final int INPUT_JUMP = 2;
	
	// Movement constants
	public static final float MAX_X_SPEED = 170;
	public static final float X_ACCELERATION_AIR = 300;
	public static final float X_ACCELERATION_GROUND = 500;
	public static final float X_DECELERATION_GROUND = 650;
	public static final float X_DECELERATION_AIR = 120;
	/**
	 * Negative means upward: a jump replaces the vertical speed with this value, and only a
	 * positive vertical speed counts as descending.
	 */
	public static final float JUMP_SPEED = -315;
	public static final double JUMP_TIME_LIMIT = 0.45;
	public static final float KNOCK_BACK_SPEED = 150f;
	public static final int HIT_POINTS_CAP = 8;
	public static final double TAKE_HIT_INTERVAL = 0.8;
	/**
	 * Visibility toggles each time more than this many seconds pass, so a 3-second flash blinks
	 * roughly 75 times.
	 */
	public static final double FLASH_INTERVAL = .04;
	
	// States of the player
	public static final int STATE_WALKING = 0;
	public static final int STATE_JUMP_ASCENDING = 1;
	public static final int STATE_JUMP_DESCENDING = 2;
	public static final int STATE_STANDING = 3;
	public static final int STATE_BLINKING = 4;
	public static final int STATE_TAKING_HIT = 5;
	
	private static final int NUMBER_OF_ANIMATIONS = 1;
	
	// Keys
	public static final String CURRENT_STATE_KEY = "PLCurrentState";
	public static final String FLASH_TIMER_KEY = "PLFlashTimer";
	public static final String FLASH_INTERVAL_TIMER_KEY = "PLFlashIntervalTimer";
	public static final String FLASHING_KEY = "PLFlashing";
	public static final String TOTAL_FLASH_TIME_KEY = "PLTotalFlashTime";
	public static final String TAKE_HIT_TIMER_KEY = "PLTakeHitTimer";
	public static final String HITPOINTS_KEY = "PLHitpoints";
	public static final String STOMP_RECT_LEFT_KEY = "PLsrectLeft";
	public static final String STOMP_RECT_TOP_KEY = "PLsrectTop";
	public static final String STOMP_RECT_RIGHT_KEY = "PLsrectRight";
	public static final String STOMP_RECT_BOTTOM_KEY = "PLsrectBottom";
	
	// Inputs
	private boolean[] inputs;
	
	// Graphics
	private UniformSpriteSheet sheet;
	
	// Animations
	private SpriteAnimation walkAnimation;
	
	// Animation indices
	private int walkAnimIndex;
	
	// State machine variables
	private boolean doubleJumped;
	private int currentState;
	/**
	 * Set whenever the jump input is off; a mid-air jump needs it, so holding the button from the
	 * ground jump never gives the second jump.
	 */
	private boolean jumpReleased;
	
	private Rect stompRect;
	/**
	 * Distance from the stomp rectangle's top-left corner back to the translation, fixed in the
	 * constructor so updateStompRect can reposition the rectangle after every move.
	 */
	private Vector2 stompRectOffset;
	private int maxHitPoints;
	private int hitpoints;
	private double flashTimer;
	private double flashIntervalTimer;
	private boolean flashing;
	private double totalFlashTime;
	private double takeHitTimer;
	
	// Sounds
	private int jumpSound;
	private int hurtSound;
	
	public Player(Game game)
	{
		super(1, game);
		doubleJumped = false;
		inputs = new boolean[3];
		inputs[INPUT_JUMP] = false;
		inputs[INPUT_LEFT] = false;
		inputs[INPUT_RIGHT] = false;
		walkAnimation = new SpriteAnimation();
		
		walkAnimIndex = addAnimation(walkAnimation);
		
		assignTextures();
		
		// Set the animation state to standing still
		setCurrentState(STATE_STANDING);
		
		// Narrow the collision rectangle horizontally.
		// This makes for easier gameplay
		Rect r = new Rect(getRect());
		// Both side edges move 5 pixels inward, making the collision box 10 pixels narrower than
		// the drawn sprite.
		r.inset(5, 0);
		setCollideRect(r);
		stompRect = new Rect(r);
		
		// The stomp rectangle only covers the lower part of the sprite
		stompRect.top = (int)(stompRect.top + 30.4f);
		
		// Example: translation (100, 200) with the stomp corner at (105, 230) stores (-5, -30); a
		// later move to (150, 200) puts the corner at (155, 230).
		Vector2 t = getTranslate();
		stompRectOffset = new Vector2(t.x - stompRect.left, t.y - stompRect.top);
		
		maxHitPoints = 5;
		hitpoints = 5;
		
		flashTimer = 0;
		flashIntervalTimer = 0;
		flashing = false;
		takeHitTimer = 0;
		
		DataStore ds = DataStore.getInstance();
		jumpSound = ((Integer)ds.getObject("JumpSFX")).intValue();
		hurtSound = ((Integer)ds.getObject("HurtSFX")).intValue();
	}

	/**
	 * Caps the maximum at HIT_POINTS_CAP and refills health to it directly, so asking for 10 gives
	 * 8 and 8, without the game-over check or health-bar refresh of setHitpoints.
	 */
	public void setMaxHitPoints(int hp)
	{
		maxHitPoints = hp;
		
		if (maxHitPoints > HIT_POINTS_CAP)
			maxHitPoints = HIT_POINTS_CAP;
		hitpoints = maxHitPoints;
	}
	
	public Rect getStompRect()
	{
		return stompRect;
	}
	
	@Override
	public void setTranslate(float x, float y)
	{
		super.setTranslate(x, y);
		updateStompRect();
	}
	
	@Override
	public void setTranslate(Vector2 t)
	{
		super.setTranslate(t);
		updateStompRect();
	}
	
	private void updateStompRect()
	{
		Vector2 t = getTranslate();
		stompRect.offsetTo((int)(t.x - stompRectOffset.x), (int)(t.y - stompRectOffset.y));
	}
	
	public int getHitpoints()
	{
		return hitpoints;
	}
	
	public void flashForTime(double t)
	{
		flashIntervalTimer = 0.0;
		flashTimer = 0.0;
		flashing = true;
		totalFlashTime = t;
	}
	
	public void setHitpoints(int hp)
	{
		// The value is clamped into 0..maxHitPoints; 0 or below ends the game, and the health bar
		// is refreshed on every call even if nothing changed.
		hitpoints = hp;
		
		if (hitpoints <= 0)
		{
			hitpoints = 0;
			getParent().setGameOver(true);
		}
		else if (hitpoints > maxHitPoints)
		{
			hitpoints = maxHitPoints;
		}
		
		if (hp < hitpoints)
			SoundManager.getInstance().playSFX(hurtSound, 0, 1);
		
		getParent().updateHealthBar();
	}
	
	@Override
	public void assignTextures()
	{
		sheet = (UniformSpriteSheet)DataStore.getInstance().getObject("ObjectsSheet");
		
		Texture[] walkFrames = new Texture[3];
		walkFrames[0] = sheet.getTextureAt(0, 0);
		walkFrames[1] = sheet.getTextureAt(0, 1);
		walkFrames[2] = sheet.getTextureAt(0, 2);
		
		// New short arrays are zero-filled, so the cycle runs frames 0, 1, 0, 2, with the standing
		// frame between strides.
		short[] walkSequence = new short[4];
		walkSequence[1] = 1;
		walkSequence[3] = 2;
		
		walkAnimation.setFrames(walkFrames);
		walkAnimation.setLoop(true);
		walkAnimation.setSequence(walkSequence);
		walkAnimation.setFrameInterval(ANIMATION_INTERVAL);
	}
	
	public void setInput(int index, boolean value)
	{
		// index must be INPUT_LEFT, INPUT_RIGHT or INPUT_JUMP; the flag stays as set until
		// changed, and update reads it every frame.
		inputs[index] = value;
	}
	
	public void setCurrentState(int state)
	{
		// Repeating the current state does nothing, so update can request a state every frame
		// without restarting the animation or replaying sounds; the field starts at 0,
		// STATE_WALKING, so the constructor's switch to standing runs.
		if (state == currentState)
			return;
		
		currentState = state;
		
		// STATE_BLINKING matches none of the branches and only changes the stored value.
		if (state == STATE_STANDING)
		{
			stopCurrentAnimation();
			setTexture(sheet.getTextureAt(0, 0));
		}
		else if (state == STATE_WALKING)
		{
			stopCurrentAnimation();
			playAnimation(walkAnimIndex);
		}
		else if (state == STATE_JUMP_ASCENDING)
		{
			SoundManager.getInstance().playSFX(jumpSound, 0, 1);
			
			stopCurrentAnimation();
			setTexture(sheet.getTextureAt(1, 1));
		}
		else if (state == STATE_JUMP_DESCENDING)
		{
			stopCurrentAnimation();
			setTexture(sheet.getTextureAt(1, 0));
		}
		else if (state == STATE_TAKING_HIT)
		{
			SoundManager.getInstance().playSFX(hurtSound, 0, 1);
			
			stopCurrentAnimation();
			setTexture(sheet.getTextureAt(1, 2));
		}
	}
	
	public int getCurrentState()
	{
		return currentState;
	}
	
	@Override
	public void update(double seconds)
	{
		// flashTimer measures the whole flash against totalFlashTime, while flashIntervalTimer
		// measures the time since the last visibility toggle.
		if (flashing)
		{
			flashTimer += seconds;
			flashIntervalTimer += seconds;
			
			if (flashTimer > totalFlashTime)
			{
				flashing = false;
				// Zeroing the interval timer here stops the toggle below from firing in the same
				// frame and hiding the sprite after the flash has ended.
				flashIntervalTimer = 0;
				setVisible(true);
			}
			
			if (flashIntervalTimer > FLASH_INTERVAL)
			{
				setVisible(!getVisible());
				flashIntervalTimer = 0;
			}
		}
		
		// Once more than TAKE_HIT_INTERVAL seconds have built up the player returns to standing,
		// and the timer restarts at 0 for the next hit.
		if (currentState == STATE_TAKING_HIT)
		{
			takeHitTimer += seconds;
			if (takeHitTimer > TAKE_HIT_INTERVAL)
			{
				takeHitTimer = 0;
				setCurrentState(STATE_STANDING);
			}
		}
		
		Vector2 v = getVelocity();
		float x = v.x;
		float y = v.y;
		
		// The player counts as airborne whenever downward movement is open.
		boolean inAir = getWalkable(WALKABLE_DOWN);
		int d = getDirection();
		float acc, dec;
		
		// When upward movement is blocked the vertical speed is negated, so a rising jump that
		// meets a ceiling turns downward.
		if (!getWalkable(WALKABLE_TOP))
			y = -y;
		
		if (!inAir)
		{
			acc = X_ACCELERATION_GROUND;
			dec = X_DECELERATION_GROUND;
			
			// Landing ends either jump state, and a walking player whose horizontal speed has
			// reached 0 switches to standing.
			if (currentState == STATE_JUMP_ASCENDING || currentState == STATE_JUMP_DESCENDING
					|| (currentState == STATE_WALKING && x == 0))
				setCurrentState(STATE_STANDING);
		}
		else
		{
			acc = X_ACCELERATION_AIR;
			dec = X_DECELERATION_AIR;
			
			// Positive vertical speed is downward, so the texture switches from rising to falling
			// at the top of the arc.
			if (y > 0 && currentState != STATE_JUMP_DESCENDING)
				setCurrentState(STATE_JUMP_DESCENDING);
		}
		
		// Left is checked first, so holding both directions moves left; if the chosen side is
		// blocked, the speed keeps its old value.
		if (inputs[INPUT_LEFT])
		{
			if (getWalkable(WALKABLE_LEFT))
			{
				// Walking never replaces the hit state, and in the air the jump texture is kept.
				if (currentState != STATE_WALKING && currentState != STATE_TAKING_HIT && !inAir)
					setCurrentState(STATE_WALKING);
				if (d != DIRECTION_LEFT)
					setDirection(DIRECTION_LEFT);
				// Reversing first drops any opposite speed to 0 for an instant turn; on the ground
				// a 0.016 s frame adds 500 × 0.016 = 8, reaching the 170 cap after about 0.34 s.
				if (x > 0)
					x = 0;
				x -= acc*seconds;
				if (x < -MAX_X_SPEED)
					x = -MAX_X_SPEED;
			}
		}
		else if (inputs[INPUT_RIGHT])
		{
			if (getWalkable(WALKABLE_RIGHT))
			{
				if (currentState != STATE_WALKING && currentState != STATE_TAKING_HIT && !inAir)
					setCurrentState(STATE_WALKING);
				if (d != DIRECTION_RIGHT)
					setDirection(DIRECTION_RIGHT);
				if (x < 0)
					x = 0;
				x += acc*seconds;
				if (x > MAX_X_SPEED)
					x = MAX_X_SPEED;
			}
		}
		else
		{
			// With no direction held, speed decays toward 0 without crossing it: at 5, a ground
			// step of 650 × 0.016 = 10.4 would overshoot, so the speed becomes exactly 0.
			if (x < 0)
			{
				x += dec*seconds;
				if (x > 0)
					x = 0;
			}
			else if (x > 0)
			{
				x -= dec*seconds;
				if (x < 0)
					x = 0;
			}
		}
		
		// A ground jump resets both jump flags; one extra jump in the air needs a release and a
		// new press, and it replaces the vertical speed rather than adding to it.
		if (inputs[INPUT_JUMP])
		{
			if (!inAir)
			{
				jumpReleased = false;
				doubleJumped = false;
				setCurrentState(STATE_JUMP_ASCENDING);
				setInAir(true);
				y = JUMP_SPEED;
			}
			else if (jumpReleased && !doubleJumped)
			{
				doubleJumped = true;
				y = JUMP_SPEED;
			}
		}
		else
		{
			jumpReleased = true;
		}
		
		setVelocity(x, y);	
		super.update(seconds);
	}
	
	public boolean isFlashing()
	{
		return flashing;
	}


	@Override
	public void onFall()
	{
		// Falling out of the level ends the game whatever hit points remain.
		getParent().setGameOver(true);
	}

	@Override
	public void saveState(String idString, Bundle b)
	{
		// Each key is prefixed with idString so several sprites can share one Bundle; loadState
		// must read the same keys.
		super.saveState(idString, b);
		b.putInt(idString+CURRENT_STATE_KEY, currentState);
		b.putBoolean(idString+FLASHING_KEY, flashing);
		b.putDouble(idString+FLASH_INTERVAL_TIMER_KEY, flashIntervalTimer);
		b.putDouble(idString+FLASH_TIMER_KEY, flashTimer);
		b.putDouble(idString+TOTAL_FLASH_TIME_KEY, totalFlashTime);
		b.putDouble(idString+TAKE_HIT_TIMER_KEY, takeHitTimer);
		b.putInt(idString+HITPOINTS_KEY, hitpoints);

		b.putInt(idString+STOMP_RECT_LEFT_KEY, stompRect.left);
		b.putInt(idString+STOMP_RECT_TOP_KEY, stompRect.top);
		b.putInt(idString+STOMP_RECT_RIGHT_KEY, stompRect.right);
		b.putInt(idString+STOMP_RECT_BOTTOM_KEY, stompRect.bottom);
	}


	@Override
	public void loadState(String idString, Bundle b)
	{
		super.loadState(idString, b);
		// Going through setCurrentState applies the matching texture or animation, though a saved
		// state equal to the current one changes nothing.
		setCurrentState(b.getInt(idString+CURRENT_STATE_KEY));
		flashing = b.getBoolean(idString+FLASHING_KEY);
		flashIntervalTimer = b.getDouble(idString+FLASH_INTERVAL_TIMER_KEY);
		flashTimer = b.getDouble(idString+FLASH_TIMER_KEY);
		totalFlashTime = b.getDouble(idString+TOTAL_FLASH_TIME_KEY);
		takeHitTimer = b.getDouble(idString+TAKE_HIT_TIMER_KEY);
		// setHitpoints clamps the value to the current maximum, ends the game at 0 and refreshes
		// the health bar.
		setHitpoints(b.getInt(idString+HITPOINTS_KEY));
		
		// The saved corners are applied last, replacing whatever position the rectangle had after
		// the base state was loaded.
		stompRect.set(b.getInt(idString+STOMP_RECT_LEFT_KEY),
				b.getInt(idString+STOMP_RECT_TOP_KEY),
				b.getInt(idString+STOMP_RECT_RIGHT_KEY),
				b.getInt(idString+STOMP_RECT_BOTTOM_KEY));
	}
}
