/*
 * An enemy that walks sideways at 75 units per second, starting to the left, and turns around when
 * the side it checks isn't walkable. Its collision rect is a copy of its sprite rect, and it sets
 * no stomp rect. assignTextures builds a looping walk cycle from three frames and starts it
 * playing.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;

public class SpikeHead extends Enemy {

	public static final float SPEED_Y = 0;
	public static final float SPEED_X = 75;

	public static final int COLLIDE_RECT_OFFSET_X = 8;
	public static final int COLLIDE_RECT_OFFSET_Y = 0;

	private int walkAnimIndex;

	private SpriteAnimation walkAnim;

	public SpikeHead(Game game) {
		super(1, game);

		setVelocity(SPEED_X, SPEED_Y);

		Rect cr = new Rect(getRect());
		cr.inset(0, 0);
		setCollideRect(cr);

		setDirection(DIRECTION_LEFT);
		setVelocity(-SPEED_X, SPEED_Y);
		setStompRect(null);

		walkAnim = new SpriteAnimation();

		walkAnimIndex = addAnimation(walkAnim);
	}

	@Override
	public void update(double seconds) {
		super.update(seconds);
		// A blocked left side turns it right; a blocked right side turns it left.
		if (!getWalkable(WALKABLE_LEFT)) {
			setDirection(DIRECTION_RIGHT);
			setVelocity(SPEED_X, SPEED_Y);
		} else if (!getWalkable(WALKABLE_RIGHT)) {
			setDirection(DIRECTION_LEFT);
			setVelocity(-SPEED_X, SPEED_Y);
		}
	}

	@Override
	public void assignTextures() {
		UniformSpriteSheet s = (UniformSpriteSheet) DataStore.getInstance()
				.getObject("ObjectsSheet");

		Texture[] frames = new Texture[3];
		// The sequence plays frames 0, 1, 0, 2, going back to frame 0 between each of the other
		// two.
		short[] seq = new short[4];

		frames[0] = s.getTextureAt(3, 2);
		frames[1] = s.getTextureAt(3, 3);
		frames[2] = s.getTextureAt(4, 0);

		seq[0] = 0;
		seq[1] = 1;
		seq[2] = 0;
		seq[3] = 2;

		walkAnim.setFrames(frames);
		walkAnim.setLoop(true);
		walkAnim.setSequence(seq);
		walkAnim.setFrameInterval(ANIMATION_INTERVAL);

		// Shows the first walk frame as the starting texture.
		setTexture(s.getTextureAt(3, 2));
		
		playAnimation(walkAnimIndex);
	}
}
