/*
 * Builds the game's title menu: a background, a row of menu buttons, a sound toggle and one shared
 * pop-up window. The window's texture and companion controls change to show help, about,
 * level-select or mini-game-unlocked content. init must run before rendering or touches. It writes
 * and reads the saved level data, places every object, wires the button handlers, fetches textures
 * from the DataStore, and finally registers the scene as the touch handler that cleanup releases.
 * While the window is visible, touches go to the window's controls and back closes it; otherwise
 * touches go to the menu buttons. The level-select controls share levelSelectedIndex and
 * levelData, and starting a level hands its 1-based number to GameScene through the DataStore
 * bundle.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class MainScene implements Scene, InputManager.TouchHandler 
{
    /**
     * Key under which the start-level handler stores the 1-based level number in the DataStore
     * bundle just before it replaces this scene with GameScene.
     */
    public static final String LEVEL_NUMBER_DATASTORE_KEY = "LevelNumberDataStoreKey";
    public static final String TOTAL_CANDIES_DATASTORE_KEY = "TotalCandiesDataStoreKey";
    /**
     * Width and height given to every menu-sized button; the next and previous arrows use 32 by 32
     * instead.
     */
    public static final float BUTTON_SCALE_X = 128.0f;
    public static final float BUTTON_SCALE_Y = 32.0f;
    
    /**
     * Margin added to each side of the arrow buttons' touch rects, so each side grows by 25 and
     * the touch area is 50 units wider and 50 taller than the button's rect.
     */
    private static final int RECT_X_OFFSET = 25;
    private static final int RECT_Y_OFFSET = 25;
    
    private GraphicObject background;
    private GameButton startButton;
    private GameButton helpButton;
    private GameButton moreButton;
    private GameButton aboutButton;
    private GameButton miniGameButton;
    /**
     * The single pop-up shared by every dialog; its visibility decides where touches go and
     * whether back is consumed.
     */
    private GraphicObject window;
    private GameButton startLevelButton;
    private GameButton previousLevelButton;
    private GameButton nextLevelButton;
    private GameButton emailButton;
    private GameButton blogButton;
    private GameButton continueButton;
    private ToggleGameButton soundToggle;
    private Texture helpWindow;
    private Texture levelSelectWindow;
    private Texture aboutWindow;
    private Texture miniGameUnlockedWindow;
    /**
     * Zero-based index into levelData for the level shown in the level-select window; the
     * displayed level number is this plus one.
     */
    private int levelSelectedIndex;
    private NumberSprite levelNumberSprite;
    private NumberSprite candiesCollectedSprite;
    private NumberSprite highScoreSprite;
    private NumberSprite totalCandiesCollectedSprite;
    
    /**
     * Read once in init and not re-read on resume, so progress changed elsewhere shows only after
     * init runs again.
     */
    private GameDataHelper.LevelData[] levelData;
    
    /**
     * Only allocates the objects; their layout, handlers and textures are set in init, so init
     * must run before the scene is drawn or touched.
     */
    public MainScene()
    {
        background = new GraphicObject();
        startButton = new GameButton();
        helpButton = new GameButton();
        moreButton = new GameButton();
        aboutButton = new GameButton();
        miniGameButton = new GameButton();
        window = new GraphicObject();
        startLevelButton = new GameButton();
        previousLevelButton = new GameButton();
        nextLevelButton = new GameButton();
        emailButton = new GameButton();
        blogButton = new GameButton();
        continueButton = new GameButton();
        levelSelectedIndex = 0;
        levelNumberSprite = new NumberSprite();
        candiesCollectedSprite = new NumberSprite();
        highScoreSprite = new NumberSprite();
        totalCandiesCollectedSprite = new NumberSprite();
        soundToggle = new ToggleGameButton();
    }
    
    @Override
    public void cleanup() 
    {
        // Undoes the registration made at the end of init, so this scene stops receiving touch
        // events.
        InputManager.getInstance().releaseTouchHandler();
    }

    @Override
    public void init() 
    {
        SceneManager.getInstance().showAd();
        // Both first-run writes come before readLevelData below, so the data is written before it
        // is read.
        GameDataHelper.firstRunLevelDataWrite();
        GameDataHelper.firstRunMiniGameDataWrite();
        
        background.setScale(SceneManager.SCENE_WIDTH, SceneManager.SCENE_HEIGHT);
        background.setTranslate(240f, 160f);
        
        window.setScale(320f, 250f);
        window.setTranslate(240f, 160f);
        
        soundToggle.setTranslate(450f, 30f);
        soundToggle.setScale(40f, 40f);
        // One tap flips background music and sound effects together; the toggle's starting look in
        // assignTextures follows only the music flag, so the two flags are expected to stay in
        // step.
        soundToggle.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                SoundManager.getInstance().toggleBGMEnabled();
                SoundManager.getInstance().toggleSFXEnabled();
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        levelData = GameDataHelper.readLevelData();
        
        // Sums candiesCollected over every level for the title screen's total; for example, levels
        // holding 10, 7 and 0 candies give "17/200".
        int totalCandiesCollectedInt = 0;
        int level, numLevels = levelData.length;
        for (level = 0; level < numLevels; ++level)
        {
            totalCandiesCollectedInt += levelData[level].candiesCollected;
        }
        
        String totalCandiesCollectedString = Integer.toString(totalCandiesCollectedInt) + "/200";
        
        totalCandiesCollectedSprite.setNumber(0);
        totalCandiesCollectedSprite.setFirstDigitLocation(220f, 20f);
        totalCandiesCollectedSprite.setDigitScale(14f, 20f);
        totalCandiesCollectedSprite.setNumberString(totalCandiesCollectedString);
        
        //Select the highest level in the unbroken run of unlocked levels
        levelSelectedIndex = 0;
        // The loop starts at index 1 because index 0 is the default. For example, unlocked flags
        // true, true, false, true give index 1: the locked third level stops the loop, so the
        // fourth is never chosen.
        for (level = 1; level < numLevels; ++level)
        {
            if (levelData[level].unlocked) ++levelSelectedIndex;
            else break;
        }
        
        
        // This starting value is replaced by updateLevelSelectWindow whenever the level-select
        // window opens.
        levelNumberSprite.setNumber(1);
        levelNumberSprite.setFirstDigitLocation(260f, 140f);
        levelNumberSprite.setDigitScale(14f, 20f);
        
        highScoreSprite.setNumber(0);
        highScoreSprite.setFirstDigitLocation(260f, 170f);
        highScoreSprite.setDigitScale(14f, 20f);

        candiesCollectedSprite.setNumber(0);
        candiesCollectedSprite.setFirstDigitLocation(260f, 200f);
        candiesCollectedSprite.setDigitScale(14f, 20f);
        
        startButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
        startButton.setTranslate(96f, 180f);
        startButton.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                showLevelSelectWindow();
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        helpButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
        helpButton.setTranslate(240f, 180f);
        helpButton.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                showHelpWindow();
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        moreButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
        moreButton.setTranslate(304f, 225f);
        moreButton.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                SceneManager.getInstance().openMarketPage();
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        aboutButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
        aboutButton.setTranslate(160f, 225f);
        aboutButton.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                showAboutWindow();
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        miniGameButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
        miniGameButton.setTranslate(384f, 180f);
        miniGameButton.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                SceneManager.getInstance().replaceScene(new MiniGameSelectScene());
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        blogButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
        blogButton.setTranslate(240f, 258f);
        blogButton.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                SceneManager.getInstance().openBlog();
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        emailButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
        emailButton.setTranslate(240f, 213f);
        emailButton.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                SceneManager.getInstance().openEmailPage();
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        continueButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
        continueButton.setTranslate(240f, 260f);
        continueButton.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                hideWindow();
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        
        nextLevelButton.setScale(32f, 32f);
        nextLevelButton.setTranslate(350f, 160f);
        // The rect is read after scale and translate are set, so the enlarged touch area surrounds
        // the arrow at its final position.
        Rect nlbr = nextLevelButton.getRect();
        nextLevelButton.setTouchRect(nlbr.left - RECT_X_OFFSET, nlbr.top - RECT_Y_OFFSET,
                nlbr.right + RECT_X_OFFSET, nlbr.bottom + RECT_Y_OFFSET);//Make the touch rect larger
        nextLevelButton.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                // The bound of 19 keeps levelSelectedIndex + 1 inside levelData for twenty levels,
                // and only an unlocked next level can be reached; updateLevelSelectWindow applies
                // the same test to hide the arrow.
                if (levelSelectedIndex < 19 && 
                    levelData[levelSelectedIndex + 1].unlocked)
                {
                    ++levelSelectedIndex;
                    updateLevelSelectWindow();
                }
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        previousLevelButton.setScale(32f, 32f);
        previousLevelButton.setTranslate(120f, 160f);
        Rect plbr = previousLevelButton.getRect();
        previousLevelButton.setTouchRect(plbr.left - RECT_X_OFFSET, plbr.top - RECT_Y_OFFSET,
                plbr.right + RECT_X_OFFSET, plbr.bottom + RECT_Y_OFFSET);//Make the touch rect larger
        previousLevelButton.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                // No unlock check is needed going down. The index starts at the top of the
                // unbroken unlocked run and only moves up into unlocked levels, so every level
                // below it is unlocked.
                if (levelSelectedIndex > 0)
                {
                    --levelSelectedIndex;
                    updateLevelSelectWindow();
                }
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        startLevelButton.setTranslate(240f, 250f);
        startLevelButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
        startLevelButton.setHandler(new GameButton.ButtonHandler()
        {

            @Override
            public void onButtonUp() 
            {
                Bundle b = DataStore.getInstance().getBundle();
                // Stores the level as a 1-based number; index 0 becomes level 1.
                b.putInt(LEVEL_NUMBER_DATASTORE_KEY, levelSelectedIndex + 1);
                SceneManager.getInstance().replaceScene(new GameScene());
            }

            @Override
            public void onButtonDown() {}
            
        });
        
        assignTextures();
        
        // Starts with the pop-up and all its controls hidden; this also calls showAd again.
        hideWindow();
        
        Bundle db = DataStore.getInstance().getBundle();
        // One-shot flag: the unlocked message is shown only when the value is true, and the key is
        // removed either way so the message is not repeated on the next init.
        if (db.containsKey("MiniGameUnlockedDataStoreKey"))
        {
            if (db.getBoolean("MiniGameUnlockedDataStoreKey"))
            {
                showMiniGameUnlockedWindow();
            }
            db.remove("MiniGameUnlockedDataStoreKey");
        }
        
        // Registered last, so no touch reaches the handlers before their textures and data are
        // set.
        InputManager.getInstance().setTouchHandler(this);
    }

    
    
    /**
     * Shows only the window texture, with none of the companion controls the other windows turn
     * on.
     */
    private void showMiniGameUnlockedWindow()
    {
        window.setTexture(miniGameUnlockedWindow);
        window.setVisible(true);
    }
    
    /**
     * The ad is hidden while any pop-up is open; hideWindow shows it again.
     */
    private void showHelpWindow()
    {
        SceneManager.getInstance().hideAd();
        window.setTexture(helpWindow);
        window.setVisible(true);
        continueButton.setVisible(true);
    }
    
    /**
     * Turns on the window and its fixed controls, then lets updateLevelSelectWindow set the arrows
     * and numbers for the current index.
     */
    private void showLevelSelectWindow()
    {
        SceneManager.getInstance().hideAd();
        
        window.setTexture(levelSelectWindow);
        window.setVisible(true);
        startLevelButton.setVisible(true);
        levelNumberSprite.setVisible(true);
        highScoreSprite.setVisible(true);
        candiesCollectedSprite.setVisible(true);
        
        updateLevelSelectWindow();
    }
    
    private void showAboutWindow()
    {
        SceneManager.getInstance().hideAd();
        
        window.setTexture(aboutWindow);
        window.setVisible(true);
        emailButton.setVisible(true);
        blogButton.setVisible(true);
    }
    
    /**
     * Hides the controls of every window kind whichever one was open, so any show method can be
     * closed by this one call.
     */
    private void hideWindow()
    {
        SceneManager.getInstance().showAd();
        window.setVisible(false);
        startLevelButton.setVisible(false);
        continueButton.setVisible(false);
        nextLevelButton.setVisible(false);
        previousLevelButton.setVisible(false);
        levelNumberSprite.setVisible(false);
        highScoreSprite.setVisible(false);
        candiesCollectedSprite.setVisible(false);
        emailButton.setVisible(false);
        blogButton.setVisible(false);
    }
    
    /**
     * Arrow visibility mirrors the handler tests. For example, at index 0 with level 2 unlocked,
     * previous is hidden, next is shown and the number sprite reads 1.
     */
    private void updateLevelSelectWindow()
    {
        if (levelSelectedIndex < 19 && 
            levelData[levelSelectedIndex + 1].unlocked)
        {
            nextLevelButton.setVisible(true);
        }
        else
        {
            nextLevelButton.setVisible(false);
        }
        
        if (levelSelectedIndex == 0)
        {
            previousLevelButton.setVisible(false);
        }
        else
        {
            previousLevelButton.setVisible(true);
        }
        
        levelNumberSprite.setNumber(levelSelectedIndex + 1);
        
        highScoreSprite.setNumber(levelData[levelSelectedIndex].highScore);
        
        // Per-level candies are shown against ten; 7 collected gives "7/10".
        String ccs = Integer.toString(levelData[levelSelectedIndex].candiesCollected) +
                "/10";
        candiesCollectedSprite.setNumberString(ccs);
    }

    @Override
    public void loadState(Bundle bundle) 
    {

    }

    @Override
    public void onPause() 
    {
        
    }

    @Override
    public void onResume() 
    {
        // Textures are fetched again from the DataStore on resume rather than kept from init, and an
        // open window takes the new texture of its kind.
        Texture shown = window.getTexture();
        // Captured before assignTextures replaces the fields, so the window's current texture can
        // be matched by reference. For example, if the help texture is shown it equals before[0]
        // and the window takes after[0]. With no match, such as no window ever opened, the window
        // keeps its texture.
        Texture[] before = { helpWindow, levelSelectWindow, aboutWindow, miniGameUnlockedWindow };
        assignTextures();
        Texture[] after = { helpWindow, levelSelectWindow, aboutWindow, miniGameUnlockedWindow };
        for(int i = 0; i < before.length; i++)
            if(shown == before[i]) window.setTexture(after[i]);
    }

    @Override
    public void render(GL10 gl) 
    {
        // The projection is set on every frame before anything is drawn.
        SceneManager.getInstance().setProjectionMode(gl, SceneManager.PROJECTION_MODE_SCENE);
        
        // Draw order is back to front: the menu comes first, then the window so it covers the
        // menu, then the window's controls and sprites so they sit on top.
        background.render(gl);
        totalCandiesCollectedSprite.render(gl);
        startButton.render(gl);
        helpButton.render(gl);
        moreButton.render(gl);
        miniGameButton.render(gl);
        aboutButton.render(gl);
        soundToggle.render(gl);
        window.render(gl);
        startLevelButton.render(gl);
        continueButton.render(gl);
        blogButton.render(gl);
        emailButton.render(gl);
        nextLevelButton.render(gl);
        previousLevelButton.render(gl);
        levelNumberSprite.render(gl);
        highScoreSprite.render(gl);
        candiesCollectedSprite.render(gl);
    }

    @Override
    public void saveState(Bundle bundle) 
    {
        
    }

    @Override
    public void update(double seconds) 
    {

    }
    
    @Override
    public boolean onBackPressed()
    {
        // Returns true when the back press closed a window, and false when no window is open.
        if (window.getVisible())
        {
            hideWindow();
            return true;
        }
        return false;
    }

    private void assignTextures()
    {
        // The casts expect these exact types under these keys; a different stored type throws
        // ClassCastException here.
        Texture bg = (Texture)DataStore.getInstance().getObject("TitleBackgroundKey");
        background.setTexture(bg);
        
        UniformSpriteSheet mb = (UniformSpriteSheet)DataStore.getInstance().getObject("MenuButtonSheet");
        // For every menu button, second index 0 is the released frame and 1 is the pressed frame.
        startButton.setTextureUp(mb.getTextureAt(0, 0));
        startButton.setTextureDown(mb.getTextureAt(0, 1));
        helpButton.setTextureUp(mb.getTextureAt(5, 0));
        helpButton.setTextureDown(mb.getTextureAt(5, 1));
        moreButton.setTextureUp(mb.getTextureAt(1, 0));
        moreButton.setTextureDown(mb.getTextureAt(1, 1));
        // The start-level button reuses the start button's frames.
        startLevelButton.setTextureUp(mb.getTextureAt(0, 0));
        startLevelButton.setTextureDown(mb.getTextureAt(0, 1));
        continueButton.setTextureUp(mb.getTextureAt(2, 0));
        continueButton.setTextureDown(mb.getTextureAt(2, 1));
        emailButton.setTextureUp(mb.getTextureAt(7, 0));
        emailButton.setTextureDown(mb.getTextureAt(7, 1));
        blogButton.setTextureUp(mb.getTextureAt(8, 0));
        blogButton.setTextureDown(mb.getTextureAt(8, 1));
        aboutButton.setTextureUp(mb.getTextureAt(9, 0));
        aboutButton.setTextureDown(mb.getTextureAt(9, 1));
        miniGameButton.setTextureUp(mb.getTextureAt(6, 0));
        miniGameButton.setTextureDown(mb.getTextureAt(6, 1));
        
        UniformSpriteSheet ob = (UniformSpriteSheet)DataStore.getInstance().getObject("ObjectsSheet");
        // The arrows use the same texture for up and down, so pressing them gives no visual
        // change.
        nextLevelButton.setTextureUp(ob.getTextureAt(7, 2));
        nextLevelButton.setTextureDown(ob.getTextureAt(7, 2));
        previousLevelButton.setTextureUp(ob.getTextureAt(7, 3));
        previousLevelButton.setTextureDown(ob.getTextureAt(7, 3));
        soundToggle.setTextureUp(ob.getTextureAt(8, 3));
        soundToggle.setTextureDown(ob.getTextureAt(9, 0));
        
        // Sets the toggle's look from the music flag alone, both at init and on resume.
        if (SoundManager.getInstance().getBGMEnabled())
        {
            soundToggle.setUp();
        }
        else
        {
            soundToggle.setDown();
        }
        
        // These fields are the references onResume compares against to carry an open window over
        // to the new textures.
        UniformSpriteSheet msgs = (UniformSpriteSheet)DataStore.getInstance().getObject("WindowSheet");
        helpWindow = msgs.getTextureAt(0, 1);
        levelSelectWindow = msgs.getTextureAt(0, 0);
        aboutWindow = msgs.getTextureAt(1, 4);
        miniGameUnlockedWindow = msgs.getTextureAt(2, 1);
    }

    @Override
    public void onTouchEvent(MotionEvent event) 
    {
        // Touches are routed by window visibility, so menu buttons under an open pop-up cannot be
        // pressed.
        if (!window.getVisible())
        {
            startButton.handleTouch(event);
            helpButton.handleTouch(event);
            moreButton.handleTouch(event);
            aboutButton.handleTouch(event);
            miniGameButton.handleTouch(event);
            soundToggle.handleTouch(event);
        }
        else
        {
            startLevelButton.handleTouch(event);
            nextLevelButton.handleTouch(event);
            previousLevelButton.handleTouch(event);
            continueButton.handleTouch(event);
            blogButton.handleTouch(event);
            emailButton.handleTouch(event);
        }
    }
}
