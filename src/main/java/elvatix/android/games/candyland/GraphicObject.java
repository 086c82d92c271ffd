/*
 * Draws a textured, tinted quad. It keeps the same transform, bounding-rectangle and Bundle state
 * handling as Graphic, plus an RGBA color. The quad geometry is static and shared by every
 * instance. initializeBuffers builds native-order buffers once and, when GameRenderer reports VBO
 * support, uploads them to three GL buffer objects. It then picks the matching draw routine.
 * render relies on that routine, so initializeBuffers must run first on the GL thread. freeBuffers
 * deletes the buffer objects so that a later initializeBuffers creates them again.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.opengl.GLES11;
import android.os.Bundle;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A base class for a game object that draws itself by applying transformations
 * to a default OpenGL quad and then drawing that quad using a
 * {@link elvatix.android.games.candyland.Texture}.
 * 
 */
public class GraphicObject {

	/** Position offset. */
	private Vector2 translate;

	/** Scale. */
	private Vector2 scale;

	/** Rotation calculated as angle in degrees around the z-axis. */
	private float rotate;

	/** The texture. */
	private Texture texture;

	/** The color of this game object. */
	private float[] color;
	
	/**
	 * A box centered on translate and sized by the absolute scale. Each translate or scale setter
	 * rebuilds it, but rotation does not.
	 */
	private Rect rect;
	
	private boolean visible;
	
	private static final String TRANSLATE_X_KEY = "GraphicTranslateX";
	private static final String TRANSLATE_Y_KEY = "GraphicTranslateY";
	
	private static final String ROTATE_KEY = "GraphicRotate";
	private static final String SCALE_X_KEY = "GraphicScaleX";
	private static final String SCALE_Y_KEY = "GraphicScaleY";
	private static final String VISIBLE_KEY = "GraphicVisible";

	public GraphicObject() {
		translate = new Vector2();
		scale = new Vector2(1.0f, 1.0f);
		rotate = 0.0f;
		texture = null;
		rect = new Rect();
		visible = true;
		// The default color is opaque white.
		color = new float[4];
		color[0] = 1.0f;
		color[1] = 1.0f;
		color[2] = 1.0f;
		color[3] = 1.0f;
		updateRect();
	}

	public void setColor(float r, float g, float b, float a) {
		color[0] = r;
		color[1] = g;
		color[2] = b;
		color[3] = a;
	}
	/**
	 * This returns the live array, so writes to it change the color used by the next render.
	 */
	public float[] getColor() { return color; }
	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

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

	/**
	 * Uses the signed scale, unlike the rectangle. For example, translate (100,50) and scale
	 * (40,20) give (80,40).
	 */
	public void getTopLeft(Vector2 out) {
		out.x = translate.x - (scale.x / 2.0f);
		out.y = translate.y - (scale.y / 2.0f);
	}

	/**
	 * This is the inverse of getTopLeft. For example, (80,40) with scale (40,20) puts the center
	 * at (100,50).
	 */
	public void setTopLeft(Vector2 t) {
		translate.x = t.x + (scale.x / 2.0f);
		translate.y = t.y + (scale.y / 2.0f);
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
	 * For example, translate (100,50) and scale (40,-20) give left 80, right 120, top 40, bottom
	 * 60.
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

	public void saveState(String idString, Bundle b) {
		b.putFloat(idString + TRANSLATE_X_KEY, translate.x);
		b.putFloat(idString + TRANSLATE_Y_KEY, translate.y);
		b.putFloat(idString + ROTATE_KEY, rotate);
		b.putFloat(idString + SCALE_X_KEY, scale.x);
		b.putFloat(idString + SCALE_Y_KEY, scale.y);
		b.putBoolean(idString + VISIBLE_KEY, visible);
	}

	/**
	 * Goes through the setters, so the rectangle is rebuilt. A missing float key gives 0.
	 */
	public void loadState(String idString, Bundle b) {
		setTranslate(b.getFloat(idString + TRANSLATE_X_KEY), b.getFloat(idString + TRANSLATE_Y_KEY));
		setScale(b.getFloat(idString + SCALE_X_KEY), b.getFloat(idString + SCALE_Y_KEY));
		setRotate(b.getFloat(idString + ROTATE_KEY));
		visible = b.getBoolean(idString + VISIBLE_KEY, visible);
		updateRect();
	}


	/** The verts for a successfully generated quad. */
	public static final float[] vertices = { -0.5f, -0.5f, 0.0f, 0.5f, -0.5f,
			0.0f, -0.5f, 0.5f, 0.0f, 0.5f, 0.5f, 0.0f,

	};

	/** The texture coordinates for a successfully generated quad. */
	public static final float[] texCoords = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
			1.0f, 1.0f, 1.0f };

	/** The index array for a successfully generated quad. */
	public static final short indices[] = { 0, 1, 2, 3 };

	/**
	 * Direct client-side copies of the static quad arrays. Each is created on the first
	 * initializeBuffers call and kept afterwards.
	 */
	private static FloatBuffer vertexBuffer = null;
	private static FloatBuffer texCoordBuffer = null;
	private static ShortBuffer indexBuffer = null;
	
	/**
	 * -1 means no GL buffer object exists. Creation and deletion both require all three to agree.
	 */
	private static int vertexVBO = -1;
	private static int texCoordVBO = -1;
	private static int indexVBO = -1;
	
