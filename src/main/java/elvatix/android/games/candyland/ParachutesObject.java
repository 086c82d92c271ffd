/*
 * A moving sprite for the mini game that keeps its own velocity and a collision rect that follows
 * it. setCollideRect records the offset from the object's position to the rect's top-left. Each
 * setTranslate then moves the rect by that offset. update advances the position by velocity times
 * elapsed time.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;

public abstract class ParachutesObject extends GraphicObject {
	/**
	 * The velocity of the object
	 */
	private Vector2 velocity;
	
	/**
	 * The collision rect
	 */
	private Rect collideRect;
	/**
	 * Position of this object in the owning game's live list, kept in step by that game.
	 */
	private int listIndex;
	private Vector2 temp;
	/**
	 * Offset from the object's position to the collision rect's top-left, fixed when the rect is
	 * set.
	 */
	private Vector2 collideRectOffset;
	
	public ParachutesObject() {
		super();
		velocity = new Vector2();
		temp = new Vector2();
		collideRectOffset = new Vector2();
	}
	
	/**
	 * The offset is taken from the current position, so the rect must be given in the same
	 * coordinates as that position.
	 */
	public void setCollideRect(Rect r) {
		Vector2 t = getTranslate();
		this.collideRect = r;
		collideRectOffset.x = t.x - collideRect.left;
		collideRectOffset.y = t.y - collideRect.top;
	}
	
	public Rect getCollideRect() {
		return collideRect;
	}
	
	public void setVelocity(Vector2 v) {
		this.velocity.x = v.x;
		this.velocity.y = v.y;
	}
	
	public void setVelocity(float x, float y) {
		this.velocity.x = x;
		this.velocity.y = y;
	}
	
	@Override
	public void setTranslate(Vector2 t) {
		super.setTranslate(t);
		GameSprite.updateRectWithOffset(collideRect, t, collideRectOffset);
	}
	
	@Override
	public void setTranslate(float x, float y) {
		super.setTranslate(x, y);
		GameSprite.updateRectWithOffset(collideRect, getTranslate(), collideRectOffset);
	}

	public void setListIndex(int index) {
		this.listIndex = index;
	}

	public int getListIndex() {
		return listIndex;
	}

	/**
	 * Updates the object
	 */
	public void update(double seconds) {
		// One Euler step: the new position is the position plus velocity times seconds. A velocity
		// of (0, 60) over 0.5 seconds moves the object 30 down.
		Vector2 t = getTranslate();
		
		Vector2.scalarProduct(velocity, (float) seconds, temp);
		Vector2.add(t, temp, temp);
		setTranslate(temp);
	}

	public abstract void assignTextures();
}
