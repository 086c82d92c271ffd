/*
 * Steps through a sequence of indices into a frame array at a fixed interval. update moves one
 * step whenever the time it has added up reaches frameInterval, wrapping to the start and marking
 * completion unless looping. getCurrentFrame maps the current step through the sequence to a
 * texture; play restarts the animation, and pause and resume freeze and continue it.
 */
package elvatix.android.games.candyland;

public class SpriteAnimation {
	private double frameInterval;
	private double timeCounter;
	private int index;
	private Texture[] frames;
	private short[] sequence;
	private boolean completed;
	private boolean loop;
	private boolean paused;
	
	public SpriteAnimation() {
		init();
	}
	
	public SpriteAnimation(Texture[] frames, short[] sequence, double frameInterval) {
		init();
		setSequence(sequence);
		setFrames(frames);
		setFrameInterval(frameInterval);
	}

	private void init() {
		timeCounter = 0;
		index = 0;
		completed = false;
		loop = false;
	}
	
	// Check if the animation has completed.
	// It completes when the end of the sequence is reached
	// without looping. When looping, the animation
	// never completes
	public boolean hasCompleted() {
		return completed;
	}
	
	public int getAnimationFrameLength() {
		return sequence.length;
	}
	
	public Texture getCurrentFrame() {
		// Sequence and frames must both be set first, and every sequence value must be a valid
		// frame index.
		return frames[sequence[index]];
	}
	
	public void setFrames(Texture[] frames) {
		this.frames = frames;
	}

	public double getFrameInterval() {
		return frameInterval;
	}

	public void setFrameInterval(double frameInterval) {
		this.frameInterval = frameInterval;
	}
	
	public void setSpeed(int fps) {
		// For example, 20 fps gives 0.05 s per frame.
		frameInterval = 1.0 / fps;
	}

	public void update(double seconds) {
		if (paused || completed) return;
		timeCounter += seconds;
		// At most one step per call, and leftover time is dropped: a 0.25 s call with a 0.1 s
		// interval moves one step and resets the counter to 0.
		if (timeCounter >= frameInterval) {
			index++;
			if (index == sequence.length) {
				// After the last step the index returns to 0, so a completed animation shows its
				// first frame.
				index = 0;
				if (!loop) {
					completed = true;
				}
			}
			timeCounter = 0;
		}
	}
	
	public void pause() {
		paused = true;
	}
	
	public void resume() {
		paused = false;
	}
	
	// Reset and play
	public void play() {
		completed = false;
		paused = false;
		index = 0;
	}

	public boolean isPaused() {
		return paused;
	}
	
	public void setSequence(short[] s) {
		sequence = s;
	}

	public void setLoop(boolean b) {
		loop = b;
	}
}
