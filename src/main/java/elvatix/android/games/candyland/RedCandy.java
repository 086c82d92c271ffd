/*
 * Red candy pickup drawn from the shared object sheet; when the player touches it, the base candy
 * handling runs, then its id is marked collected, the candy count rises by one and the score by
 * 100.
 */
package elvatix.android.games.candyland;

public class RedCandy extends Candy
{
	public static final int NUMBER_OF_ANIMATIONS = 0;
	public static final int RED_CANDY_SCORE_INCREMENT = 100;
	
	public RedCandy(Game game)
	{
		super(NUMBER_OF_ANIMATIONS, game);
	}

	@Override
	public void assignTextures()
	{
		setTexture(((UniformSpriteSheet)DataStore.getInstance().getObject("ObjectsSheet")).getTextureAt(4, 2));
	}

	@Override
	public void onCollidePlayer(Player p)
	{
		super.onCollidePlayer(p);
		
		Game parent = getParent();
		parent.markRedCandyCollected(getId());
		parent.setCandiesCollected(parent.getCandiesCollected()+1);
		parent.increaseScoreBy(RED_CANDY_SCORE_INCREMENT);
	}
}
