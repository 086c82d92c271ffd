/*
 * Runs one level of play: it owns a Game that receives this scene, feeds it frame time and control
 * input, and draws the HUD (hearts, score, candy count, sound toggle), the on-screen controls and
 * one shared overlay window with its menu buttons. The constructor only builds objects; init
 * positions them, assigns textures, registers this scene as the touch handler and then calls
 * game.init. Touches go to the window buttons while the overlay is visible, and otherwise to the
 * game and the three control buttons. The public setters and show/hide methods are how the HUD and
 * overlay are changed from outside.
 */
package elvatix.android.games.candyland;

import android.os.Bundle;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class GameScene implements Scene, InputManager.TouchHandler {
    /**
     * These three values are both indices into buttons and the input codes passed to game.setInput
     * and game.resetInput.
     */
    public static final int LEFT_BUTTON = 0;
    public static final int RIGHT_BUTTON = 1;
    public static final int JUMP_BUTTON = 2;

    /**
     * Seconds of update time that a level waits before update calls game.start on it.
     */
    private static final double START_GAME_AFTER = 1.0;

    private Game game;
    private GameButton[] buttons;
    private NumberSprite scoreSprite;
    private NumberSprite candiesCollectedSprite;
    private GraphicObject candyIcon;
    private GraphicObject[] healthBar;
    /**
     * One overlay shared by the paused, level-complete and game-over screens; the show methods
     * swap its texture.
     */
    private GraphicObject window;
    private GameButton restartButton;
    private GameButton continueButton;
    private GameButton quitButton;
    private GameButton nextLevelButton;
    private GameButton checkpointButton;
    private ToggleGameButton soundToggle;

    private Texture levelCompleteWindow;
    private Texture gameOverWindow;
    private Texture pausedWindow;

    /**
     * Seconds accumulated by update since init while the game has not started.
     */
    private double startTimer;

    public GameScene()
    {
        super();
        game = new Game(this);
        buttons = new GameButton[3];
        buttons[LEFT_BUTTON] = new GameButton();
        buttons[RIGHT_BUTTON] = new GameButton();
        buttons[JUMP_BUTTON] = new GameButton();
        scoreSprite = new NumberSprite();
        candiesCollectedSprite = new NumberSprite();
        candyIcon = new GraphicObject();
        // One heart per hit point up to the cap; setHealthBarLevel relies on this count.
        healthBar = new GraphicObject[Player.HIT_POINTS_CAP];
        for(int i = 0; i < Player.HIT_POINTS_CAP; i++) {
            healthBar[i] = new GraphicObject();
        }
        window = new GraphicObject();
        restartButton = new GameButton();
        continueButton = new GameButton();
        quitButton = new GameButton();
        nextLevelButton = new GameButton();
        checkpointButton = new GameButton();
        soundToggle = new ToggleGameButton();
    }

    public void setScoreSprite(int s) { scoreSprite.setNumber(s);  }
    /**
     * The denominator is fixed text, so 3 becomes "3/10"; init starts the sprite at "0/10" in the
     * same form.
     */
    public void setCandiesCollectedSprite(int s){ candiesCollectedSprite.setNumberString(s + "/10"); }

    /**
     * The first level hearts become visible and the rest are hidden, so level 2 shows hearts 0 and
     * 1; level must lie in 0..HIT_POINTS_CAP for both loops to stay inside the array.
     */
    public void setHealthBarLevel(int level)
    {
        for(int i = 0; i < level; i++) healthBar[i].setVisible(true);
        for(int i = level; i < Player.HIT_POINTS_CAP; i++) healthBar[i].setVisible(false);
    }

    /**
     * Looks up each sprite sheet in DataStore by name and picks cells by two indices; init calls
     * it and onResume calls it again, so every texture is fetched anew after a resume.
     */
    private void assignTextures()
    {
        UniformSpriteSheet sheet = (UniformSpriteSheet)DataStore.getInstance().getObject("ButtonSheet");
        buttons[LEFT_BUTTON].setTextureUp(sheet.getTextureAt(0, 0));
        buttons[LEFT_BUTTON].setTextureDown(sheet.getTextureAt(0, 1));
        buttons[RIGHT_BUTTON].setTextureUp(sheet.getTextureAt(1, 0));
        buttons[RIGHT_BUTTON].setTextureDown(sheet.getTextureAt(1, 1));
        buttons[JUMP_BUTTON].setTextureUp(sheet.getTextureAt(2, 0));
        buttons[JUMP_BUTTON].setTextureDown(sheet.getTextureAt(2, 1));

        sheet = (UniformSpriteSheet)DataStore.getInstance().getObject("ObjectsSheet");

        candyIcon.setTexture(sheet.getTextureAt(4, 2));

        Texture healthBarTexture = (Texture)DataStore.getInstance().getObject("HeartTexture");
        for(int i = 0; i < Player.HIT_POINTS_CAP; i++) healthBar[i].setTexture(healthBarTexture);

        soundToggle.setTextureUp(sheet.getTextureAt(8, 3));
        soundToggle.setTextureDown(sheet.getTextureAt(9, 0));
        // The toggle's state is set from the BGM flag each time textures are assigned, so its look
        // matches the current sound setting.
        if(SoundManager.getInstance().getBGMEnabled()) soundToggle.setUp();
        else soundToggle.setDown();

        sheet = (UniformSpriteSheet)DataStore.getInstance().getObject("WindowSheet");
        levelCompleteWindow = sheet.getTextureAt(0, 3);
        pausedWindow = sheet.getTextureAt(0, 4);
        gameOverWindow = sheet.getTextureAt(0, 2);


        sheet = (UniformSpriteSheet)DataStore.getInstance().getObject("MenuButtonSheet");
        quitButton.setTextureUp(sheet.getTextureAt(4, 0));
        quitButton.setTextureDown(sheet.getTextureAt(4, 1));

        restartButton.setTextureUp(sheet.getTextureAt(3, 0));
        restartButton.setTextureDown(sheet.getTextureAt(3, 1));

        continueButton.setTextureUp(sheet.getTextureAt(2, 0));
        continueButton.setTextureDown(sheet.getTextureAt(2, 1));

        // Next level reuses the continue cells and the checkpoint button reuses the restart cells.
        nextLevelButton.setTextureUp(sheet.getTextureAt(2, 0));
        nextLevelButton.setTextureDown(sheet.getTextureAt(2, 1));

        checkpointButton.setTextureUp(sheet.getTextureAt(3, 0));
        checkpointButton.setTextureDown(sheet.getTextureAt(3, 1));
    }

    @Override
    public void init() {
        // Reset so every init waits the full START_GAME_AFTER again.
        startTimer = 0.0;
        SoundManager soundManager = SoundManager.getInstance();
        soundManager.setCurrentMediaPlayer(GameView.BGM_GAMEPLAY);
        soundManager.setBGMLoop(true);
        soundManager.playBGM();

        SceneManager sceneManager = SceneManager.getInstance();
        sceneManager.hideAd();

        // The overlay and its buttons use fixed coordinates under the scene projection mode. Only the
        // control buttons are placed from the real screen size.
        window.setTranslate(240, 160);
        window.setScale(320, 250);
        window.setVisible(false);

        soundToggle.setTranslate(450, 30);
        soundToggle.setScale(40, 40);
        // Releasing the toggle flips both BGM and SFX together, so the two settings stay linked.
        soundToggle.setHandler(new GameButton.ButtonHandler() {
            @Override
            public void onButtonUp() {
                SoundManager.getInstance().toggleBGMEnabled();
                SoundManager.getInstance().toggleSFXEnabled();
            }

            @Override
            public void onButtonDown() {

            }
        });

        for(int i = 0; i < Player.HIT_POINTS_CAP; i++)
        {
            healthBar[i].setScale(20, 20);
            // Hearts sit 21 units apart starting at x = 11 (11, 32, 53, ...), each 20 wide,
            // leaving a 1-unit gap.
            healthBar[i].setTranslate(i * 21 + 11, 20);

        }

        candyIcon.setScale(30, 30);
        candyIcon.setTranslate(340, 20);

        scoreSprite.setNumber(0);
        scoreSprite.setDigitScale(13, 17);
        scoreSprite.setFirstDigitLocation(210, 20);

        candiesCollectedSprite.setNumberString("0/10");
        candiesCollectedSprite.setDigitScale(13, 17);
        candiesCollectedSprite.setFirstDigitLocation(365, 20);


        // Only the control buttons use the real screen size, so they keep a fixed distance from
        // the bottom and right edges on any screen.
        float screenHeight = sceneManager.getScreenHeight();
        float screenWidth = sceneManager.getScreenWidth();

        buttons[LEFT_BUTTON].setTranslate(55,
                screenHeight - 100);
        buttons[LEFT_BUTTON].setScale(90, 90);
        buttons[LEFT_BUTTON].disableClickSound();
        // Press sets the input and release clears it, so the game treats the button as held
        // between the two events.
        buttons[LEFT_BUTTON].setHandler(new GameButton.ButtonHandler() {
            @Override
            public void onButtonUp() {
                game.resetInput(GameScene.LEFT_BUTTON);
            }

            @Override
            public void onButtonDown() {
                game.setInput(GameScene.LEFT_BUTTON);
            }
        });

        buttons[RIGHT_BUTTON].setTranslate(145,
                screenHeight - 55);
        buttons[RIGHT_BUTTON].setScale(90, 90);
        buttons[RIGHT_BUTTON].disableClickSound();
        buttons[RIGHT_BUTTON].setHandler(new GameButton.ButtonHandler() {
            @Override
            public void onButtonUp() {
                game.resetInput(GameScene.RIGHT_BUTTON);
            }

            @Override
            public void onButtonDown() {
                game.setInput(GameScene.RIGHT_BUTTON);
            }
        });

        // The jump button is larger than the other two and sits 65 units in from the bottom-right
        // corner.
        buttons[JUMP_BUTTON].setTranslate(screenWidth - 65,
                screenHeight - 65);
        buttons[JUMP_BUTTON].setScale(120,
                120);
        buttons[JUMP_BUTTON].disableClickSound();
        buttons[JUMP_BUTTON].setHandler(new GameButton.ButtonHandler(){
            @Override
            public void onButtonUp() {
                game.resetInput(GameScene.JUMP_BUTTON);
            }
            @Override
            public void onButtonDown() {
                game.setInput(GameScene.JUMP_BUTTON);
            }
        });

        quitButton.setVisible(false);
        quitButton.setTranslate(240, 230);
        quitButton.setScale(MainScene.BUTTON_SCALE_X, MainScene.BUTTON_SCALE_Y);
        quitButton.setHandler(new GameButton.ButtonHandler() {
            @Override
            public void onButtonUp() {
                SceneManager.getInstance().replaceScene(new MainScene());
            }

            @Override
            public void onButtonDown() {

            }
        });

        continueButton.setVisible(false);
        continueButton.setTranslate(240, 130);
        continueButton.setScale(MainScene.BUTTON_SCALE_X, MainScene.BUTTON_SCALE_Y);
        continueButton.setHandler(new GameButton.ButtonHandler() {
            @Override
            public void onButtonUp() {
                // Hides the overlay first, then unpauses only if the game is paused.
                hideWindows();
                if(game.isPaused()) game.setPaused(false);
            }

            @Override
            public void onButtonDown() {

            }
        });

        nextLevelButton.setVisible(false);
        // Next level, restart and checkpoint share this position; each show method makes at most
        // one of the three visible.
        nextLevelButton.setTranslate(240, 180);
        nextLevelButton.setScale(MainScene.BUTTON_SCALE_X, MainScene.BUTTON_SCALE_Y);
        nextLevelButton.setHandler(new GameButton.ButtonHandler() {
            @Override
            public void onButtonUp() {
                hideWindows();
                game.nextLevel();
            }

            @Override
            public void onButtonDown() {
            }
        });

        restartButton.setVisible(false);
        restartButton.setTranslate(240, 180);
        restartButton.setScale(MainScene.BUTTON_SCALE_X, MainScene.BUTTON_SCALE_Y);
        restartButton.setHandler(new GameButton.ButtonHandler() {
            @Override
            public void onButtonUp() {
                hideWindows();
                game.restartLevel();
                // Runs after restartLevel, so the restarted level starts with the checkpoint flag
                // false.
                game.setCheckpointCrossed(false);
            }

            @Override
            public void onButtonDown() {

            }
        });

        checkpointButton.setVisible(false);
        checkpointButton.setTranslate(240, 180);
        checkpointButton.setScale(MainScene.BUTTON_SCALE_X, MainScene.BUTTON_SCALE_Y);
        checkpointButton.setHandler(new GameButton.ButtonHandler() {
            @Override
            public void onButtonUp() {
                hideWindows();
                game.restartLevelFromCheckpoint();
            }

            @Override
            public void onButtonDown() {

            }
        });

        // Runs after positioning; it also sets the sound toggle up or down.
        assignTextures();

        // Touches are routed here before game.init runs; cleanup releases the handler again.
        InputManager.getInstance().setTouchHandler(this);
        game.init();
    }

    @Override
    public void cleanup() {
        // Reverses init: shows the ad, releases touch input, and resets and pauses the music.
        SceneManager.getInstance().showAd();
        InputManager.getInstance().releaseTouchHandler();
        SoundManager.getInstance().resetBGM();
        SoundManager.getInstance().pauseBGM();
    }

    @Override
    public void update(double seconds) {
        // Until the game starts, time accumulates; with 0.016 s frames the timer passes 1.0 on the
        // 63rd update. game.update runs every frame either way.
        if(!game.hasGameStarted()) {
            startTimer += seconds;
            if(startTimer > START_GAME_AFTER) game.start();
        }
        game.update(seconds);
    }

    @Override
    public void render(GL10 gl) {
        SceneManager sceneManager = SceneManager.getInstance();

        // Scene mode is used for the world and HUD and screen mode for the control buttons, then
        // scene mode again. The overlay is drawn last so it covers everything else.
        sceneManager.setProjectionMode(gl, SceneManager.PROJECTION_MODE_SCENE);

        game.render(gl);

        for(int i = 0; i < Player.HIT_POINTS_CAP; i++) healthBar[i].render(gl);

        candyIcon.render(gl);

        scoreSprite.render(gl);
        candiesCollectedSprite.render(gl);

        soundToggle.render(gl);

        // Controls are drawn in screen mode because init placed them from the real screen size.
        sceneManager.setProjectionMode(gl, SceneManager.PROJECTION_MODE_SCREEN);

        buttons[LEFT_BUTTON].render(gl);
        buttons[RIGHT_BUTTON].render(gl);
        buttons[JUMP_BUTTON].render(gl);

        sceneManager.setProjectionMode(gl, SceneManager.PROJECTION_MODE_SCENE);
        window.render(gl);
        restartButton.render(gl);
        continueButton.render(gl);
        nextLevelButton.render(gl);
        quitButton.render(gl);
        checkpointButton.render(gl);
    }

    @Override
    public void saveState(Bundle bundle) {
        // All saved state belongs to the Game; the scene stores nothing of its own.
        game.saveState(bundle);
    }

    @Override
    public void loadState(Bundle bundle) {
        game.loadState(bundle);
    }

    @Override
    public void onPause() {
        // Pauses the game and the music.
        game.onPause();
        SoundManager.getInstance().pauseBGM();
    }

    @Override
    public void onResume() {
        assignTextures();
        game.onResume();
        // A running game shows the paused window again through game.onResume; an open game-over or
        // level-complete window takes its new texture here.
        if(game.isGameOver()) showGameOverWindow();
        else if(game.getLevelComplete()) showLevelCompleteWindow();
        SoundManager.getInstance().playBGM();
    }

    @Override
    public void onTouchEvent(MotionEvent e) {
        // The sound toggle receives every touch, whether or not the overlay is shown.
        soundToggle.handleTouch(e);

        // While the overlay is visible, the game and the control buttons receive no touches.
        if(window.getVisible())
        {
            continueButton.handleTouch(e);
            quitButton.handleTouch(e);
            nextLevelButton.handleTouch(e);
            restartButton.handleTouch(e);
            checkpointButton.handleTouch(e);
        } else {
            // A touch starts a level that is still waiting for its timer.
            game.handleTouches(e);
            buttons[LEFT_BUTTON].handleTouchesOnScreen(e);
            buttons[RIGHT_BUTTON].handleTouchesOnScreen(e);
            buttons[JUMP_BUTTON].handleTouchesOnScreen(e);
        }
    }

    @Override
    public boolean onBackPressed() {
        // During play, Back toggles pause; after game over or level complete it returns to a new
        // MainScene. Returning true marks the key as handled in both cases.
        if(!game.isGameOver() && !game.getLevelComplete()) game.setPaused(!game.isPaused());
        else SceneManager.getInstance().replaceScene(new MainScene());
        return true;
    }

    public void showPausedWindow()
    {
        // Paused shows continue, restart and quit over the paused texture.
        SceneManager.getInstance().showAd();
        window.setTexture(pausedWindow);
        window.setVisible(true);
        continueButton.setVisible(true);
        restartButton.setVisible(true);
        nextLevelButton.setVisible(false);
        quitButton.setVisible(true);
        checkpointButton.setVisible(false);
    }

    public void showLevelCompleteWindow()
    {
        // Level complete shows next level and quit.
        SceneManager.getInstance().showAd();
        window.setTexture(levelCompleteWindow);
        window.setVisible(true);
        continueButton.setVisible(false);
        restartButton.setVisible(false);
        nextLevelButton.setVisible(true);
        quitButton.setVisible(true);
        checkpointButton.setVisible(false);
    }

    public void showGameOverWindow()
    {
        // Game over shows checkpoint and quit.
        SceneManager.getInstance().showAd();
        window.setTexture(gameOverWindow);
        window.setVisible(true);
        continueButton.setVisible(false);
        restartButton.setVisible(false);
        checkpointButton.setVisible(true);
        nextLevelButton.setVisible(false);
        quitButton.setVisible(true);
    }

    public void hideWindows()
    {
        // Hides the ad, the overlay and all five menu buttons.
        SceneManager.getInstance().hideAd();
        window.setVisible(false);
        restartButton.setVisible(false);
        quitButton.setVisible(false);
        continueButton.setVisible(false);
        nextLevelButton.setVisible(false);
        checkpointButton.setVisible(false);
    }
}
