/*
 * Fixed 45 by 45 quad centered at a given point that also carries its row and column on the board.
 */
package elvatix.android.games.candyland;

public class Tile extends TextureAtlasStaticObject
{
	public static final float TILE_WIDTH 		= 45f;
	public static final float TILE_HEIGHT 		= 45f;
	public static final float TILE_WIDTH_BY_2 	= TILE_WIDTH * .5f;
	public static final float TILE_HEIGHT_BY_2 	= TILE_HEIGHT * .5f;
	

	/**
	 * Board position, separate from the atlas cell set by setTextureAt.
	 */
	public final int row;
	public final int column;	
	
	public Tile(float x, float y, int r, int c)
	{
		row = r;
		column = c;		
		setQuad(x, y, TILE_WIDTH, TILE_HEIGHT);
	}
}
