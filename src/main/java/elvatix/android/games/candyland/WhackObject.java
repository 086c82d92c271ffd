/*
 * Models one object that rises from a hole, waits, and sinks back under control of
 * `WhackMiniGame`. `update` steps through moving up, waiting and moving down. On sinking, the
 * object removes itself from its parent and, unless it is red candy, takes one chance away.
 * `onTouch` instead adds the score and removes the object. An enlarged touch rect follows every
 * translation through a fixed offset.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;

public class WhackObject extends GraphicObject {
	public static final float MOVE_SPEED = 275.f;
	public static final double MOVE_TIME = 0.2;
	public static final float SCALE_Y = 50.0f;
	public static final float SCALE_X = 50.0f;
	
	public static final int STATE_MOVING_UP = 0;
	public static final int STATE_WAITING   = 1;
	public static final int STATE_MOVING_DOWN = 2; 
	
	private int 		   type;
	private int			   currentState;
	private int			   direction;
	private double		   moveTimer;
	private double		   waitTimer;
	private int			   scoreIncrement;
	private int			   spawnPoint;
	private int			   index;
	private double 		   waitTimeInterval;
	private Rect		   touchRect;
	private Vector2		   touchRectOffset;
	
	private WhackMiniGame parent;
	
	public static final String CURRENT_STATE_KEY = "WOPCurrentState";
	public static final String MOVE_TIMER_KEY	 = "WOPMoveTimer";
	public static final String WAIT_TIMER_KEY    = "WOPWaitTimer";
	public static final String SCORE_INCREMENT_KEY = "WOPScoreIncrement";
	public static final String TYPE_KEY			 = "WOPType";
	public static final String DIRECTION_KEY	 = "WOPDirection";
	public static final String WAIT_TIME_INTERVAL_KEY = "WOPWaitInterval";
	public static final String SPAWN_POINT_KEY = "WOPSpawnPoint";
	
	public WhackObject(WhackMiniGame newParent) {
		super();
		
		this.parent		 	= newParent;
		this.touchRect 		= new Rect(getRect());
		// A negative inset grows the rect by 30 on each side.
		touchRect.inset(-30,-30);
		touchRectOffset     = new Vector2();
		
		this.setScale(SCALE_X, SCALE_Y);
		Vector2 translate = getTranslate();
		// The offset is recorded after scaling so that the `setTranslate` overrides can move the
		// touch rect along with the sprite.
		touchRectOffset.x = translate.x - touchRect.left;
		touchRectOffset.y = translate.y - touchRect.top;
	}
	
	public int getType() {
		return type;
	}
	
	public Rect getTouchRect() {
		return touchRect;
	}
	
	public void setTranslate(Vector2 newTranslate) {
		super.setTranslate(newTranslate);
		
		GameSprite.updateRectWithOffset(touchRect, newTranslate, touchRectOffset);
	}
	
	/**
	 * Both overloads move the touch rect too; without this, touches would test the spawn-time
	 * position.
	 */
	public void setTranslate(float x, float y) {
		super.setTranslate(x, y);
		
		GameSprite.updateRectWithOffset(touchRect, this.getTranslate(), touchRectOffset);
	}

	/**
	 * Timers reset because pool entries are reused, and the object always starts by moving up from
	 * the hole.
	 */
	public void init(float x, float y, int newType, double waitInterval, int newScoreIncrement, int newSpawnPoint) {
		this.moveTimer = 0.0f;
		this.waitTimer = 0.0f;
		this.waitTimeInterval = waitInterval;
		
		this.spawnPoint = newSpawnPoint;
		this.type = newType;
		this.setTranslate(x, y);
		this.scoreIncrement = newScoreIncrement;
		this.setCurrentState(STATE_MOVING_UP);
	}
	
	private void setCurrentState(int newCurrentState) {
		// One move lasts 0.2 at speed 275, covering 55 units, one tile height. Waiting leaves the
		// direction unchanged.
		if(newCurrentState == STATE_MOVING_DOWN) {
			this.direction = 1;
			moveTimer = 0.0f;
		} else if(newCurrentState == STATE_MOVING_UP) {
			this.direction = -1;
			moveTimer = 0.0f;
		}
		this.currentState = newCurrentState;
	}

	public void update(double deltaTime) {
		if(currentState == STATE_WAITING) {
			this.waitTimer += deltaTime;
			if(waitTimer > waitTimeInterval) {
				setCurrentState(STATE_MOVING_DOWN);
				this.waitTimer = 0.0f;
			}
		} else {
			// Clamps the last step so motion ends exactly at MOVE_TIME. With moveTimer 0.18 and
			// deltaTime 0.05, delta is 0.02 and the move is 5.5.
			double delta = Math.min(deltaTime, MOVE_TIME - moveTimer);
			
			moveTimer += delta;
			Vector2 translate = getTranslate();
			setTranslate(translate.x, (float)(translate.y + direction * MOVE_SPEED * delta));
			
			if(moveTimer >= MOVE_TIME) {
				moveTimer = 0.0f;
				if(currentState == STATE_MOVING_UP) {
					setCurrentState(STATE_WAITING);
				} else if(currentState == STATE_MOVING_DOWN) {
					// This is the sink-back case; if the chance loss reaches zero, the parent ends
					// the game.
					parent.removeObject(index);
					
					if(type != WhackMiniGame.OBJECT_RED_CANDY) {
						parent.setChances(parent.getChances() - 1);
					}
				}
			}
		}
	}
	
	public int getSpawnPoint() {
		return this.spawnPoint;
	}
	
	public void saveState(String idString, Bundle bundle) {
		super.saveState(idString, bundle);
		
		bundle.putInt(idString + CURRENT_STATE_KEY, this.currentState);
		bundle.putDouble(idString + MOVE_TIMER_KEY, this.moveTimer);
		bundle.putInt(idString + SCORE_INCREMENT_KEY, this.scoreIncrement);
		bundle.putInt(idString + TYPE_KEY, this.type);
		bundle.putDouble(idString + WAIT_TIMER_KEY, this.waitTimer);
		bundle.putDouble(idString + WAIT_TIME_INTERVAL_KEY, this.waitTimeInterval);
		bundle.putInt(idString + SPAWN_POINT_KEY, this.spawnPoint);
	}
	
	public void loadState(String idString, Bundle bundle) {
		super.loadState(idString, bundle);
		
		// The state is set first because `setCurrentState` zeroes `moveTimer`; the saved timer
		// then overwrites it.
		this.setCurrentState(bundle.getInt(idString + CURRENT_STATE_KEY));
		this.moveTimer = bundle.getDouble(idString + MOVE_TIMER_KEY);
		this.scoreIncrement = bundle.getInt(idString + SCORE_INCREMENT_KEY);
		this.type = 
			bundle.getInt(idString + TYPE_KEY);
		this.waitTimer = bundle.getDouble(idString + WAIT_TIMER_KEY);
		this.waitTimeInterval = bundle.getDouble(idString + WAIT_TIME_INTERVAL_KEY);
		this.spawnPoint = bundle.getInt(idString + SPAWN_POINT_KEY);
	}

	public void onTouch() {
		// The position is read before removal so the smoke appears where the object was.
		Vector2 translate = getTranslate();
		
		int currentScore = parent.getScore();
		parent.setScore(currentScore + scoreIncrement);
		
		parent.removeObject(index);
	    parent.emitSmokePoofs(translate.x,translate.y);
	}
	
	/**
	 * Must match this object's position in the parent's list, since removal is by this index.
	 */
	public void setIndex(int newIndex) {
		index = newIndex;
	}
}
