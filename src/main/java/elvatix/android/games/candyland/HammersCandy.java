/*
 * A minigame pickup that adds 5 to the parent's score and plays the candy sound before the base
 * collision handling runs. Its collision box is the drawn box shrunk by 14 on every side.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;

public class HammersCandy extends HammersObject {
	private static int candySound = -1;
	
	public static final int SCORE_INCREMENT = 5;
	public HammersCandy(HammersMiniGame g) {
		super(g);
		Rect cr = new Rect(getRect());
		cr.inset(14, 14);
		setCollideRect(cr);
		// The sound handle is fetched from DataStore once and shared by all instances, with -1
		// meaning not yet fetched. GameView must have stored it before the first instance is
		// built.
		if( candySound == -1 ) {
			candySound = (Integer)DataStore.getInstance().getObject(GameView.SFX_CANDY_KEY);
		}
	}
	
	public void onCollidePlayer(HammersPlayer p) {
		int score = getParent().getScore();
		score += HammersCandy.SCORE_INCREMENT;
		getParent().setScore(score);
		SoundManager.getInstance().playSFX(candySound, 0, 1.0f);
		super.onCollidePlayer(p);
	}
	public void assignTextures() {
		UniformSpriteSheet sprites = (UniformSpriteSheet)DataStore.getInstance().getObject("ObjectsSheet");
		Texture gc = sprites.getTextureAt(4, 2);
		setTexture(gc);
	}
}
