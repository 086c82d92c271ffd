package elvatix.android.games.candyland;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**LevelLoader class is used to load level data (tile layers and objects) from a binary stream
 * 
 * All tile layers share the same tile image, rows and columns.
 * */
public class LevelLoader {
	
	public static class ObjectData {
		public static final int INVALID_PARAMETER = -1;
		public String name;
		public float x;
		public float y;
		public float width;
		public float height;
	}
	
	public static final int MAX_LAYERS = 3;
	
	private String imageName;
	private int tileWidth;
	private int tileHeight;
	private int[][][] tileData = null;
	private int totalLayers = 0;
	private int totalRows = 0;
	private int totalColumns = 0;
	private ArrayList<ObjectData> objects = new ArrayList<ObjectData>();
	
	/**Method to get tile pixel width
	 * 
	 * @return Tile width in pixel
	 * */
	public int getTileWidth() { return this.tileWidth; }
	
	/**Return tile height in pixels
	 * 
	 * @return Tile height
	 * */
	public int getTileHeight() { return this.tileHeight; }
	
	/**Return name of tile image used in the level 
	 * 
	 * @return Name of image file
	 * */
	public String getImageName() { return this.imageName; }
	
	/**Get total number of rows in layers 
	 * 
	 * @return Total rows in a layer
	 * */
	public int getTotalRows() { return this.totalRows; }
	
	/**Get total columns in a row in a layer 
	 * 
	 * @return total number of columns in a row
	 * */
	public int getTotalColumns() { return this.totalColumns; }
	
	/**Retrieve the total number of layers in the level document
	 * 
	 * @return Total number of layers
	 * */
	public int getTotalLayers() { return this.totalLayers; }
	
	/**Return the level data */
	public int[][][] getTileData() {
		return this.tileData;
	}
		
	/**Get list of level object containers */
	public ArrayList<ObjectData> getObjectDataList() { return this.objects; }
	
	/**Load the level document into data structures for use by other objects
	 * The object list is cleared before the objects are loaded
	 * 
	 * @param dis [DataInputStream] Input stream to the level data
	 * */
	public void loadData(DataInputStream dis) {
		// Format: an int length and that many two-byte chars for the image name; ints for tile
		// width, tile height, rows, columns and layer count; layers × rows × columns tile ints;
		// then an object count, each with a name and four floats.
		StringBuilder sb = new StringBuilder();
		try {
			int imageNameLength = dis.readInt();
			for(int i = 0; i < imageNameLength; i++) {
				char c = dis.readChar();
				sb.append(c);
			}
			imageName = sb.toString();
			// The builder is reused, and it holds exactly this many chars, so this empties it.
			sb.delete(0,  imageNameLength);
			
			tileWidth = dis.readInt();
			tileHeight = dis.readInt();
			totalRows = dis.readInt();
			totalColumns = dis.readInt();
			totalLayers = dis.readInt();
			
			// Allocated only on the first load, with that load's rows and columns. Call clearData
			// before loading a level of a different size.
			if(tileData == null)
				tileData = new int[MAX_LAYERS][totalRows][totalColumns];
			
			//assume valid layer (size)
			for(int i = 0; i < totalLayers; i++) {
				for(int j = 0; j < totalRows; j++) {
					for(int k = 0; k < totalColumns; k++)
						tileData[i][j][k] = dis.readInt();
				}
			}
			
			int objectsSize = dis.readInt();
			objects.clear();
			
			for(int i = 0; i < objectsSize; i++) {
				ObjectData od = new ObjectData();
				int nameLength = dis.readInt();
				
				for(int j = 0; j < nameLength; j++)
					sb.append(dis.readChar());

				od.name = sb.toString();
				sb.delete(0, nameLength);
				
				od.x = dis.readFloat();
				od.y = dis.readFloat();
				od.width = dis.readFloat();
				od.height = dis.readFloat();
				
				objects.add(od);
			}
			
			dis.close();
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}  
	}
	
	/**Clear the data in the level */
	public void clearData() {
		objects.clear();
		tileData = null;
		totalRows = 0;
		totalColumns = 0;
		totalLayers = 0;
		tileWidth = 0;
		tileHeight = 0;
	}
}