	/**
	 * The drawing path is chosen once in initializeBuffers, so render does not test VBO support on
	 * every frame.
	 */
	private interface DrawMethod {
		void draw(GL10 gl);
	}

	private static DrawMethod drawMethod;

	public static void freeBuffers() {
		// Deletes only when all three ids are set, then resets them so the next initializeBuffers
		// generates new ones.
		if (vertexVBO != -1 && texCoordVBO != -1 && indexVBO != -1) {
			int bufferIds[] = new int[]{vertexVBO, texCoordVBO, indexVBO};
			GLES11.glDeleteBuffers(3, bufferIds,0);
			vertexVBO = -1;
			texCoordVBO = -1;
			indexVBO = -1;
		}
	}

	public static void initializeBuffers() {
		if (vertexBuffer == null) {
			// 12 floats × 4 bytes = 48 bytes. Native byte order is needed for GL to read the
			// direct buffer, and position(0) makes it read from the start.
			ByteBuffer buffer = ByteBuffer.allocateDirect(12 * 4);
			buffer.order(ByteOrder.nativeOrder());
			vertexBuffer = buffer.asFloatBuffer();
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);
		}

		if (texCoordBuffer == null) {
			ByteBuffer buffer = ByteBuffer.allocateDirect(8 * 4);
			buffer.order(ByteOrder.nativeOrder());
			texCoordBuffer = buffer.asFloatBuffer();
			texCoordBuffer.put(texCoords);
			texCoordBuffer.position(0);
		}

		if (indexBuffer == null) {
			// 4 shorts × 2 bytes = 8 bytes.
			ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 2);
			buffer.order(ByteOrder.nativeOrder());
			indexBuffer = buffer.asShortBuffer();
			indexBuffer.put(indices);
			indexBuffer.position(0);
		}

		
		
		// Requiring all three ids to be -1 means repeated calls do not generate extra buffer
		// objects.
		if( GameRenderer.getSupportsVBO() && vertexVBO == -1 && texCoordVBO == -1
				&& indexVBO == -1) {
			int buffers[] = new int[]{0, 0, 0};
			Log.d("GraphicObject", "Building VBO");
			GLES11.glGenBuffers(3, buffers, 0);
			vertexVBO = buffers[0];
			texCoordVBO = buffers[1];
			indexVBO = buffers[2];			
			
			
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexVBO);
			GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, vertices.length * 4, vertexBuffer,
					GLES11.GL_STATIC_DRAW);
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, texCoordVBO);
			GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, texCoords.length * 4, texCoordBuffer,
					GLES11.GL_STATIC_DRAW);
			GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, indexVBO);
			GLES11.glBufferData(GLES11.GL_ELEMENT_ARRAY_BUFFER, indices.length * 2, indexBuffer,
					GLES11.GL_STATIC_DRAW);
		}
		
		// The routine is reassigned on every call, following the renderer's current VBO support.
		if( GameRenderer.getSupportsVBO() ) {
			drawMethod = new DrawMethod() {
				
				@Override
				public void draw(GL10 gl) {
					GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexVBO);
					// While a buffer is bound, the pointer arguments are byte offsets into it, so
					// 0 means the start of the buffer.
					GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, 0);
					GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, texCoordVBO);
					GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, 0);
					GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, indexVBO);
					// Indices 0,1,2,3 over corners (-0.5,-0.5), (0.5,-0.5), (-0.5,0.5), (0.5,0.5)
					// form two triangles that cover the unit square.
					GLES11.glDrawElements(GLES11.GL_TRIANGLE_STRIP, 4,
							GLES11.GL_UNSIGNED_SHORT, 0);

					// Unbinding matters because code that later passes client-side arrays would
					// otherwise have its pointers read as offsets into these buffers.
					GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
					GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, 0);
					
				}
			};
		}
		else {
			drawMethod = new DrawMethod() {
				
				@Override
				public void draw(GL10 gl) {
					// Without VBOs, GL reads the direct buffers straight from client memory on
					// each draw.
					gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);
					gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texCoordBuffer);
					gl.glDrawElements(GL11.GL_TRIANGLE_STRIP, 4,
							GL11.GL_UNSIGNED_SHORT, indexBuffer);
					
				}
			};
		}
		
	}



	/**
	 * Draws a textured OpenGL quad based on current translate, scale,
	 * rotation coordinates.
	 * 
	 * @param gl - The OpenGL surface to draw on.
	 */
	public void render(GL10 gl) {		

		// Objects that are hidden or have no texture draw nothing.
		if( visible && texture != null ) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);

			// Push and pop keep this object's transform out of later draws. The color is not
			// restored afterwards. Vertices are scaled, then rotated, then translated. For
			// example, with scale (40,20), no rotation and translate (100,50), corner (0.5,0.5)
			// lands at (120,60).
			gl.glPushMatrix();
			gl.glColor4f(color[0], color[1], color[2], color[3]);
			gl.glTranslatef(translate.x, translate.y, 0.0f);
			gl.glRotatef(rotate, 0.0f, 0.0f, 1.0f);
			gl.glScalef(scale.x, scale.y, 1.0f);

			// drawMethod is null until initializeBuffers has run.
			drawMethod.draw(gl);
			gl.glPopMatrix();
		}
	}
}
