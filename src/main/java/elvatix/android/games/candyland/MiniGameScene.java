/*
 * Hosts one mini game and forwards lifecycle, update, render and touch events to it. The game is
 * created by reflection from the class name the select scene leaves in the shared DataStore
 * bundle. Over the game it draws a sound toggle and a shared window, which shows either the pause
 * or the game-over texture along with its restart, continue and quit buttons. The game calls back
 * into showPausedWindow, showGameOverWindow and hideWindows when its flags change. Touches go to
 * the window buttons while the window is visible, and otherwise to the toggle or the game.
 */
package elvatix.android.games.candyland;

import android.os.Bundle;
import android.view.MotionEvent;

import java.lang.reflect.Constructor;

import javax.microedition.khronos.opengles.GL10;

public class MiniGameScene implements Scene, InputManager.TouchHandler
{
	private GraphicObject window = new GraphicObject();
	private Texture pausedWindow;
	private Texture gameOverWindow;
	private GameButton restartButton = new GameButton();
	private GameButton quitButton = new GameButton();
	private GameButton continueButton = new GameButton();
	private ToggleGameButton soundToggle = new ToggleGameButton();	
	private MiniGame miniGame;
	
	public MiniGameScene()
	{
		try
		{
			// The selected mini game class is instantiated with this scene as its parent
			DataStore store = DataStore.getInstance();
			Bundle bundle = store.getBundle();
			Class<?> klass = Class.forName(bundle.getString(MiniGameSelectScene.SELECTED_MINIGAME_KEY));		
			// The first public constructor is used and must accept this scene. If the lookup or
			// the call throws, the trace is printed and miniGame stays null.
			Constructor<?> constructor = klass.getConstructors()[0];
			miniGame = (MiniGame) constructor.newInstance(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void init() 
	{
		SceneManager.getInstance().hideAd();
		
		SoundManager soundManager = SoundManager.getInstance();
		soundManager.setCurrentMediaPlayer(GameView.BGM_MINIGAME);
		soundManager.setBGMLoop(true);
		soundManager.playBGM();
		
		// The mini game may call back into hideWindows here; that works because the window and
		// buttons already exist from construction.
		miniGame.init();
		
		window.setTranslate(240, 160);
		window.setScale(320, 250);
		window.setVisible(false);
				
		quitButton.setVisible(false);
		quitButton.setTranslate(240, 230);
		quitButton.setScale(MainScene.BUTTON_SCALE_X, MainScene.BUTTON_SCALE_Y);
		quitButton.setHandler(new GameButton.ButtonHandler() {

			@Override
			public void onButtonDown() {
			}

			@Override
			public void onButtonUp() {
				SceneManager manager = SceneManager.getInstance();
				manager.replaceScene(new MiniGameSelectScene());
			}
			
		});
		
		soundToggle.setTranslate(450, 30);
		soundToggle.setScale(40, 40);
		soundToggle.setHandler(new GameButton.ButtonHandler() {

			@Override
			public void onButtonDown() 
			{	
			}

			@Override
			public void onButtonUp() 
			{
				SoundManager manager = SoundManager.getInstance();
				// One tap flips background music and sound effects together.
				manager.toggleBGMEnabled();
				manager.toggleSFXEnabled();
			}
			
		});
		
		continueButton.setVisible(false);
		continueButton.setTranslate(240, 130);
		continueButton.setScale(MainScene.BUTTON_SCALE_X, MainScene.BUTTON_SCALE_Y);
		continueButton.setHandler(new GameButton.ButtonHandler() {

			@Override
			public void onButtonDown() {
			}

			@Override
			public void onButtonUp() {
				// Acts only while paused, so it does nothing over the game-over window. Unpausing
				// hides the windows.
				if(miniGame.isPaused())
					miniGame.setPaused(false);
			}
		});
		
		restartButton.setVisible(false);
		restartButton.setTranslate(240, 180);
		restartButton.setScale(MainScene.BUTTON_SCALE_X, MainScene.BUTTON_SCALE_Y);
		restartButton.setHandler(new GameButton.ButtonHandler() {

			@Override
			public void onButtonDown() 
			{
				
			}

			@Override
			public void onButtonUp() 
			{
				// Windows are hidden before the restart so the game starts with no overlay.
				MiniGameScene.this.hideWindows();
				miniGame.restart();
			}
			
		});
		
		assignTextures();
		InputManager.getInstance().setTouchHandler(this);
	}
	
	private void assignTextures()
	{
		DataStore store = DataStore.getInstance();
		UniformSpriteSheet messages = (UniformSpriteSheet)store.getObject("WindowSheet");	
		pausedWindow = messages.getTextureAt(0, 4);
		gameOverWindow = messages.getTextureAt(0, 2);
		
		UniformSpriteSheet menuButtons = (UniformSpriteSheet)store.getObject("MenuButtonSheet");
		quitButton.setTextureUp(menuButtons.getTextureAt(4, 0));
		quitButton.setTextureDown(menuButtons.getTextureAt(4, 1));
		restartButton.setTextureUp(menuButtons.getTextureAt(3, 0));
		restartButton.setTextureDown(menuButtons.getTextureAt(3, 1));
		continueButton.setTextureUp(menuButtons.getTextureAt(2, 0));
		continueButton.setTextureDown(menuButtons.getTextureAt(2, 1));
		
		UniformSpriteSheet objs = (UniformSpriteSheet)store.getObject("ObjectsSheet");
		soundToggle.setTextureUp(objs.getTextureAt(8, 3));
		soundToggle.setTextureDown(objs.getTextureAt(9, 0));
		
		// The toggle shows its up state when background music is on and its down state otherwise.
		if(SoundManager.getInstance().getBGMEnabled())
			soundToggle.setUp();
		else
			soundToggle.setDown();
	}
		
	public void showPausedWindow()
	{
		SceneManager.getInstance().showAd();
		window.setTexture(pausedWindow);
		window.setVisible(true);
		restartButton.setVisible(true);
		continueButton.setVisible(true);
		quitButton.setVisible(true);
	}
	
	public void showGameOverWindow()
	{
		SceneManager.getInstance().showAd();
		window.setTexture(gameOverWindow);
		window.setVisible(true);
		restartButton.setVisible(true);
		quitButton.setVisible(true);
		// Continue is hidden because a finished game cannot be resumed; only restart and quit
		// remain.
		continueButton.setVisible(false);
	}
	
	public void hideWindows()
	{
		SceneManager.getInstance().hideAd();
		window.setVisible(false);
		restartButton.setVisible(false);
		quitButton.setVisible(false);
		continueButton.setVisible(false);
	}
	
	@Override
	public void loadState(Bundle b) 
	{
		// A restored game that is still running starts paused behind the pause window, while a
		// finished one keeps its game-over state.
		if(!miniGame.isGameOver())
			miniGame.setPaused(true);
		miniGame.loadState(b);
	}

	@Override
	public boolean onBackPressed() 
	{
		// After game over, back leaves for the main scene; otherwise it toggles between paused and
		// running.
		if(miniGame.isGameOver())
		{
			SceneManager manager = SceneManager.getInstance();
			manager.replaceScene(new MainScene());
		}	
		else
		{
			if(miniGame.isPaused())
			{
				miniGame.setPaused(false);
				hideWindows();
			}
			else if(!miniGame.isPaused())
			{
				miniGame.setPaused(true);
				showPausedWindow();
			}
		}
		return true;
	}

	@Override
	public void onPause() 
	{
		SoundManager manager = SoundManager.getInstance();
		manager.pauseBGM();
		
		// Unless the game is already over, it is marked paused, so on return it waits behind the
		// pause window.
		if(!miniGame.isGameOver())
			miniGame.setPaused(true);
		miniGame.onPause();
	}

	@Override
	public void onResume() 
	{
		SoundManager manager = SoundManager.getInstance();
		manager.playBGM();
		
		assignTextures();
		
		// Either window is shown again, so it takes its new texture.
		if(!miniGame.isGameOver())
			miniGame.setPaused(true);
		else
			showGameOverWindow();
		miniGame.onResume();
	}

	@Override
	public void render(GL10 gl) 
	{
		SceneManager manager = SceneManager.getInstance();
		// Layers are drawn back to front: the game, the sound toggle, the window, then its buttons
		// on top.
		manager.setProjectionMode(gl, SceneManager.PROJECTION_MODE_SCENE);
		
		miniGame.render(gl);
		soundToggle.render(gl);
		window.render(gl);
		restartButton.render(gl);
		quitButton.render(gl);
		continueButton.render(gl);
	}

	@Override
	public void saveState(Bundle b) 
	{
		if(!miniGame.isGameOver())
			miniGame.setPaused(true);
		miniGame.saveState(b);
	}

	@Override
	public void update(double seconds) 
	{
		miniGame.update(seconds);
	}

	@Override
	public void cleanup() 
	{
		// Touch input is released, and the background music is reset and paused before the next
		// scene takes over.
		SceneManager.getInstance().showAd();
		InputManager.getInstance().releaseTouchHandler();
		SoundManager soundManager = SoundManager.getInstance();
		soundManager.resetBGM();
		soundManager.pauseBGM();
	}

	@Override
	public void onTouchEvent(MotionEvent event) 
	{
		// While a window is up, touches reach only its three buttons, so the game underneath gets
		// none.
		if(window.getVisible())
		{
			restartButton.handleTouch(event);
			continueButton.handleTouch(event);
			quitButton.handleTouch(event);
		}
		else
		{	
			SceneManager sceneManager = SceneManager.getInstance();
			int x = (int)sceneManager.convertXtoGL(event.getX());
			int y = (int)sceneManager.convertYtoGL(event.getY());
			// Scene coordinates are needed only for the toggle hit test. A touch outside the
			// toggle's rect goes to the game unchanged.
			if(soundToggle.getRect().contains(x, y))
				soundToggle.handleTouch(event);
			else
				miniGame.handleTouchInputs(event);
		}
	}
}
