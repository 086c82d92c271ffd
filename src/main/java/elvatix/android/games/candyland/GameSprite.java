/*
 * Base for moving objects in a level: each update adds velocity times elapsed time to the
 * position, and every setTranslate moves a collision Rect along at a fixed offset. onCollideTile
 * snaps the sprite against a tile edge, setDirection mirrors the sprite by flipping the sign of
 * the x scale, and saveState/loadState store the fields in a Bundle under keys prefixed by an id
 * string. setCollideRect must be called before setTranslate, update, onCollideTile, saveState or
 * loadState, because each of these uses the rect, which starts out null.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

public abstract class GameSprite extends AnimatedObject
{
    /**
     * The values are signs, and setDirection matches the sign of the x scale to them.
     */
    public static final int DIRECTION_LEFT   = -1;
    public static final int DIRECTION_RIGHT  = 1;

    /**
     * Indices into walkables and the walkableDirection codes that onCollideTile accepts.
     */
    public static final int WALKABLE_LEFT   = 0;
    public static final int WALKABLE_RIGHT  = 1;
    public static final int WALKABLE_TOP    = 2;
    public static final int WALKABLE_DOWN   = 3;

    public static final float ANIMATION_INTERVAL = 0.15f;

    public static final int GAME_SPRITE_SCALE_X = 38;
    public static final int GAME_SPRITE_SCALE_Y = 38;

    /**
     * Each key is appended to an id string, so several sprites can share one Bundle without
     * clashing.
     */
    public static final String VELOCITY_X_KEY = "GSVelX";
    public static final String VELOCITY_Y_KEY = "GSVelY";
    public static final String IN_AIR_KEY = "GSInAir";
    public static final String WALKABLES_KEY = "GSWalkables";
    public static final String COLLIDE_RECT_LEFT_KEY = "GSCrectLeft";
    public static final String COLLIDE_RECT_RIGHT_KEY = "GSCrectRight";
    public static final String COLLIDE_RECT_TOP_KEY = "GSCrectTop";
    public static final String COLLIDE_RECT_BOTTOM_KEY = "GSCrectBottom";
    public static final String DIRECTION_KEY = "GSDirectionKey";

    private Vector2 velocity = new Vector2();
    private boolean inAir = false;
    private boolean walkables[];
    private Rect collideRect;
    /**
     * The sprite position minus the rect's top-left corner, fixed when setCollideRect is called.
     */
    private Vector2 collideRectOffset;
    private Game parent;
    /**
     * Scratch vector reused by every update, so no Vector2 is allocated per frame.
     */
    private Vector2 temp;
    private int direction;

    public GameSprite(int animationSets, Game p) {
        super(animationSets);
        walkables = new boolean[4];
        for(int i=0; i < 4; i++) walkables[i] = true;
        collideRect = null;
        collideRectOffset = new Vector2();
        parent = p;
        temp = new Vector2();
        setScale(GAME_SPRITE_SCALE_X, GAME_SPRITE_SCALE_Y);
    }

    public Game getParent(){ return parent; }
    public Rect getCollideRect(){ return collideRect; }

    /**
     * Example: a sprite at (100, 50) given a rect with left 81 and top 31 gets offset (19, 19);
     * moving to (200, 50) then puts the rect's left at 181.
     */
    public void setCollideRect(Rect r){
        Vector2 location = getTranslate();
        collideRect = r;
        collideRectOffset.x = location.x - r.left;
        collideRectOffset.y = location.y - r.top;
    }

    public static void dumpRect(Rect r)
    {
        Log.d("GameSprite", "Left: " + Integer.toString(r.left));
        Log.d("GameSprite", "Top: " + Integer.toString(r.top));
        Log.d("GameSprite", "Right: " + Integer.toString(r.right));
        Log.d("GameSprite", "Bottom: " + Integer.toString(r.bottom));
    }

    public boolean getInAir(){ return inAir; }
    public void setInAir(boolean ia) { inAir = ia; }
    public void setWalkable(int index, boolean t) { walkables[index] = t; }
    public boolean getWalkable(int index){ return walkables[index]; }

    public void setTranslate(Vector2 tr)
    {
        super.setTranslate(tr);
        updateRectWithOffset(collideRect, getTranslate(), collideRectOffset);
    }

    public void setTranslate(float x, float y)
    {
        super.setTranslate(x, y);
        updateRectWithOffset(collideRect, getTranslate(),collideRectOffset);
    }

    public static void updateRectWithOffset(Rect r, Vector2 location, Vector2 offset)
    {
        // offsetTo keeps width and height; the int casts truncate toward zero.
        r.offsetTo((int)(location.x - offset.x), (int)(location.y - offset.y));
    }

    /**
     * Flips the x scale only when its sign is wrong, so repeated calls with the same direction do
     * not mirror back. Other values of d are stored but leave the scale unchanged.
     */
    public void setDirection(int d) {

        Vector2 scale = getScale();
        direction = d;
        if(d == DIRECTION_LEFT){
            if(scale.x > 0) setScale(-scale.x, scale.y);
        } else if (d == DIRECTION_RIGHT){
            if(scale.x < 0) setScale(-scale.x, scale.y);
        }
    }

    public int getDirection() { return direction; }
    /**
     * Stores the caller's vector itself, so later changes to that vector change this sprite's
     * velocity.
     */
    public void setVelocity(Vector2 vel) { velocity = vel; }
    public void setVelocity(float x, float y) { velocity.x = x; velocity.y = y; }
    public Vector2 getVelocity() { return velocity; }

    public void update(double seconds)
    {
        super.update(seconds);

        Vector2 location = getTranslate();

        // temp = location + velocity × seconds; velocity (100, 0) over 0.02 s moves 2 units.
        // setTranslate then moves the collision rect too.
        Vector2.scalarProduct(velocity, (float)seconds, temp);
        Vector2.add(location, temp, temp);
        setTranslate(temp);
    }

    /**
     * Places the position half the rect's size past the tile edge on the side named by
     * walkableDirection, using integer halves (height 37 gives 18). If the rect is centred on the
     * position, its edge then lies on the tile edge; other direction values do nothing.
     */
    public void onCollideTile(int row, int column, int walkableDirection)
    {

        Vector2 location = getTranslate();
        Rect r = getCollideRect();

        if(walkableDirection == WALKABLE_TOP)
            setTranslate(location.x, (row + 1) * Tile.TILE_HEIGHT + r.height() / 2);
        else if(walkableDirection == WALKABLE_DOWN)
            setTranslate(location.x, row * Tile.TILE_HEIGHT - r.height() / 2);
        else if(walkableDirection == WALKABLE_LEFT)
            setTranslate((column + 1) * Tile.TILE_WIDTH + r.width() / 2, location.y);
        else if (walkableDirection == WALKABLE_RIGHT)
            setTranslate(column * Tile.TILE_WIDTH - r.width() / 2, location.y);
    }

    public void loadState(String idString, Bundle bundle)
    {
        super.loadState(idString, bundle);

        inAir = bundle.getBoolean(idString + GameSprite.IN_AIR_KEY);
        // Replaces the walkables array with the one read from the bundle.
        walkables = bundle.getBooleanArray(idString + GameSprite.WALKABLES_KEY);
        velocity.x = bundle.getFloat(idString + GameSprite.VELOCITY_X_KEY);
        velocity.y = bundle.getFloat(idString + GameSprite.VELOCITY_Y_KEY);
        // Goes through setDirection so the mirrored scale is restored along with the stored
        // direction.
        setDirection(bundle.getInt(idString + GameSprite.DIRECTION_KEY));
        // The rect is restored last, from its four saved sides.
        collideRect.set(bundle.getInt(idString + GameSprite.COLLIDE_RECT_LEFT_KEY),
                bundle.getInt(idString + GameSprite.COLLIDE_RECT_TOP_KEY),
                bundle.getInt(idString + GameSprite.COLLIDE_RECT_RIGHT_KEY),
                bundle.getInt(idString + GameSprite.COLLIDE_RECT_BOTTOM_KEY));
    }

    public void saveState(String idString, Bundle bundle)
    {
        super.saveState(idString, bundle);

        bundle.putBoolean(idString + GameSprite.IN_AIR_KEY, inAir);
        bundle.putBooleanArray(idString + GameSprite.WALKABLES_KEY, walkables);
        bundle.putFloat(idString + GameSprite.VELOCITY_X_KEY, velocity.x);
        bundle.putFloat(idString + GameSprite.VELOCITY_Y_KEY, velocity.y);
        bundle.putInt(idString + GameSprite.DIRECTION_KEY, direction);
        bundle.putInt(idString + GameSprite.COLLIDE_RECT_TOP_KEY, collideRect.top);
        bundle.putInt(idString + GameSprite.COLLIDE_RECT_BOTTOM_KEY, collideRect.bottom);
        bundle.putInt(idString + GameSprite.COLLIDE_RECT_RIGHT_KEY, collideRect.right);
        bundle.putInt(idString + GameSprite.COLLIDE_RECT_LEFT_KEY, collideRect.left);
    }

    public abstract void assignTextures();
}
