/*
 * An enemy that drops under a parachute, speeding up until it reaches its maximum speed, and once
 * switched to escaping it loses the parachute, turns round and walks sideways with a looping walk
 * cycle. The parachute is a separate sprite offset 22 units in y by both setTranslate overrides
 * and drawn before the body. Textures depend on the type, so setTextureType and assignTextures
 * must run before init, which shows the standing frame. State, speed, type and direction
 * round-trip through a Bundle.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;

import javax.microedition.khronos.opengles.GL10;

public class ParachutesEnemy extends ParachutesObject
{
	public static final int		DIRECTION_LEFT			= -1;
	public static final int		DIRECTION_RIGHT			= 1;
	public static final float	WALK_SPEED				= 75.0f;
	public static final float	FALL_ACCELERATION		= 250.0f;
	public static final int		TEXTURE_TYPE_GHOST		= 0;
	public static final int		TEXTURE_TYPE_SPIKEHEAD	= 1;
	public static final int		TEXTURE_TYPE_ROCKY		= 2;
	public static final int		TEXTURE_TYPES			= 3; //Number of texture types, defining for external use
	public static final int		STATE_FALLING			= 0;
	public static final int		STATE_ESCAPING			= 1;

	private static final float	PARACHUTE_Y_OFFSET		= 22.0f;
	private Texture				standTexture;
	/**
	 * currentState is STATE_FALLING or STATE_ESCAPING; any other value leaves the visuals
	 * unchanged but is still stored.
	 */
	private int					type, direction, currentState;
	private float				speed, maxSpeed;
	private GraphicObject		parachute;
	private SpriteAnimation		walkAnimation;

	private static final String	TEXTURE_TYPE_KEY		= "TexType";
	private static final String	DIRECTION_KEY			= "Direction";
	private static final String	CURRENT_STATE_KEY		= "CurrentState";
	private static final String	MAX_SPEED_KEY			= "MaxSpeed";
	private static final String	SPEED_KEY				= "Speed";

	public ParachutesEnemy()
	{
		super();
		setScale(ParachutesMiniGame.SPRITE_SCALE_X, ParachutesMiniGame.SPRITE_SCALE_Y);
		Rect collideRect = new Rect(getRect());
		// The hit box is the sprite rectangle shrunk by 5 on each side, taken once at construction
		// with the initial scale.
		collideRect.inset(5, 5);
		setCollideRect(collideRect);
		parachute = new GraphicObject();
		parachute.setScale(ParachutesMiniGame.SPRITE_SCALE_X, ParachutesMiniGame.SPRITE_SCALE_Y);
		walkAnimation = new SpriteAnimation();
		walkAnimation.setLoop(true);
		walkAnimation.setFrameInterval(0.15);
	}
	
	public void setDirection(int newDirection)
	{
		direction = newDirection;
		// direction is -1 or 1, so its sign mirrors the sprite horizontally while keeping the size
		// of the scale.
		setScale(direction * ParachutesMiniGame.SPRITE_SCALE_X, ParachutesMiniGame.SPRITE_SCALE_Y);
	}

	public void setTextureType(int textureType)
	{
		type = textureType;
	}

	public void init()
	{
		speed = 0.0f;
		setCurrentState(STATE_FALLING);
	}

	public void setMaxSpeed(float newMaxSpeed)
	{
		maxSpeed = newMaxSpeed;
	}

	public void setCurrentState(int state)
	{
		if(state == STATE_FALLING)
		{
			walkAnimation.pause();
			setTexture(standTexture);
			parachute.setVisible(true);
		}
		else if(state == STATE_ESCAPING)
		{
			walkAnimation.play();
			parachute.setVisible(false);
			// Each call with ESCAPING flips the direction again, even if the enemy is already
			// escaping.
			setDirection(-direction);
		}
		currentState = state;
	}

	public int getCurrentState()
	{
		return currentState;
	}

	@Override
	public void setTranslate(Vector2 translation)
	{
		super.setTranslate(translation);
		parachute.setTranslate(translation.x, translation.y - PARACHUTE_Y_OFFSET);
	}

	@Override
	public void setTranslate(float x, float y)
	{
		super.setTranslate(x, y);
		parachute.setTranslate(x, y - PARACHUTE_Y_OFFSET);
	}

	@Override
	public void assignTextures()
	{
		UniformSpriteSheet sheet = ((UniformSpriteSheet) DataStore.getInstance().getObject("ObjectsSheet"));
		parachute.setTexture(sheet.getTextureAt(8, 0));
		// Frames go stand, step, stand, other step, with frame 0 doubling as the standing texture.
		short[] seq = { 0, 1, 0, 2 };
		Texture[] frames = new Texture[3];
		if(type == TEXTURE_TYPE_GHOST)
		{
			frames[0] = sheet.getTextureAt(2, 3);
			frames[1] = sheet.getTextureAt(3, 0);
			frames[2] = sheet.getTextureAt(3, 1);
		}
		else if(type == TEXTURE_TYPE_ROCKY)
		{
			frames[0] = sheet.getTextureAt(5, 1);
			frames[1] = sheet.getTextureAt(5, 2);
			frames[2] = sheet.getTextureAt(5, 3);
		}
		else if(type == TEXTURE_TYPE_SPIKEHEAD)
		{
			frames[0] = sheet.getTextureAt(3, 2);
			frames[1] = sheet.getTextureAt(3, 3);
			frames[2] = sheet.getTextureAt(4, 0);
		}
		standTexture = frames[0];
		walkAnimation.setFrames(frames);
		walkAnimation.setSequence(seq);
	}

	@Override
	public void update(double seconds)
	{
		if(currentState == STATE_FALLING)
		{
			// Speed climbs by 250 per second up to maxSpeed: with 0.1 s frames and maxSpeed 60 it
			// reads 25, 50, then 60.
			speed += FALL_ACCELERATION * seconds;
			if(speed > maxSpeed)
			{
				speed = maxSpeed;
			}
			setVelocity(0.0f, speed);
		}
		else //Escaping on the ground
		{
			walkAnimation.update(seconds);
			setTexture(walkAnimation.getCurrentFrame());
			// Walking ignores speed and uses the fixed WALK_SPEED in the current direction.
			setVelocity(direction * WALK_SPEED, 0.0f);
		}
		// The velocity set above is handed to the superclass update in both states.
		super.update(seconds);
	}

	@Override
	public void saveState(String idString, Bundle bundle)
	{
		super.saveState(idString, bundle);
		bundle.putFloat(idString + MAX_SPEED_KEY, maxSpeed);
		bundle.putFloat(idString + SPEED_KEY, speed);
		bundle.putInt(idString + TEXTURE_TYPE_KEY, type);
		bundle.putInt(idString + DIRECTION_KEY, direction);
		bundle.putInt(idString + CURRENT_STATE_KEY, currentState);
	}

	@Override
	public void loadState(String idString, Bundle bundle)
	{
		super.loadState(idString, bundle);
		maxSpeed = bundle.getFloat(idString + MAX_SPEED_KEY);
		speed = bundle.getFloat(idString + SPEED_KEY);
		setTextureType(bundle.getInt(idString + TEXTURE_TYPE_KEY));
		assignTextures();
		Vector2 translate = getTranslate();
		parachute.setTranslate(translate.x, translate.y - PARACHUTE_Y_OFFSET);
		// The state goes first, because entering ESCAPING turns the enemy round; the saved direction
		// then wins.
		setCurrentState(bundle.getInt(idString + CURRENT_STATE_KEY));
		setDirection(bundle.getInt(idString + DIRECTION_KEY));
		assignTextures();
	}

	@Override
	public void render(GL10 gl)
	{
		// The parachute goes first, so the body is drawn over it.
		parachute.render(gl);
		super.render(gl);
	}
}
