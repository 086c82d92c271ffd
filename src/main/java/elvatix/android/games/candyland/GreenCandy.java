/*
 * A Candy that adds 3 hitpoints when picked up and moves the parent game's checkpoint to the
 * candy's position. Its texture comes from DataStore.
 */
package elvatix.android.games.candyland;

public class GreenCandy extends Candy {

	
	public GreenCandy(Game p) {
		super(0, p);
	}

	@Override
	public void onCollidePlayer(Player p) {
		super.onCollidePlayer(p);
		int hp = p.getHitpoints() + 3;
		p.setHitpoints(hp);
		Vector2 t = getTranslate();
		getParent().setCheckpointAt(t.x, t.y);
	}
	
	/**
	 * Assigns animation textures.
	 */
	public void assignTextures() {		
		DataStore data = DataStore.getInstance();
		Texture g = (Texture)data.getObject("GreenCandyTexture");
		setTexture(g);
	}

}
