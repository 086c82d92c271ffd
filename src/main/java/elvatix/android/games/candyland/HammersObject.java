/*
 * Base for objects that fall with constant acceleration from the top of a column. Each keeps a
 * collision rect that moves with it at a fixed offset, plus the list index its game uses to remove
 * it. Hitting the player removes the object by default; hitting the ground also shows smoke and
 * plays a sound shared by all instances.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;

public abstract class HammersObject extends GraphicObject {
	
	private HammersMiniGame parent;
	private float fallVelocity;
	private Rect collideRect;
	private Vector2 collideRectOffset;
	private int listIndex;
	
	/**
	 * Loaded on the first construction; -1 means it is not loaded yet.
	 */
	private static int shootSound = -1;
	public static final float FALL_ACCELERATION = 250.0f;
	
	public HammersObject(HammersMiniGame game) {
		parent = game;
		collideRectOffset = new Vector2();
		setScale(HammersMiniGame.SPRITE_SCALE_X, HammersMiniGame.SPRITE_SCALE_Y);
		assignTextures();
		
		if(shootSound == -1)
			shootSound = (Integer)DataStore.getInstance().getObject("ShootSFX");
	}
	
	public abstract void assignTextures();
	public HammersMiniGame getParent() { return parent; }

	@Override
	public void setTranslate(float x, float y) {
		super.setTranslate(x, y);
		GameSprite.updateRectWithOffset(getCollideRect(), getTranslate(), collideRectOffset);
	}
	
	@Override
	public void setTranslate(Vector2 t) {
		super.setTranslate(t);
		GameSprite.updateRectWithOffset(getCollideRect(), getTranslate(), collideRectOffset);
	}

	public void setCollideRect(Rect rect) {
		collideRect = rect;
		Vector2 t = getTranslate();
		// This offset from the position to the rect's top-left lets setTranslate move the rect
		// along with the object.
		collideRectOffset.x = t.x - rect.left;
		collideRectOffset.y = t.y - rect.top;
	}
	
	public Rect getCollideRect() {
		return collideRect;
	}
	
	public void init(int column) {
		setTranslate(HammersMiniGame.getXFromColumn(column), 0.0f);
		// Velocity is reset because pooled objects are reused.
		fallVelocity = 0.0f;
	}
	
	public void setListIndex(int index) {
		listIndex = index;
	}
	
	public void update(double frameTime) {
		Vector2 t = getTranslate();
		// Velocity updates before position: from rest with 0.1 s frames, v = 25 and y moves 2.5,
		// then v = 50 and y moves 5.
		fallVelocity += FALL_ACCELERATION * frameTime;
		setTranslate(t.x, (float)(t.y + (fallVelocity * frameTime)));
	}
	
	public void onCollidePlayer(HammersPlayer player) {
		//default implementation removes this object
		parent.removeSpikeFallObject(listIndex);
	}
	
	public void onCollideGround() {
		Vector2 t = getTranslate();
		parent.emitSmokePoofs(t.x, t.y);
		parent.removeSpikeFallObject(listIndex);
		SoundManager.getInstance().playSFX(shootSound, 0, 1.0f);
	}
}
