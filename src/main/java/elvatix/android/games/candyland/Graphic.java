/*
 * Holds a 2D transform (position, signed scale and rotation in degrees), a texture and a
 * visibility flag, plus an integer bounding rectangle. Every position or scale setter rebuilds
 * that rectangle. The transform and visibility can be written to and read from a Bundle under keys
 * prefixed by a caller-given id.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;

public abstract class Graphic {

	/** Position offset. */
	private Vector2 translate;
	
	/** Scale. */
	private Vector2 scale;

	/** Rotation calculated as angle in degrees around the z-axis. */
	private float rotate;

	/** The texture. */
	private Texture texture;
	
	/**
	 * A box centered on translate and sized by the absolute scale. Rotation does not affect it.
	 */
	private Rect rect;
	
	private boolean visible;
	
	private static final String TRANSLATE_X_KEY = "GraphicTranslateX";
	private static final String TRANSLATE_Y_KEY = "GraphicTranslateY";
	
	private static final String ROTATE_KEY = "GraphicRotate";
	private static final String SCALE_X_KEY = "GraphicScaleX";
	private static final String SCALE_Y_KEY = "GraphicScaleY";
	private static final String VISIBLE_KEY = "GraphicVisible";

	public Graphic() {
		init();
	}
	
	public Graphic(Texture t) {
		init();
		texture = t;
	}
	
	private void init() {
		translate = new Vector2();
		scale = new Vector2(1.0f, 1.0f);
		rotate = 0.0f;
		texture = null;
		rect = new Rect();
		visible = true;
		updateRect();
	}
	
	public boolean getVisible() {
		return visible;
	}
	
	public void setVisible(boolean v) {
		visible = v;
	}

	/**
	 * This returns the live vector. Changing it directly skips updateRect and leaves the rectangle
	 * out of date.
	 */
	public Vector2 getTranslate() {
		return translate;
	}

	public void setTranslate(Vector2 translate) {
		this.translate.x = translate.x;
		this.translate.y = translate.y;
		updateRect();
	}
	
	public void setTranslate(float x, float y) {
		translate.x = x;
		translate.y = y;
		updateRect();
	}

	public Vector2 getScale() {
		return scale;
	}

	public Rect getRect() {
		return rect;
	}
	
	public void setScale(Vector2 scale) {
		this.scale.x = scale.x;
		this.scale.y = scale.y;
		updateRect();
	}
	
	public void setScale(float x, float y) {
		scale.x = x;
		scale.y = y;
		updateRect();
	}
	
	public float getRotate() {
		return rotate;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;

	}

	public Texture getTexture() {
		return texture;
	}

	/**
	 * Each edge is truncated toward zero. For example, translate (100,50) and scale (-20,10) give
	 * left 90, right 110, top 45, bottom 55, because abs keeps a mirrored scale from flipping the
	 * box.
	 */
	private void updateRect() {
		float w2 = Math.abs(scale.x) * 0.5f;
		float h2 = Math.abs(scale.y) * 0.5f;
		rect.left = (int)(translate.x - w2);
		rect.right = (int)(translate.x + w2);
		rect.top = (int)(translate.y - h2);
		rect.bottom = (int)(translate.y + h2);
	}
	
	public void setTexture(Texture texture) {
		this.texture = texture;
	}
	
	/**
	 * The id prefix lets many objects share one Bundle without their keys colliding. The texture
	 * is not saved.
	 */
	public void saveState(String idString, Bundle b) {
		b.putFloat(idString + TRANSLATE_X_KEY, translate.x);
		b.putFloat(idString + TRANSLATE_Y_KEY, translate.y);
		b.putFloat(idString + ROTATE_KEY, rotate);
		b.putFloat(idString + SCALE_X_KEY, scale.x);
		b.putFloat(idString + SCALE_Y_KEY, scale.y);
		b.putBoolean(idString + VISIBLE_KEY, visible);
	}
	
	public void loadState(String idString, Bundle b) {
        translate.x = b.getFloat(idString + TRANSLATE_X_KEY);
        translate.y = b.getFloat(idString + TRANSLATE_Y_KEY);
        scale.x = b.getFloat(idString + SCALE_X_KEY);
        scale.y = b.getFloat(idString + SCALE_Y_KEY);
        rotate = b.getFloat(idString + ROTATE_KEY);
        // Visibility keeps its current value when the key is missing. A missing float comes back
        // as 0, which would give a zero scale.
        visible = b.getBoolean(idString + VISIBLE_KEY, visible);
        updateRect();
       
		
	}
}
