/*
 * A minigame hazard that spins as it moves. Touching the player costs one hitpoint, puffs smoke at
 * its position, puts the player into the taking-hit state and plays the hurt sound. Reaching the
 * ground instead adds 1 to the score.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;

public class HammersEnemy extends HammersObject {

    public static final float ROTATE_SPEED = 125.0f;
    public static final int SCORE_INCREMENT = 1;
    private static int ahhSound = -1;

    public HammersEnemy(HammersMiniGame g) {
        super(g);
        Rect cr = new Rect(getRect());
        setCollideRect(cr);
        // Cached once in a static field shared by all instances, like the candy sound.
        if( ahhSound == -1 ) {
            ahhSound = (Integer)DataStore.getInstance().getObject(GameView.SFX_HURT_KEY);
        }
    }

    public void onCollidePlayer(HammersPlayer p) {

        // Nothing here stops hitpoints from going below zero.
        int hp = p.getHitpoints();
        hp--;
        p.setHitpoints(hp);
        Vector2 t = getTranslate();
        getParent().emitSmokePoofs(t.x, t.y);
        p.setCurrentState(HammersPlayer.STATE_TAKING_HIT);
        SoundManager.getInstance().playSFX(ahhSound, 0, 1.0f);
        super.onCollidePlayer(p);
    }

    public void onCollideGround() {
        HammersMiniGame p = getParent();
        p.setScore(p.getScore() + SCORE_INCREMENT);
        super.onCollideGround();
    }
    public void assignTextures() {
        UniformSpriteSheet sprites = (UniformSpriteSheet)DataStore.getInstance().getObject("ObjectsSheet");
        Texture treat = sprites.getTextureAt(0, 3);
        setTexture(treat);
    }

    public void update(double seconds) {
        // The base update runs before the spin is advanced.
        super.update(seconds);
        float r = getRotate();
        // Advances ROTATE_SPEED degrees per second and wraps. Example: 350 + 12.5 gives 2.5.
        r = (float)((r + ROTATE_SPEED * seconds) % 360.0);
        setRotate(r);
    }
}
