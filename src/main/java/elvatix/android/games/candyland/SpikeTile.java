/*
 * A still enemy with no velocity and no gravity. Its collision rect is its full sprite rect, and
 * it sets no stomp rect. It counts time and, whenever its random interval passes, restarts a
 * one-shot five-step blink.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;

public class SpikeTile extends Enemy {

	/**
	 * Picked once per tile from 1.5 up to 4.5 seconds, so separate tiles blink at different times.
	 */
	public final double blinkInterval = 1.5 + Math.random() * 3;
	
	private SpriteAnimation blinkAnim;
	private double blinkTimer;
	
	private int blinkAnimIndex;
	
	public SpikeTile(Game p) {
		super(1, p);
		setVelocity(0, 0);
		setGravity(0, 0);
		
		Rect cr = new Rect(getRect());
		setCollideRect(cr);
		setStompRect(null);
		
		blinkAnim = new SpriteAnimation();
		
		blinkTimer = 0;
		
		blinkAnimIndex = addAnimation(blinkAnim);
		
		blinkAnim.setFrameInterval(ANIMATION_INTERVAL);
	}

	@Override
	public void assignTextures() {
		UniformSpriteSheet s = (UniformSpriteSheet) DataStore.getInstance()
												.getObject("ObjectsSheet");
		
		Texture[] frames = new Texture[3];
		short[] seq = new short[5];
		
		frames[0] = s.getTextureAt(6, 0);
		frames[1] = s.getTextureAt(6, 1);
		frames[2] = s.getTextureAt(6, 2);
		
		seq[0] = 0;
		seq[1] = 1;
		seq[2] = 2;
		seq[3] = 1;
		seq[4] = 0;
		
		blinkAnim.setFrames(frames);
		// Loop stays at its default of false, so each playAnimation runs the 0, 1, 2, 1, 0
		// sequence once.
		blinkAnim.setSequence(seq);
		
		setTexture(s.getTextureAt(6, 0));
	}

	@Override
	public void update(double seconds) {
		super.update(seconds);
		blinkTimer += seconds;
		if (blinkTimer >= blinkInterval) {
			// Resetting to 0 instead of subtracting drops any extra time, so each gap is at least
			// blinkInterval.
			blinkTimer = 0;
			playAnimation(blinkAnimIndex);
		}
	}
}
