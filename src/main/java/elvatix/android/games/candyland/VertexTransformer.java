/*
 * Shared 2D transform stack: each level is a 3 by 3 matrix, the calls multiply the top one in
 * place, and transformVertices applies it to x, y, z float triples. Each new call multiplies on
 * the right, so the last transform given is the first one applied to a vertex. pushMatrix and
 * popMatrix save and restore the top matrix.
 */
package elvatix.android.games.candyland;

public class VertexTransformer
{
	public static final int STACK_SIZE = 8;

	private static VertexTransformer instance = null;

	/**
	 * Each level holds 9 floats laid out so that x' = x*m0 + y*m3 + m6 and y' = x*m1 + y*m4 + m7.
	 */
	private float[][] stack;
	private int top;
	
	public static VertexTransformer getInstance()
	{
		if (instance == null)
			instance = new VertexTransformer();

		return instance;
	}

	public static void releaseInstance()
	{
		if (instance != null)
			instance.cleanup();

		instance = null;
	}

	private VertexTransformer()
	{
		stack = new float[STACK_SIZE][9]; // an entry for each level and a 3x3 matrix on each level
		top = 0;
		loadIdentity();
	}

	public void loadIdentity()
	{
		int t = top;
		stack[t][0] 	= 1; 	stack[t][1] 	= 0; 	stack[t][2] 	= 0; // Set the top matrix to the identity
		stack[t][3] 	= 0; 	stack[t][4] 	= 1; 	stack[t][5] 	= 0;
		stack[t][6] 	= 0; 	stack[t][7] 	= 0; 	stack[t][8] 	= 1;
	}

	/**
	 * Right-multiplies by a translation, so only the third column changes. Example: from identity,
	 * translate(10, 5) sets m6 to 10 and m7 to 5, so (1, 2) maps to (11, 7).
	 */
	public void translate(float dx, float dy)
	{
		int d = top;
		stack[d][6] = stack[d][0] * dx + stack[d][3] * dy + stack[d][6]; // Multiply the matrix by the translation matrix
		stack[d][7] = stack[d][1] * dx + stack[d][4] * dy + stack[d][7];
		stack[d][8] = stack[d][2] * dx + stack[d][5] * dy + stack[d][8];
	}

	/**
	 * Scales the first two columns, so input x is scaled by sx and input y by sy before earlier
	 * transforms apply.
	 */
	public void scale(float sx, float sy)
	{
		int d = top;
		stack[d][0] *= sx; 		stack[d][1] *= sx; 		stack[d][2] *= sx; // Multiply the matrix by the scale matrix
		stack[d][3] *= sy; 		stack[d][4] *= sy; 		stack[d][5] *= sy;
	}

	/**
	 * Takes radians. Positive angles turn x toward y: from identity, rotating by pi/2 maps (1, 0)
	 * to (0, 1). Old column values are copied first because each new column needs both.
	 */
	public void rotate(float radians)
	{
		int d = top;
		float cosTheta = (float) Math.cos(radians);
		float sinTheta = (float) Math.sin(radians);		
		
		float m0 = stack[d][0];
		float m1 = stack[d][1];
		float m2 = stack[d][2];
							
		float m3 = stack[d][3];
		float m4 = stack[d][4];
		float m5 = stack[d][5];
		
		stack[d][0] = (cosTheta * m0) + (sinTheta * m3); stack[d][1] = (cosTheta * m1) + (sinTheta * m4); stack[d][2] = (cosTheta * m2) + (sinTheta * m5);
		stack[d][3] = (-sinTheta * m0) + (cosTheta * m3); stack[d][4] = (-sinTheta * m1) + (cosTheta * m4); stack[d][5] = (-sinTheta * m2) + (cosTheta * m5);
	}

	/**
	 * Copies the current top into the level above, so later changes can be undone by popMatrix.
	 */
	public void pushMatrix()
	{
		int c = top;
		top++;

		// Copy the current matrix to the new level unless the stack is full
		if (top != STACK_SIZE)
		{			
			int d = top;
			stack[d][0] = stack[c][0]; stack[d][1] = stack[c][1]; stack[d][2] = stack[c][2];
			stack[d][3] = stack[c][3]; stack[d][4] = stack[c][4]; stack[d][5] = stack[c][5];
			stack[d][6] = stack[c][6]; stack[d][7] = stack[c][7]; stack[d][8] = stack[c][8];						
		}
	}

	/**
	 * Never goes below level 0.
	 */
	public void popMatrix()
	{
		if (top != 0)
		{
			top--;
		}
	}
	
	/**
	 * Only x and y are read; each z written is 0 and the bottom matrix row is not used. vertices2
	 * must be at least as long as vertices.
	 */
	public void transformVertices(float[] vertices, float[] vertices2)
	{
		int d = top;
		
		float m0 = stack[d][0];
		float m1 = stack[d][1];
		float m3 = stack[d][3];
		float m4 = stack[d][4];
		float m6 = stack[d][6];
		float m7 = stack[d][7];
		
		for(int i = 0, count = vertices.length; i < count; i += 3) 
		{
			final int ix = i;
			final int iy = ix + 1;
			final int iz = ix + 2;
			final float x = vertices[ix];
			final float y = vertices[iy];			   
		    
		    vertices2[ix] = (short) (x * m0 + y * m3 + m6);
		    vertices2[iy] = (short) (x * m1 + y * m4 + m7);
		    vertices2[iz] = 0;
		}
	}

	private void cleanup()
	{

	}
}
