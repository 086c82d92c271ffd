/*
 * The shared base of enemies. It keeps a stomp rect aligned with the sprite as it moves, and on
 * each player contact decides whether the player stomped the enemy or was hurt. A stomp knocks the
 * player back, adds the score increment and removes the enemy by its list index. Any other
 * contact, unless the player is already flashing, knocks the player back, costs a hitpoint and
 * makes the player flash for 3 seconds. The stomp rect is saved and restored along with the sprite
 * state.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

/** An enemy is a type of FallingSprite that can hit the player, cause him to be knocked back and
 *  flash, or can be collided with by the player causing the enemy to get removed and the
 *  score to be incremented.
 */

public abstract class Enemy extends FallingSprite implements Game.PlayerCollidable {
	public static final String STOMP_RECT_LEFT_KEY = "ENsrectLeft";
	public static final String STOMP_RECT_TOP_KEY = "ENsrectTop";
	public static final String STOMP_RECT_RIGHT_KEY = "ENsrectRight";
	public static final String STOMP_RECT_BOTTOM_KEY = "ENsrectBottom";
	
	private int enemyListIndex;
	private Rect stompRect;
	
	private Vector2 temp = new Vector2();
	private Vector2 stompRectOffset = new Vector2();
	private int scoreIncrement = 0;
	
	public Enemy(int numAnims, Game game)
	{
		super(numAnims, game);
	}
	
	public void setScoreIncrement(int i)
	{
		scoreIncrement = i;
	}
	
	/**
	 * The offset from the sprite position to the rect's top-left corner is taken now, so the rect
	 * must be built from the sprite's current rect; every later move re-places the rect by this
	 * same offset.
	 */
	public void setStompRect(Rect rect)
	{
		if (rect != null) {
			stompRect = rect;
			Vector2 pos = getTranslate();
			stompRectOffset.x = pos.x-rect.left;
			stompRectOffset.y = pos.y-rect.top;
		}
	}
	
	private void updateStompRect()
	{
		if (stompRect != null) {
			Vector2 pos = getTranslate();
			stompRect.offsetTo((int) (pos.x-stompRectOffset.x), (int) (pos.y-stompRectOffset.y));
		}
	}
	
	public Rect getStompRect()
	{
		return stompRect;
	}
	
	@Override
	public void setTranslate(Vector2 translate)
	{
		super.setTranslate(translate);
		updateStompRect();
	}
	
	@Override
	public void setTranslate(float x, float y)
	{
		super.setTranslate(x, y);
		updateStompRect();
	}
	
	public void setEnemyListIndex(int i)
	{
		enemyListIndex = i;
	}
	
	public int getEnemyListIndex()
	{
		return enemyListIndex;
	}
	
	private void knockBackPlayer(Player player)
	{
		// The vector between the two positions is negated, made unit length and scaled by the
		// knock-back speed before becoming the player's velocity, so the push strength does not
		// depend on distance.
		Vector2.subtract(getTranslate(), player.getTranslate(), temp);
		temp.negate();
		temp.normalize();
		Vector2.scalarProduct(temp, Player.KNOCK_BACK_SPEED, temp);
		player.setVelocity(temp);
	}
	
	@Override
	public void onCollidePlayer(Player player)
	{
		// can't be damaged if flashing
		boolean isFlashing = player.isFlashing();
		
		// calculate whether this enemy should be removed.
		if (stompRect != null) { // no stomp rect, no point to this.
			Rect srect = player.getStompRect();
			int playerHalfWidth = srect.width()/2;
			int playerHalfHeight = srect.height()/2;
			int px = srect.centerX();
			int py = srect.centerY();
			
			int enemyHalfWidth = stompRect.width()/2;
			int enemyHalfHeight = stompRect.height()/2;
			int ex = stompRect.centerX();
			int ey = stompRect.centerY();
			
			// Box overlap test on centers and half sizes. A player rect 20 wide centered at x=100
			// and an enemy rect 30 wide centered at x=120 overlap, since 20 <= 10+15. The return
			// skips the damage path.
			if (Math.abs(px-ex) <= playerHalfWidth+enemyHalfWidth && Math.abs(py-ey) <= playerHalfHeight+enemyHalfHeight) {
				knockBackPlayer(player);			
				getParent().increaseScoreBy(scoreIncrement);
				getParent().removeEnemy(enemyListIndex);
				return;
			}
		}
		
		// hit by the enemy.
		if (!isFlashing) {
			knockBackPlayer(player);
			
			//player loses a hitpoint
			int hp = player.getHitpoints()-1;
			player.setHitpoints(hp);
			
			Log.d("Enemy", "Player Flashing");
			player.setCurrentState(Player.STATE_TAKING_HIT);
			player.flashForTime(3.0);
		}
	}
	
	@Override
	public void onFall()
	{
		// fell through a hole, remove this enemy
		getParent().removeEnemy(enemyListIndex);
	}
	
	@Override
	public void saveState(String idString, Bundle bundle)
	{
		super.saveState(idString, bundle);
		
		if (stompRect != null) {
			bundle.putInt(idString + STOMP_RECT_BOTTOM_KEY, stompRect.bottom);
			bundle.putInt(idString + STOMP_RECT_LEFT_KEY, stompRect.left);
			bundle.putInt(idString + STOMP_RECT_RIGHT_KEY, stompRect.right);
			bundle.putInt(idString + STOMP_RECT_TOP_KEY, stompRect.top);
		}
	}
	
	@Override
	public void loadState(String idString, Bundle bundle)
	{
		super.loadState(idString, bundle);
		
		// Runs after super.loadState, so the saved corners are the final value; an enemy without a
		// stomp rect reads nothing here.
		if (stompRect != null) {
			stompRect.set(
				bundle.getInt(idString + STOMP_RECT_LEFT_KEY), 
				bundle.getInt(idString + STOMP_RECT_TOP_KEY),
				bundle.getInt(idString + STOMP_RECT_RIGHT_KEY),
				bundle.getInt(idString + STOMP_RECT_BOTTOM_KEY)
			);
		}
	}
}
