/*
 * Sets up the game's drawing surface and its shared services, then starts the game loop. The
 * constructor initializes the resource and sound singletons and installs a GameRenderer. It loads
 * the music tracks and the sound effects, storing each effect's returned handle in DataStore under
 * the SFX_*_KEY strings, where game objects later look them up. Touch and key events go to
 * InputManager while holding the SceneManager singleton's lock. Pause and resume set the
 * GameThread's pause flag, and stopGameLoop clears its running flag and waits for it to end.
 */
package elvatix.android.games.candyland;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameView extends GLSurfaceView {

    public static final String SFX_POP_KEY = "PopSFX";
    public static final String SFX_JUMP_KEY = "JumpSFX";
    public static final String SFX_HURT_KEY = "HurtSFX";
    public static final String SFX_CANDY_KEY = "CandySFX";
    public static final String SFX_SHOOT_KEY = "ShootSFX";

    /**
     * These values follow the order in which the constructor loads the two music tracks: gameplay
     * first, then candyland_main.
     */
    public static final int BGM_GAMEPLAY = 0;
    public static final int BGM_MINIGAME = 1;



    private GameThread gameThread;

    public GameView(Context context) {
        super(context);
        // The view has not been laid out yet at this point, so the width and height logged here
        // are normally 0.
        Log.d("GameView", "Creating game view: " + Integer.toString(getWidth()) + " "
                + Integer.toString(getHeight()));
        setFocusable(true);
        // Both singletons are initialized before any loading below, since the loads go through
        // them.
        ResourceManager.getInstance().initialize(getResources(), context.getApplicationContext());
        SoundManager.getInstance().initialize(context.getApplicationContext());
        // For a GLSurfaceView, setRenderer starts its separate GL rendering thread.
        setRenderer(new GameRenderer());

        SoundManager soundManager = SoundManager.getInstance();
        // The effect pool is created before any loadSFX call or GameButton sound loading.
        soundManager.createSFXPool();
        GameButton.loadSound();
        
        DataStore data = DataStore.getInstance();
        soundManager.loadBGM(R.raw.gameplay);
        soundManager.loadBGM(R.raw.candyland_main);
        // The handle loadSFX returns is stored under the key, and objects such as HammersCandy
        // cast it back to Integer.
        data.addObject(SFX_POP_KEY, soundManager.loadSFX(R.raw.pop));
        data.addObject(SFX_JUMP_KEY, soundManager.loadSFX(R.raw.jump));
        data.addObject(SFX_HURT_KEY, soundManager.loadSFX(R.raw.hurt));
        data.addObject(SFX_CANDY_KEY, soundManager.loadSFX(R.raw.candy));
        data.addObject(SFX_SHOOT_KEY, soundManager.loadSFX(R.raw.shoot));

        // The thread is created and started during construction, so the loop runs as soon as the
        // view exists.
        gameThread = new GameThread();
        startGameLoop();
        Log.d("GameView", "View Created");
    }


    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every touch event is consumed. Holding the SceneManager monitor means input handling
        // never overlaps other code that locks the same object.
        synchronized(SceneManager.getInstance()) {
            InputManager.getInstance().onTouchEvent(e);
            return true;
        }

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        Log.d("KeyHandler", "Key Down");
        synchronized(SceneManager.getInstance()) {
            // If InputManager does not handle the key, it falls through to the default view
            // handling.
            return InputManager.getInstance().onKeyDown(keycode, event) || super.onKeyDown(keycode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent event) {
        synchronized(SceneManager.getInstance()) {
            Log.d("KeyHandler", "Key Up");
            return InputManager.getInstance().onKeyUp(keycode, event) || super.onKeyUp(keycode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The GL surface is paused before the game thread is flagged as paused, and then
        // SceneManager is told.
        pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    private void pause() {
        if( gameThread != null ) {
            gameThread.setPause(true);
            
        }
        // This runs even if the thread has already been cleared by stopGameLoop.
        SceneManager.getInstance().onPause();
    }

    private void resume() {
        if( gameThread != null )
            gameThread.setPause(false);
            
    }

    /**
     * The loop is started only when it is not already running. Any exception, such as from
     * starting a thread that was already started, is printed and not thrown.
     */
    public void startGameLoop() {

        try {
            if( !gameThread.isRunning() ) {
                gameThread.setRunning(true);
                gameThread.start();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the running flag, then blocks until the thread ends, retrying the join if it throws.
     * Clearing the field afterwards makes pause and resume skip the thread.
     */
    public void stopGameLoop() {


        boolean retry = true;

        gameThread.setRunning(false);

        while(retry) {
            try {
                gameThread.join();
                gameThread = null;
                retry = false;
            }catch(Exception e) {}
        }
    }
}
