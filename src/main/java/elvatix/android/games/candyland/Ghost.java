/*
 * An Enemy that walks back and forth at a fixed speed, turning around whenever the path ahead in
 * its current direction is not walkable. It narrows its collision box horizontally and uses a
 * shorter stomp box that drops the bottom part of that box. It plays one looping three-frame walk
 * animation taken from the shared objects sprite sheet.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;

public class Ghost extends Enemy {

	public static final int TOTAL_ANIMATIONS = 1;
	public static final int COLLIDE_RECT_X_OFFSET = 4;
	public static final int COLLIDE_RECT_Y_OFFSET = 0;
	public static final int SCORE_INCREMENT = 30;
	public static final float WALK_SPEED = 50.0f;
	public SpriteAnimation ghostWalk = new SpriteAnimation();

	/**
	 * Field initializers run after the Enemy constructor returns but before the body below, so
	 * this index is set by the time playAnimation uses it.
	 */
	public int ghostWalkIndex = addAnimation(ghostWalk);

	public Ghost(Game g) {
		super(TOTAL_ANIMATIONS, g);
		Rect r = new Rect(getRect());
		// The box shrinks by 4 on the left and right only. For example, a box 32 wide becomes 24
		// wide.
		r.inset(COLLIDE_RECT_X_OFFSET, COLLIDE_RECT_Y_OFFSET);
		setCollideRect(r);

		Rect sr = new Rect(r);
		// 76 × 0.4 = 30.4 is subtracted and the result truncated to int. For example, a bottom of
		// 100 becomes 69.
		sr.bottom -= 76.0f * 0.4f;
		setStompRect(sr);

		setScoreIncrement(SCORE_INCREMENT);
		// Starts walking left; the direction must agree with the negative x velocity.
		setVelocity(-WALK_SPEED, 0.0f);
		setDirection(DIRECTION_LEFT);
		playAnimation(ghostWalkIndex);
	}

	@Override
	public void assignTextures() {

		UniformSpriteSheet sprites = (UniformSpriteSheet)DataStore.getInstance().getObject("ObjectsSheet");
		Texture w1 = sprites.getTextureAt(2, 3);
		Texture w2 = sprites.getTextureAt(3, 0);
		Texture w3 = sprites.getTextureAt(3, 1);
		Texture frames[] = new Texture[] { w1, w2, w3 };

		// The first frame is shown between each of the other two, giving 0,1,0,2,0.
		short sequence[] = new short[] { 0, 1, 0, 2, 0 };

		ghostWalk.setFrames(frames);
		ghostWalk.setSequence(sequence);
		ghostWalk.setLoop(true);
		ghostWalk.setFrameInterval(ANIMATION_INTERVAL);

		setTexture(sprites.getTextureAt(2, 3));
	}

	@Override
	public void update(double seconds) {

		Vector2 v = getVelocity();

		int d = getDirection();
		// Turn around when the path ahead is no longer walkable
		if( d == DIRECTION_LEFT) {
			if( !getWalkable(WALKABLE_LEFT) ) {
				// The vertical velocity is kept, so only the horizontal direction flips.
				setVelocity(WALK_SPEED, v.y);
				setDirection(DIRECTION_RIGHT);
			}
		}
		else if( d == DIRECTION_RIGHT) {
			if( !getWalkable(WALKABLE_RIGHT)) {

				setVelocity(-WALK_SPEED, v.y);
				setDirection(DIRECTION_LEFT);
			}
		}

		// The base update runs after any reversal, so this frame's movement already uses the new
		// velocity.
		super.update(seconds);
	}



}
