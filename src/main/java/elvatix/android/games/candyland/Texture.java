/*
 * Holds a texture's id, width and height; a new one has id UNASSIGNED and zero size.
 */
package elvatix.android.games.candyland;

public class Texture {
	public int id;
	public int width;
	public int height;
	public static final int UNASSIGNED = -1;
	
	public Texture() {
		id = UNASSIGNED;
		width = 0;
		height = 0;
	}
}
