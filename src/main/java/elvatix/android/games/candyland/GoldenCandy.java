/*
 * A Candy with no animations that shows one sprite from the objects sheet. Touching it runs the
 * normal candy pickup and then marks the parent game's level complete.
 */
package elvatix.android.games.candyland;

public class GoldenCandy extends Candy {
	
	
	/** The number of animations */
	public static final int NUMBER_OF_ANIMATIONS = 0;
	
	/**
	 * Constructor.
	 * 
	 */
	public GoldenCandy(Game p) {
		super(NUMBER_OF_ANIMATIONS, p);
	}
	
	/**
	 * Assigns animation textures.
	 */
	public void assignTextures() {		
		
		UniformSpriteSheet sprites = (UniformSpriteSheet)
				DataStore.getInstance().getObject("ObjectsSheet");
		setTexture(sprites.getTextureAt(4, 3));
	}
	
	public void onCollidePlayer(Player p){
		super.onCollidePlayer(p);
		getParent().setLevelComplete(true);
	}
	
}
