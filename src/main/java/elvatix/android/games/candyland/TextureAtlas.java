/*
 * Packs many textured quads that share one texture into three direct buffers and draws them all
 * with a single indexed glDrawElements call. Setup runs in a fixed order: setTextureName looks up
 * the texture, setTotalRowsAndColumns derives the grid cell size from its pixel size, addObject
 * gives each object the texture coordinates of its cell, and buildBuffers allocates and fills the
 * buffers. Each object records its float offsets in those buffers, so a moving object can later
 * rewrite its own four vertices in place between draws.
 */
package elvatix.android.games.candyland;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TextureAtlas 
{
	/**
	 * Base for one quad in the atlas: four corners as 12 floats (x, y, z each) and four texture
	 * coordinate pairs as 8 floats, where pair k belongs to vertex k.
	 */
	public static abstract class TextureAtlasObject
	{
		/**
		 * These are offsets into texCoords, not corner numbers: each corner's (u, v) pair starts
		 * at the even index given here.
		 */
		public static final int TOP_LEFT 		= 0;
		public static final int TOP_RIGHT 		= 2;
		public static final int BOTTOM_LEFT 	= 4;
		public static final int BOTTOM_RIGHT 	= 6;
		
		// Vertex and Texture Coordinate Data
		private float[] texCoords;
		private float[] vertices;					
		private TextureAtlas parent;
		private int row;
		private int column;
		/**
		 * Float offsets into the atlas buffers, recorded by fillBuffers and valid only until the
		 * next buildBuffers.
		 */
		private int vertexBufferPosition;
		private int texBufferPosition;
		
		public TextureAtlasObject()
		{
			texCoords = new float[8];
			vertices = new float[12];
		}
		
		public abstract void preRender();
		
		public void setVertexBufferPosition(int p)
		{
			this.vertexBufferPosition = p;
		}
		
		public int getVertexBufferPosition()
		{
			return vertexBufferPosition;
		}
		
		public void setTexCoordBufferPosition(int t)
		{
			texBufferPosition = t;
		}
		
		public int getTexCoordBufferPosition(int p)
		{
			return texBufferPosition;
		}
		
		/**
		 * Cell in the atlas grid that addObject reads to pick texture coordinates, so it must be
		 * set before the object is added.
		 */
		public void setTextureAt(int row, int column)
		{
			this.row = row;
			this.column = column;
		}
		
		public int getTextureRow()
		{
			return row;
		}
		
		public int getTextureColumn()
		{
			return column;
		}
		
		public float[] getVertices()
		{
			return vertices;
		}
		
		public float[] getTexCoords()
		{
			return texCoords;
		}		
		
		/**
		 * whichPoint is one of the offset constants above; u goes to that index and v to the next
		 * one.
		 */
		public void setTexCoord(int whichPoint, float u, float v)
		{
			texCoords[whichPoint] = u;
			texCoords[whichPoint + 1] = v;
		}
		
		public void setParent(TextureAtlas ta)
		{
			parent = ta;
		}
		
		public TextureAtlas getParent()
		{
			return parent;
		}
	}

	private Texture 		texture;
	private int 			tid;
	private int 			rows;
	private int 			columns;
	private float 			subWidthInc;
	private float 			subHeightInc;
	private float 			halfPixelWidthInc;
	private float 			halfPixelHeightInc;
	private String 			textureKey;	
	private ArrayList<TextureAtlasObject> objects = new ArrayList<TextureAtlasObject>();
	/**
	 * Kept equal to objects.size() by addObject and clearObjects; fillBuffers and render both rely
	 * on it.
	 */
	private int				objectsSize = 0;
	private short[]			indices;
	
	// Buffers
	private FloatBuffer vertexBuffer = null;
	private FloatBuffer texCoordBuffer = null;
	private ShortBuffer indexBuffer = null;
	
	
	
	public void setTextureName(String key)
	{
		textureKey = key;
		assignTexture();
	}
	
	public void clearObjects()
	{
		objects.clear();
		objectsSize = 0;
	}
	
	/**
	 * Sizes each direct buffer for the current object count: 48 bytes of vertices, 32 of texture
	 * coordinates and 12 of indices per quad. Direct, native-order buffers are what the GL10
	 * pointer calls read from. Objects added later are not drawn until this runs again.
	 */
	public void buildBuffers()
	{
		int objectsSize = objects.size();
		
		ByteBuffer vb = ByteBuffer.allocateDirect(objectsSize * 12 * 32 / 8); // objects * floats_per_object * float bits / bits_per_byte
		vb.order(ByteOrder.nativeOrder());
		vertexBuffer = vb.asFloatBuffer();		
		
		ByteBuffer ib = ByteBuffer.allocateDirect(objectsSize * 6 * 16 / 8); // objects * num_indices_per_object * short bits / bits_per_byte
		ib.order(ByteOrder.nativeOrder());
		indexBuffer = ib.asShortBuffer();
		
		ByteBuffer tb = ByteBuffer.allocateDirect(objectsSize * 8 * 32 / 8); // objects * floats_per_object * float bits / bits_per_byte
		tb.order(ByteOrder.nativeOrder());
		texCoordBuffer = tb.asFloatBuffer();						
		
		fillBuffers();
	}
	
	private void fillBuffers()
	{
		vertexBuffer.clear();
		texCoordBuffer.clear();
		indexBuffer.clear();
		
		float[] vertices;
		float[] texCoords;
		
		int i = 0;
		int j = 0;
		// Two triangles per quad, so six indices each.
		indices = new short[objectsSize * 6];
		
		// Objects are written in list order, so object n's vertices start at float 12n and its
		// texture coordinates at float 8n.
		for(TextureAtlasObject o : objects)
		{
			// Set the buffer positions to the current position
			// of the vertex and texture buffers
			o.setVertexBufferPosition(vertexBuffer.position());
			o.setTexCoordBufferPosition(texCoordBuffer.position());
			
			// Fill the buffers
			vertices = o.getVertices();
			vertexBuffer.put(vertices);

			texCoords = o.getTexCoords();
			texCoordBuffer.put(texCoords);

			// Corners are stored bottom-left, bottom-right, top-left, top-right (as setQuad lays
			// them out), so the triangles are (0,1,2) and (1,3,2); for the second quad j is 4,
			// giving 4,5,6,5,7,6.
			indices[i + 0] = (short) j;
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 1);
			indices[i + 4] = (short) (j + 3);
			indices[i + 5] = (short) (j + 2);
			i += 6;
			j += 4; // # of points on quad ( 0 1 2 3 )
		}
		
		indexBuffer.put(indices);
		
		// Positions go back to 0 because the GL pointer calls read each buffer from its current
		// position.
		vertexBuffer.position(0);
		texCoordBuffer.position(0);
		indexBuffer.position(0);
	}
	
	/**
	 * position is a float offset from getVertexBufferPosition, so buildBuffers must have run
	 * first.
	 */
	public void setVertexBuffer(int position, float[] vertices)
	{
		vertexBuffer.position(position);
		vertexBuffer.put(vertices);
		// Rewound, since GL reads the buffer from its position.
		vertexBuffer.position(0);
	}
	
	public void setTexCoordBuffer(int position, float[] texCoords)
	{
		texCoordBuffer.position(position);
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}
	
	/**
	 * textureKey must name a Texture in the DataStore; its GL id is cached for render.
	 */
	public void assignTexture()
	{
		this.texture = (Texture) DataStore.getInstance().getObject(textureKey);
		this.tid = texture.id;
	}
	
	public Texture getTexture()
	{
		return texture;
	}
	
	/**
	 * Example: with a 4 by 4 grid on a 256-pixel-wide texture, subWidthInc is 0.25 and the inset
	 * is 1/256, about 0.0039, so column 1 spans u from about 0.2539 to 0.4961. The inset keeps
	 * sampling inside the cell so neighbouring cells don't bleed in. setTotalRowsAndColumns must
	 * have run first.
	 */
	public void addObject(TextureAtlasStaticObject o)
	{
		int r = o.getTextureRow();
		int c = o.getTextureColumn();
		
		float u = (c * subWidthInc) + halfPixelWidthInc;
		float v = (r * subHeightInc) + halfPixelHeightInc;
		float u1 = ((c + 1) * subWidthInc) - halfPixelWidthInc;
		float v1 = ((r + 1) * subHeightInc) - halfPixelHeightInc;
		
		o.setTexCoord(TextureAtlasObject.TOP_LEFT, 		u, 	v);
		o.setTexCoord(TextureAtlasObject.TOP_RIGHT, 	u1, v);
		o.setTexCoord(TextureAtlasObject.BOTTOM_LEFT, 	u, 	v1);
		o.setTexCoord(TextureAtlasObject.BOTTOM_RIGHT, 	u1, v1);
		
		objects.add(o);
		objectsSize = objects.size();
	}
	
	/**
	 * Needs the texture from setTextureName, since the inset is derived from its pixel size.
	 */
	public void setTotalRowsAndColumns(int r, int c)
	{
		rows = r;
		subHeightInc = 1.0f / r;
		columns = c;
		subWidthInc = 1.0f / c;

		float w = texture.width;
		float h = texture.height;
		
		halfPixelWidthInc = 1.0f / w;
		halfPixelHeightInc = 1.0f / h;
	}
	
	public int getTotalRows()
	{
		return rows;
	}
	
	public int getTotalColumns()
	{
		return columns;
	}
	
	/**
	 * Draws every quad in one call. It enables no client state, so vertex and texture coordinate
	 * arrays must already be on.
	 */
	public void render(GL10 gl) 
	{		
	     gl.glBindTexture(GL10.GL_TEXTURE_2D, tid);		     
	     gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);		     
	     gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);		     
	     gl.glDrawElements(GL10.GL_TRIANGLES, objectsSize * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
}
