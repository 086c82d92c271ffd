/*
 * A short-lived smoke puff that shrinks and drifts sideways. Each update adds to its age, shrinks
 * its scale by scaleSpeed times the step, and moves it X_SPEED units per second along its
 * direction. canRemove reports when its age passes LIFE_TIME, and init resets it for reuse.
 */
package elvatix.android.games.candyland;

public class Smoke extends GraphicObject {

	public static final float LIFE_TIME = 0.5f;
	public static final float X_SPEED = 150f;
	public static final float ROTATE_SPEED = 75;
	
	private Vector2 scaleSpeed;
	private Vector2 temp;
	
	private Vector2 direction;
		
	private double timeCounter;
	
	public Smoke() {
		super();
		setTexture(((UniformSpriteSheet) DataStore.getInstance()
				.getObject("ObjectsSheet")).getTextureAt(4, 1));
		setScale(38, 38);
		direction = new Vector2();
		temp = new Vector2();
		scaleSpeed = new Vector2();
		// Shrinks 76 units per second, so over the 0.5 s life the 38-unit size falls by 38 to
		// about 0.
		scaleSpeed.x = -2 * 38;
		scaleSpeed.y = -2 * 38;
	}

	public void init() {
		setScale(38, 38);
		timeCounter = 0;
	}
	
	public void setDirection(float x, float y) {
		direction.x = x;
		direction.y = y;
	}
	
	public boolean canRemove() {
		return (timeCounter > LIFE_TIME);
	}
	
	public void update(double seconds) {
		timeCounter += seconds;
		Vector2 scale = getScale();
		Vector2.scalarProduct(scaleSpeed, (float) seconds, temp);
		Vector2.add(scale, temp, scale);
		setScale(scale);
		Vector2 translate = getTranslate();
		Vector2.scalarProduct(direction, X_SPEED * (float) seconds, temp);
		Vector2.add(translate, temp, translate);
		setTranslate(translate);
	}
}
