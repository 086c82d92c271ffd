/*
 * A collectible sprite that removes itself from the game's candy list and plays a shared sound
 * when the player touches it. Its list index must be kept current through setCandyListIndex, and
 * its id is saved and restored with the sprite state.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;

/** Represents a piece of candy that the player can collect.
 */
public abstract class Candy extends GameSprite implements Game.PlayerCollidable {
	/**
	 * Sound id shared by every candy, fetched from the data store by the first candy constructed;
	 * -1 means it has not been fetched yet.
	 */
	private static int candySound = -1;
	
	private static final String ID_KEY = "CandyId";
	
	private int index;
	private int id;
	
	public Candy(int numAnims, Game game)
	{
		super(numAnims, game);
		
		setScale(GAME_SPRITE_SCALE_X, GAME_SPRITE_SCALE_Y);
		
		Rect rect = new Rect(getRect());
		rect.inset(15, 15);
		setCollideRect(rect);
		
		if (Candy.candySound == -1)
			Candy.candySound = (Integer) DataStore.getInstance().getObject("CandySFX");
		
		id = -1;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public int getId()
	{
		return id;
	}
	
	public void setCandyListIndex(int i)
	{
		index = i;
	}
	
	public int getCandyListIndex()
	{
		return index;
	}
	
	@Override
	public void onCollidePlayer(Player player)
	{
		getParent().removeCandy(index);
		SoundManager.getInstance().playSFX(Candy.candySound, 0, 1.0f);
	}
	
	@Override
	public void saveState(String idString, Bundle bundle)
	{
		super.saveState(idString, bundle);
		bundle.putInt(idString + ID_KEY, id);
	}
	
	@Override
	public void loadState(String idString, Bundle bundle)
	{
		super.loadState(idString, bundle);
		// A bundle without the key leaves the id at -1, the same value a new candy starts with.
		id = bundle.getInt(idString + ID_KEY, -1);
	}
}
