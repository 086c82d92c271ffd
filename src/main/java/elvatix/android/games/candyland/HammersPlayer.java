/*
 * Player character moved by two input flags, switching between standing, walking and a timed hit
 * state that each set texture, animation or speed. Each update first ends an expired hit, then
 * reads input, then moves horizontally and clamps the sprite inside the scene. A collision rect
 * follows the sprite, and each hitpoint change refreshes the game's health bar. Position, state,
 * hit timer and hitpoints round-trip through a Bundle.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;

public class HammersPlayer extends AnimatedObject {
	
	public static final int MAX_HITPOINTS = 5;
	
	//component save keys
	public static final String PLAYER_ID = "HFP";
	public static final String HITPOINTS_KEY = "HFPHitpoints";
	public static final String TAKE_HIT_KEY = "HFPTakeHit";
	public static final String CURRENT_STATE_KEY = "HFPCurrentState";
	public static final String COLUMN_KEY = "HFPColumnKey";
	
	public static final int STATE_STANDING = 0;
	public static final int STATE_WALKING = 1;
	public static final int STATE_TAKING_HIT = 2;
	
	public static final int NUMBER_OF_INPUTS = 2;
	public static final int INPUT_LEFT = 0;
	public static final int INPUT_RIGHT = 1;
	
	public static final int DIRECTION_LEFT = -1;
	public static final int DIRECTION_RIGHT = 1;
	
	public static final float MOVE_SPEED = 175.0f;
	public static final double FLASH_TIME = 1.5;
	public static final double TOTAL_TAKE_HIT_TIME = 0.5;
	
	private HammersMiniGame parent;
	
	private int currentState;
	private int hitpoints;
	private double takeHitTimer;
	private int direction;
	private float speed;
	private SpriteAnimation walkAnimation;
	private int walkAnimIndex;
	
	private Rect collideRect;
	private Vector2 collideRectOffset;
	private Texture standTexture;
	private Texture takeHitTexture;
	
	private boolean[] inputs = new boolean[NUMBER_OF_INPUTS];
	
	public HammersPlayer(HammersMiniGame game) {
		super(1);
		parent = game;
		setScale(HammersMiniGame.SPRITE_SCALE_X, HammersMiniGame.SPRITE_SCALE_Y);
		hitpoints = MAX_HITPOINTS;
		walkAnimation = new SpriteAnimation();
		walkAnimIndex = addAnimation(walkAnimation);
		takeHitTimer = 0.0;
		
		Vector2 t = getTranslate();
		collideRect = new Rect(getRect());
		// inset(5, 0) trims 5 pixels from the left and right only; the stored offset then lets
		// setTranslate move the rect with the sprite.
		collideRect.inset(5, 0);
		collideRectOffset = new Vector2(t.x - collideRect.left, t.y - collideRect.top);
		
		assignTextures();
		
		//make sure we are in standing state
		setCurrentState(STATE_STANDING);
	}
	
	@Override
	public void setTranslate(float x, float y) {
		super.setTranslate(x, y);
		GameSprite.updateRectWithOffset(collideRect, getTranslate(), collideRectOffset);
	}
	
	@Override
	public void setTranslate(Vector2 t) {
		super.setTranslate(t);
		GameSprite.updateRectWithOffset(collideRect, getTranslate(), collideRectOffset);
	}
	
	public void assignTextures() {
		UniformSpriteSheet sheet;
		
		sheet = (UniformSpriteSheet)DataStore.getInstance().getObject("ObjectsSheet");
		
		standTexture = sheet.getTextureAt(0, 0);
		takeHitTexture = sheet.getTextureAt(1, 2);
		Texture[] frames = {sheet.getTextureAt(0, 0),
				sheet.getTextureAt(0, 1),
				sheet.getTextureAt(0, 2)
		};
		// The sequence is 0, 1, 0, 2 because unset entries stay 0, so walking alternates the
		// standing frame with each step frame; at 0.15 s per frame, one cycle lasts 0.6 s.
		short[] seq = new short[4];
		seq[1] = 1;
		seq[3] = 2;
		
		walkAnimation.setFrameInterval(0.15f);
		walkAnimation.setFrames(frames);
		walkAnimation.setSequence(seq);
		walkAnimation.setLoop(true);
	}

	public void setHitpoints(int hp) {
		hitpoints = hp;
		// A value of zero ends the game; the health bar refreshes for any value.
		if(hp == 0)
			parent.setGameOver(true);
		parent.updateHealthBar();
	}
	
	public int getHitpoints() { return hitpoints; }
	
	public void setInput(int which, boolean value) {
		inputs[which] = value;
	}
	
	public void setCurrentState(int state) {
		if(state == STATE_STANDING) {
			stopCurrentAnimation();
			setTexture(standTexture);
			speed = 0.0f;
		} else if(state == STATE_TAKING_HIT) {
			stopCurrentAnimation();
			setTexture(takeHitTexture);
			takeHitTimer = 0.0;
		} else if(state == STATE_WALKING) {
			playAnimation(walkAnimIndex);
			speed = MOVE_SPEED;
		}
		currentState = state;
	}
	
	public int getCurrentState() {
		return currentState;
	}
	
	@Override
	public void update(double frameTime) {
		super.update(frameTime);
		
		// The hit state lasts until more than 0.5 s has accumulated, then returns to standing.
		if(currentState == STATE_TAKING_HIT) {
			takeHitTimer += frameTime;
			if(takeHitTimer > TOTAL_TAKE_HIT_TIME)
				setCurrentState(STATE_STANDING);
		}
		
		//process input
		if(inputs[INPUT_LEFT]) {
			// Left is checked first, so holding both moves left. Direction also changes during a
			// hit, but walking starts only from standing.
			setDirection(DIRECTION_LEFT);
			if(currentState == STATE_STANDING)
				setCurrentState(STATE_WALKING);
		} else if(inputs[INPUT_RIGHT]) {
			setDirection(DIRECTION_RIGHT);
			if(currentState == STATE_STANDING)
				setCurrentState(STATE_WALKING);
		} else if(currentState == STATE_WALKING)
			setCurrentState(STATE_STANDING);
		
		//apply movement
		Vector2 t = getTranslate();
		// Walking right at 175 for a 0.02 s frame moves 3.5 pixels; direction stays 0 before any
		// input.
		float x = (float)(t.x + direction * speed * frameTime);
		
		//check boundaries
		if(x - HammersMiniGame.SPRITE_SCALE_X_BY_2 < 0.0f)
			x = HammersMiniGame.SPRITE_SCALE_X_BY_2;
		else if(x + HammersMiniGame.SPRITE_SCALE_X_BY_2 > SceneManager.SCENE_WIDTH)
			x = SceneManager.SCENE_WIDTH - HammersMiniGame.SPRITE_SCALE_X_BY_2;
		
		//apply translation
		setTranslate(x, t.y);
	}
	
	private void setDirection(int newDirection) {
		direction = newDirection;
		// A negative X scale mirrors the sprite, so facing left uses -45.
		setScale(newDirection * HammersMiniGame.SPRITE_SCALE_X, HammersMiniGame.SPRITE_SCALE_Y);
	}
	
	public Rect getCollideRect() { return collideRect; }
	
	public void saveState(Bundle b) {
		super.saveState(PLAYER_ID, b);
		
		b.putInt(HITPOINTS_KEY, hitpoints);
		b.putDouble(TAKE_HIT_KEY, takeHitTimer);
		b.putInt(CURRENT_STATE_KEY, currentState);
	}
	
	public void loadState(Bundle b) {
		super.loadState(PLAYER_ID, b);

		// State comes before the hit timer because setCurrentState resets that timer when entering
		// the hit state. Hitpoints come last so the health bar and the zero check see the loaded
		// value.
		setCurrentState(b.getInt(CURRENT_STATE_KEY));
		takeHitTimer = b.getDouble(TAKE_HIT_KEY);
		setHitpoints(b.getInt(HITPOINTS_KEY));
	}
}
