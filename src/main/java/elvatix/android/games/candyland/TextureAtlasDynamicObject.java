/*
 * Moves a quad at run time: the translate, rotate and scale setters only mark it dirty, and
 * preRender, when dirty, maps a unit square around the origin through the shared VertexTransformer
 * and writes the result into the parent atlas's vertex buffer at this object's slot.
 */
package elvatix.android.games.candyland;

public class TextureAtlasDynamicObject extends TextureAtlas.TextureAtlasObject
{
	/**
	 * Unit square at the origin in the same corner order as static quads; it is never changed,
	 * only transformed into the object's own vertex array.
	 */
	private static final float vertices[] = 
	{ 
		-0.5f, -0.5f, 0f,  // 0
		0.5f, -0.5f, 0f,   // 1
		-0.5f, 0.5f, 0f,   // 2		
		0.5f, 0.5f, 0f    // 3
	};

	
	
	private Vector2 		translate = new Vector2();
	/**
	 * Starts at (0, 0), so the quad has no size until setScale is called.
	 */
	private Vector2 		scale = new Vector2();
	private float 			rotate = 0f;
	private boolean 		shouldRecalculate = false;
	
	public void setTranslate(float x, float y)
	{
		translate.x = x;
		translate.y = y;
		shouldRecalculate = true;
	}
	
	public void setScale(float x, float y)
	{
		scale.x = x;
		scale.y = y;
		shouldRecalculate = true;
	}
	
	public void setRotate(float angle)
	{
		rotate = angle;		
		shouldRecalculate = true;
	}
	
	public Vector2 getTranslate()
	{
		return translate;
	}
	
	public Vector2 getScale()
	{
		return scale;
	}
	
	public float getRotate()
	{
		return rotate;
	}

	@Override
	public void preRender()
	{
		// Does nothing until a setter has run; needs setParent and the parent's buildBuffers to
		// have been done.
		if(shouldRecalculate)
		{
			float[] verticesOut = getVertices();
			
			VertexTransformer v = VertexTransformer.getInstance();
			
			// Construct matrix to transform the vertices and save them to the out buffer
			v.translate(translate.x, translate.y);
			v.rotate(rotate);
			v.scale(scale.x, scale.y);
			v.transformVertices(vertices, verticesOut);			
			
			getParent().setVertexBuffer(getVertexBufferPosition(), verticesOut);
			
			shouldRecalculate = false;
		}
	}
}
