/*
 * Cuts one bitmap into a grid of equal cells and turns each into its own texture, stored row by
 * row.
 */
package elvatix.android.games.candyland;

import android.graphics.Bitmap;

public class UniformSpriteSheet 
{	
	private Texture[] sprites;
	private int rows = 0;
	private int columns = 0;
	
	
	public UniformSpriteSheet()
	{
	}
		
	public void construct(Bitmap b, int rows, int columns, int textureCount)
	{
		this.rows = rows;
		this.columns = columns;
		// Integer division drops leftover pixels: a 100-pixel-wide bitmap in 3 columns gives
		// 33-pixel cells and ignores the last pixel column.
		int width = b.getWidth() / columns;
		int height = b.getHeight() / rows;
		
		// Only textureCount cells are cut, taken left to right, then top to bottom.
		sprites = new Texture[textureCount];
		int k = 0;		
		
		ResourceManager r = ResourceManager.getInstance();
		
		for(int i = 0; i < rows; i++)
		{
			for(int j = 0; j < columns; j++)
			{	
				// Break if we have generated all the textures we want to...
				if(k == textureCount)
					return;
				
				Bitmap bitmap = Bitmap.createBitmap(b, j * width, i * height, width, height);
				sprites[k] = r.getTextureFromBitmap(bitmap);
				k++;
			}
		}		
	}
	
	public void construct(Bitmap b, int rows, int columns)
	{
		construct(b, rows, columns, rows * columns);
	}
	
	public int getRows()
	{
		return rows;
	}
	
	public int getColumns()
	{
		return columns;
	}
	
	/**
	 * Row-major index: with 4 columns, row 1, column 2 is sprite 6.
	 */
	public Texture getTextureAt(int row, int column)
	{
		return sprites[(this.columns * row) + column]; 
	}
}
