package elvatix.android.games.candyland;

import android.os.Bundle;

import javax.microedition.khronos.opengles.GL10;

/**
 * Memory-game card. The card itself draws the closed or opened frame, and an inner object sprite
 * is shown only while the card is open.
 */
public class MemoryCard extends GraphicObject 
{
    public static final int STATE_OPENED = 0;
    public static final int STATE_CLOSED = 1;
    
    private static final String OBJECT_KEY = "MCObject";
    private static final String VALUE_KEY = "MCValue";
    private static final String TEXTURE_ROW_KEY = "MCTextureRow";
    private static final String TEXTURE_COLUMN_KEY = "MCTextureColumn";
    private static final String CURRENT_STATE_KEY = "MCCurrentState";
    
    private static final float OBJECT_SCALE_X_FACTOR = 0.87f;
    private static final float OBJECT_SCALE_Y_FACTOR = 0.87f;
    
    //Row, column pair on the objects sheet for each value
    private static final int[] TEXTURE_ROWS_COLUMNS = new int[] 
    {0, 0,
     2, 0,
     6, 3,
     3, 2,
     4, 2,
     4, 3,
     2, 3,
     6, 0,
     0, 3,
     5, 1
    };
    
    /**
     * Must equal the number of pairs in TEXTURE_ROWS_COLUMNS.
     */
    public static final int TOTAL_VALUES = 10;
    
    private GraphicObject object;
    private int value;
    private int textureRow;
    private int textureColumn;
    private Texture closedTexture;
    private Texture openedTexture;
    private int currentState;
    private int listIndex;
    
    public MemoryCard()
    {
        object = new GraphicObject();
    }
    
    public void init()
    {
        // The frame textures are still null until assignTextures runs; assignTextures then
        // reapplies the texture that matches this state.
        setCurrentState(STATE_CLOSED);
    }
    
    /**
     * Assigns the object, closed and opened textures from the objects sheet.
     */
    public void assignTextures()
    {
        UniformSpriteSheet sheet = (UniformSpriteSheet)DataStore.getInstance().getObject("ObjectsSheet");
        object.setTexture(sheet.getTextureAt(textureRow, textureColumn));
    
        closedTexture = sheet.getTextureAt(8, 1);
        openedTexture = sheet.getTextureAt(8, 2);
        
        // Any state other than the two constants leaves the frame texture unchanged.
        if (currentState == STATE_CLOSED)
        {
            setTexture(closedTexture);
        }
        else if (currentState == STATE_OPENED)
        {
            setTexture(openedTexture);
        }
    }
    
    /**
     * Sets the current state.
     * @param state Will be CLOSED or OPENED.
     */
    public void setCurrentState(int state)
    {
        currentState = state;
        
        if (state == STATE_OPENED)
        {
            object.setVisible(true);
            setTexture(openedTexture);
        }
        else if (state == STATE_CLOSED)
        {
            object.setVisible(false);
            setTexture(closedTexture);
        }
    }
    
    /**
     * Returns the current state.
     * @return CLOSED or OPENED.
     */
    public int getCurrentState()
    {
        return currentState;
    }
    
    /**
     * Sets the index of this MemoryCard in its list.
     */
    public void setListIndex(int index)
    {
        listIndex = index;
    }
    
    /**
     * Returns the index of this MemoryCard in its list.
     */
    public int getListIndex()
    {
        return listIndex;
    }
    
    /**
     * Sets the value of the card.
     * @param newValue Should be a number between 0-9.  This will automatically set the texture
     *        coordinates of the object on the SpriteSheet.
     */
    public void setValue(int newValue)
    {
        value = newValue;
        // Values outside 0-9 throw ArrayIndexOutOfBoundsException. Call this before
        // assignTextures, because assignTextures reads textureRow and textureColumn.
        int valueInto2 = value * 2;
        textureRow = TEXTURE_ROWS_COLUMNS[valueInto2];
        textureColumn = TEXTURE_ROWS_COLUMNS[valueInto2+1];
    }
    
    /**
     * Returns the value of the card.
     */
    public int getValue()
    {
        return value;
    }
    
    @Override
    public void setScale(Vector2 scale)
    {
        super.setScale(scale);
        // The inner object is 87% of the frame, leaving a border. For example, a 64 frame gives
        // 55.68.
        object.setScale(scale.x * OBJECT_SCALE_X_FACTOR, scale.y * OBJECT_SCALE_Y_FACTOR);
    }
    
    @Override
    public void setScale(float x, float y)
    {
        super.setScale(x, y);//Preserve outer rectangle size
        object.setScale(x * OBJECT_SCALE_X_FACTOR, y * OBJECT_SCALE_Y_FACTOR);
    }
    
    @Override
    public void setTranslate(Vector2 translate)
    {
        super.setTranslate(translate);
        object.setTranslate(translate);//Keep object translation in sync with outer rect.
    }
    
    @Override
    public void setTranslate(float x, float y)
    {
        super.setTranslate(x, y);
        object.setTranslate(x, y);
    }
    
    @Override
    public void loadState(String idString, Bundle bundle)
    {
        super.loadState(idString, bundle);
        object.loadState(idString + OBJECT_KEY, bundle);
        // Row and column are restored directly instead of through setValue, so a saved pair is
        // trusted as-is.
        value = bundle.getInt(idString + VALUE_KEY);
        textureRow = bundle.getInt(idString + TEXTURE_ROW_KEY);
        textureColumn = bundle.getInt(idString + TEXTURE_COLUMN_KEY);
        // The state is set before assignTextures so the restored frame texture matches it.
        setCurrentState(bundle.getInt(idString + CURRENT_STATE_KEY));
        assignTextures();
    }
    
    @Override
    public void saveState(String idString, Bundle bundle)
    {
        super.saveState(idString, bundle);
        object.saveState(idString + OBJECT_KEY, bundle);
        // Every key is prefixed with idString, so several cards can share one bundle without
        // collisions.
        bundle.putInt(idString + VALUE_KEY, value);
        bundle.putInt(idString + TEXTURE_ROW_KEY, textureRow);
        bundle.putInt(idString + TEXTURE_COLUMN_KEY, textureColumn);
        bundle.putInt(idString + CURRENT_STATE_KEY, currentState);
    }
    
    @Override
    public void render(GL10 gl)
    {
        // The frame is drawn first so the object appears on top of it.
        super.render(gl);
        object.render(gl);
    }
}
