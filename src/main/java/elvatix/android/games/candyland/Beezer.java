/*
 * A hopping enemy that blinks every few seconds and, whenever it stands on ground, waits briefly
 * and then jumps toward the side it faces. The constructor registers one blink animation, and
 * assignTextures later fills it with frames. Each update turns the Beezer around at unwalkable
 * sides and runs both timers. It then lets the inherited code apply gravity and movement to the
 * velocity chosen here.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;

public class Beezer extends Enemy {
	public static final double BLINK_INTERVAL = 3.0;
	public static final double JUMP_INTERVAL = 0.5;
	public static final int SCORE_INCREMENT = 40;
	public static final float X_SPEED = 100.0f;
	public static final float Y_SPEED = 175.0f;
	
	public static final int TOTAL_ANIMATIONS = 1;
	public static final int COLLIDE_RECT_X_OFFSET = 8;
	public static final int COLLIDE_RECT_Y_OFFSET = 0;
	
	public static final String JUMP_INTERVAL_TIMER_KEY = "BZRJumpIntervalTimer";
	
	private double jumpIntervalTimer = 0.0;
	private SpriteAnimation blinkAnimation = new SpriteAnimation();
	private int blinkAnimationIndex = 0;
	
	private double blinkTimer = 0.0;
	
	public Beezer(Game game)
	{
		super(Beezer.TOTAL_ANIMATIONS, game);
		
		// The collision box is the sprite rect narrowed by 8 on each side. The stomp rect copies
		// it and raises its bottom by 0.8 of the vertical sprite scale, truncated to an int.
		Rect rect = new Rect(getRect());
		rect.inset(Beezer.COLLIDE_RECT_X_OFFSET, Beezer.COLLIDE_RECT_Y_OFFSET);

		setCollideRect(rect);
		
		rect = new Rect(rect);
		rect.bottom -= GAME_SPRITE_SCALE_Y * 0.8;
		setStompRect(rect);
		
		// face right
		setDirection(DIRECTION_RIGHT);
		setScoreIncrement(Beezer.SCORE_INCREMENT);
		
		// create the animations
		blinkAnimationIndex = addAnimation(blinkAnimation);
	}
	
	@Override
	public void assignTextures()
	{
		UniformSpriteSheet spriteSheet = (UniformSpriteSheet) DataStore.getInstance().getObject("ObjectsSheet");
		
		Texture blinkArray[] = 
			{spriteSheet.getTextureAt(2, 0), spriteSheet.getTextureAt(2, 1), spriteSheet.getTextureAt(2, 2)}; 
		short blinkSequence[] = {0, 1, 2, 1, 0};
		
		// Fills the same object registered in the constructor, so its animation index stays valid;
		// the sequence 0,1,2,1,0 steps through the three frames in column 2 and back to the first.
		blinkAnimation.setFrames(blinkArray);
		blinkAnimation.setSequence(blinkSequence);
		blinkAnimation.setFrameInterval(ANIMATION_INTERVAL);

		// set texture to open blink
		setTexture(spriteSheet.getTextureAt(2, 0));
	}
	
	@Override
	public void update(double deltaTime)
	{
		blinkTimer += deltaTime;
		if (blinkTimer > Beezer.BLINK_INTERVAL) {
			blinkTimer = 0.0;
			playAnimation(blinkAnimationIndex);
		}
		
		// change the direction if we don't wanna walk off
		int dir = getDirection();
		Vector2 v = getVelocity();
		
		if (dir == DIRECTION_LEFT) {
			// A blocked side flips both the facing and the sign of the x velocity, so (-100, 20)
			// becomes (100, 20).
			if (!getWalkable(WALKABLE_LEFT)) {
				dir = DIRECTION_RIGHT;
				setDirection(dir);
				setVelocity(-v.x, v.y);
			}
		}
		else if (dir == DIRECTION_RIGHT) {
			if (!getWalkable(WALKABLE_RIGHT)) { 
				dir = DIRECTION_LEFT;
				setDirection(dir);
				setVelocity(-v.x, v.y);
			}
		}
		
		// When grounded, motion stops and the jump timer runs; it does not advance in the air.
		// Once the timer passes 0.5 s, the Beezer jumps with x speed 100 toward its current facing
		// and y speed -175, which is opposite in sign to the downward gravity.
		if (!getWalkable(WALKABLE_DOWN)) {
			setVelocity(0.0f, 0.0f);
			jumpIntervalTimer += deltaTime;
			
			if (jumpIntervalTimer > Beezer.JUMP_INTERVAL) {
				jumpIntervalTimer = 0.0f;
				if (dir == DIRECTION_LEFT)
					setVelocity(-Beezer.X_SPEED, -Beezer.Y_SPEED);
				else if (dir == DIRECTION_RIGHT)
					setVelocity(Beezer.X_SPEED, -Beezer.Y_SPEED);
			}
		}
		
		super.update(deltaTime);
	}
	
	@Override
	public void saveState(String idString, Bundle bundle)
	{
		super.saveState(idString, bundle);
		// The idString prefix keeps the keys of different enemies apart in one shared bundle.
		bundle.putDouble(idString + Beezer.JUMP_INTERVAL_TIMER_KEY, jumpIntervalTimer);
	}
	
	@Override
	public void loadState(String idString, Bundle bundle)
	{
		super.loadState(idString, bundle);
		
		jumpIntervalTimer = bundle.getDouble(idString + Beezer.JUMP_INTERVAL_TIMER_KEY);
	}
}
