package elvatix.android.games.candyland;

import javax.microedition.khronos.opengles.GL10;

/** This class holds a set of animations for an object. It can be used to manage which animation
 *  is currently playing. It also allows the creation of a predefined animation in which a Texture list
 *  is provided.
 *  
 *  NOTE: To use the predefined animation functions, it is recommended that you create the animation 
 *  list using the constructor (AnimatedObject(int numAnimations)). There is no way to expand the set later.
 *  @see elvatix.android.games.candyland.GraphicObject
 */ 

public class AnimatedObject extends GraphicObject {
	public static final int LIMIT_REACHED = -1;
	
	private int numberOfAnimations;
	private SpriteAnimation currentAnimation;
	private SpriteAnimation[] animationList;
	private int top;
	
	/**
	 * With numAnims of 0 no list is made; both add methods then return LIMIT_REACHED at once,
	 * because top already equals the capacity.
	 */
	public AnimatedObject(int numAnims)
	{
		numberOfAnimations = numAnims;
		currentAnimation = null;
		
		if (numAnims != 0) {
			animationList = new SpriteAnimation[numberOfAnimations];
		}
		
		top = 0;
	}
	
	/**
	 * Slots fill in order and are never freed, so a returned index stays valid; returns
	 * LIMIT_REACHED (-1) once all numAnims slots are used.
	 */
	public int createAnimation(Texture frames[], short sequence[], double interval)
	{
		if (top == numberOfAnimations) {
			return AnimatedObject.LIMIT_REACHED;
		}
		else {
			animationList[top] = new SpriteAnimation(frames, sequence, interval);
			top++;
			return top - 1;
		}
	}
	
	public int addAnimation(SpriteAnimation animation)
	{
		if (top == numberOfAnimations) {
			return AnimatedObject.LIMIT_REACHED;
		}
		else {
			animationList[top++] = animation;
			return top - 1;
		}
	}
	
	/**
	 * index must be one returned by createAnimation or addAnimation.
	 */
	public void playAnimation(int index)
	{
		currentAnimation = animationList[index];
		currentAnimation.play();
	}
	
	public void playAnimation(int index, double interval)
	{
		currentAnimation = animationList[index];
		currentAnimation.setFrameInterval(interval);
		currentAnimation.play();
	}
	
	public void stopCurrentAnimation()
	{
		// Only stops updating; the last frame shown stays as the texture until setTexture is
		// called again.
		currentAnimation = null;
	}
	
	public void update(double deltaTime)
	{
		if (currentAnimation != null) {
			currentAnimation.update(deltaTime);
		}
	}
	
	@Override
	public void render(GL10 gl)
	{
		if (currentAnimation != null) {
			setTexture(currentAnimation.getCurrentFrame());
		}
		
		super.render(gl);
	}
}
