/*
 * Quad whose corners are set once by setQuad and never change afterwards, so it needs no per-frame
 * work.
 */
package elvatix.android.games.candyland;

public class TextureAtlasStaticObject extends TextureAtlas.TextureAtlasObject
{
	/**
	 * Example: center (100, 50) and size 45 give x from 77.5 to 122.5 and y from 27.5 to 72.5,
	 * bottom pair first, with z left at 0.
	 */
	public void setQuad(float centerX, float centerY, float w, float h)
	{
		float w2 = w * .5f;
		float h2 = h * .5f;
		float[] vertices = getVertices();
		
		vertices[0] = centerX - w2;
		vertices[1] = centerY - h2;
		vertices[2] = 0;
		
		vertices[3] = centerX + w2;
		vertices[4] = centerY - h2;
		vertices[5] = 0;				
		
		vertices[6] = centerX - w2;
		vertices[7] = centerY + h2;
		vertices[8] = 0;				
		
		vertices[9] = centerX + w2;
		vertices[10] = centerY + h2;
		vertices[11] = 0;
	}	
	
	// Static objects need no per-frame update
	public void preRender()
	{
		
	}
}
