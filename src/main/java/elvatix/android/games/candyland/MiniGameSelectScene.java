/*
 * Shows a button for each mini game. Tapping one opens a window with either that game's info and
 * high score or a locked notice with the candies it needs. Unlock flags and high scores are read
 * once in init and decide which handler and icon each button gets. The start button, shown only
 * with the info window, writes the selected game's class name into the DataStore bundle under
 * SELECTED_MINIGAME_KEY and switches to MiniGameScene, which reads it back. selectedIndex, set by
 * whichever button was tapped last, ties the buttons, the window and the start button together.
 */
package elvatix.android.games.candyland;

import android.os.Bundle;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class MiniGameSelectScene implements Scene, InputManager.TouchHandler
{
	private GraphicObject background = new GraphicObject();
	
	private GameButton[] miniGameButtons = new GameButton[GameDataHelper.NUMBER_OF_MINIGAMES];
	/**
	 * The order must match the MINIGAME_ indexes below and the entries of the mini game data,
	 * since all three are looked up with the same index.
	 */
	private String[] miniGameClassNames = 
		{
			HammersMiniGame.class.getName(), 
			MemoryMiniGame.class.getName(),
			WhackMiniGame.class.getName(), 
			ParachutesMiniGame.class.getName()
		};
	/**
	 * Mini game data read in init; index i holds the unlock flag and high score for button i.
	 */
	private GameDataHelper.MiniGameData[] data;
	private Texture lockedWindow;
	private Texture[] miniGameInfo;
	private GraphicObject window;
	private GameButton startButton;
	private NumberSprite candiesRequiredSprite;
	private NumberSprite highScoreSprite;
	/**
	 * Index of the last tapped game button, used by the window and by the start button.
	 */
	private int selectedIndex;

	public static final String SELECTED_MINIGAME_KEY = "SelectedMiniGame";
	private static final float X_SPACING = 110;
	private static final float X_OFFSET = 75;	
	private static final float Y_OFFSET = 180;
	
	public static final int MINIGAME_HAMMERS = 0;
	public static final int MINIGAME_MEMORY = 1;
	public static final int MINIGAME_WHACK = 2;
	public static final int MINIGAME_PARACHUTES = 3;
	/**
	 * Icon index used for every locked button, right after the four game icons.
	 */
	private static final int MINIGAME_LOCKED = 4;
	
	public MiniGameSelectScene() 
	{
		for(int i = 0; i < miniGameButtons.length; i ++)
			miniGameButtons[i] = new GameButton();
		miniGameInfo = new Texture[GameDataHelper.NUMBER_OF_MINIGAMES];
		window = new GraphicObject();
		startButton = new GameButton();
		candiesRequiredSprite = new NumberSprite();
		highScoreSprite = new NumberSprite();
	}

	@Override
	public void cleanup() 
	{
	}

	@Override
	public void init() 
	{
		SceneManager.getInstance().showAd();
		
		background.setScale(SceneManager.SCENE_WIDTH, SceneManager.SCENE_HEIGHT);
		background.setTranslate(240, 160);
		
		window.setScale(320, 250);
		window.setTranslate(240, 160);
		
		candiesRequiredSprite.setNumber(0);
		candiesRequiredSprite.setFirstDigitLocation(240, 180);
		candiesRequiredSprite.setDigitScale(14, 20);

		highScoreSprite.setNumber(0);
		highScoreSprite.setFirstDigitLocation(270, 227);
		highScoreSprite.setDigitScale(14, 20);
		
		data = GameDataHelper.readMiniGameData();
		
		for(int i = 0; i < miniGameButtons.length; i++)
		{
			miniGameButtons[i].setScale(100, 100);
			// Buttons sit in one row at y = 180 with centres at x = 75 + 110*i, which gives 75,
			// 185, 295 and 405 for the first four.
			miniGameButtons[i].setTranslate(X_OFFSET + X_SPACING*i, Y_OFFSET);
			
			// Each button gets its own handler holding its index. The lock state is read only
			// here, in init.
			if(data[i].unlocked)
			{
				UnlockedButtonClickEvent handler = new UnlockedButtonClickEvent();
				handler.setMiniGameIndex(i);
				miniGameButtons[i].setHandler(handler);	
			}
			else
			{
				LockedButtonClickEvent handler = new LockedButtonClickEvent();
				handler.setMiniGameIndex(i);
				miniGameButtons[i].setHandler(handler);	
			}
		}
		
		startButton.setScale(MainScene.BUTTON_SCALE_X, MainScene.BUTTON_SCALE_Y);
		startButton.setTranslate(240, 262);
		startButton.setHandler(new GameButton.ButtonHandler() {

			@Override
			public void onButtonDown() 
			{
				
			}

			@Override
			public void onButtonUp() 
			{
				DataStore store = DataStore.getInstance();
				Bundle bundle = store.getBundle();
				// selectedIndex comes from the last unlocked button tapped, because the start
				// button is shown only in that game's info window.
				bundle.putString(SELECTED_MINIGAME_KEY, miniGameClassNames[selectedIndex]);
				
				SceneManager manager = SceneManager.getInstance();
				manager.replaceScene(new MiniGameScene());
			}
		});
		
		assignTextures();
		// The scene starts with no window open.
		hideWindow();
		InputManager.getInstance().setTouchHandler(this);	
	}
	
	private void assignTextures()
	{
		DataStore store = DataStore.getInstance();
		
		background.setTexture((Texture)store.getObject("MinigameSelectBackgroundKey"));
		
		UniformSpriteSheet windows = (UniformSpriteSheet) store.getObject("WindowSheet");
		miniGameInfo[MINIGAME_HAMMERS] = windows.getTextureAt(1, 0);
		miniGameInfo[MINIGAME_MEMORY] = windows.getTextureAt(1, 1);
		miniGameInfo[MINIGAME_WHACK] = windows.getTextureAt(1, 2);
		miniGameInfo[MINIGAME_PARACHUTES] = windows.getTextureAt(1, 3);
		lockedWindow = windows.getTextureAt(2, 0);
		
		UniformSpriteSheet icons = (UniformSpriteSheet)store.getObject("MiniGameIconsSheet");
		for(int i = 0; i < miniGameButtons.length; i ++)
		{
			Texture t;
			if(data[i].unlocked)	
			{
				// Unlocked buttons use their own icon for both states, so a press shows no visual
				// change.
				t = icons.getTextureAt(0, i);
				miniGameButtons[i].setTextureUp(t);
				miniGameButtons[i].setTextureDown(t);
			}
			else
			{
				t = icons.getTextureAt(0, MINIGAME_LOCKED);
				miniGameButtons[i].setTextureUp(t);
				miniGameButtons[i].setTextureDown(t);
			}
		}
		
		UniformSpriteSheet btns = (UniformSpriteSheet)store.getObject("MenuButtonSheet");
		startButton.setTextureUp(btns.getTextureAt(0, 0));
		startButton.setTextureDown(btns.getTextureAt(0, 1));
	}
	
	@Override
	public void loadState(Bundle b) 
	{
		
	}

	@Override
	public boolean onBackPressed() 
	{
		// Back closes an open window first and leaves for the main scene only when none is open.
		if(window.getVisible())
			hideWindow();
		else
		{
			SceneManager manager = SceneManager.getInstance();
			manager.replaceScene(new MainScene());
		}	
		return true;
	}

	/**
	 * Records which unlocked game was tapped and opens its info window.
	 */
	private class UnlockedButtonClickEvent implements GameButton.ButtonHandler
	{
		private int miniGameIndex;
		
		public void setMiniGameIndex(int i)
		{
			miniGameIndex = i;
		}
		
		@Override
		public void onButtonDown() 
		{
		}
		
		@Override
		public void onButtonUp()
		{
			selectedIndex = miniGameIndex;
			showUnlockedWindow();
		}
	}

	/**
	 * Records which locked game was tapped and opens the locked notice with that game's candy
	 * requirement.
	 */
	private class LockedButtonClickEvent implements GameButton.ButtonHandler
	{
		private int miniGameIndex;
		
		public void setMiniGameIndex(int i)
		{
			miniGameIndex = i;
		}

		@Override
		public void onButtonDown() 
		{
			
		}

		@Override
		public void onButtonUp() 
		{
			selectedIndex = miniGameIndex;
			showLockedWindow();
		}
	}
		
	private void showLockedWindow()
	{
		window.setTexture(lockedWindow);
		window.setVisible(true);
		candiesRequiredSprite.setVisible(true);
		// The start button stays hidden here, since only showUnlockedWindow makes it visible.
		candiesRequiredSprite.setNumber(GameDataHelper.MINIGAME_UNLOCK_REQUIREMENTS[selectedIndex]);			
	}
	
	private void showUnlockedWindow()
	{	
		// The ad is hidden while the info window is open and shown again by hideWindow.
		SceneManager.getInstance().hideAd();
		window.setTexture(miniGameInfo[selectedIndex]);
		window.setVisible(true);
		highScoreSprite.setNumber(data[selectedIndex].highScore);
		highScoreSprite.setVisible(true);
		startButton.setVisible(true);
	}
	
	private void hideWindow()
	{
		SceneManager.getInstance().showAd();
		window.setVisible(false);
		startButton.setVisible(false);
		candiesRequiredSprite.setVisible(false);
		highScoreSprite.setVisible(false);
	}
	
	@Override
	public void onPause() 
	{
		
	}

	@Override
	public void onResume() 
	{
		// An open window takes the new texture of its kind.
		boolean locked = window.getTexture() == lockedWindow;
		assignTextures();
		window.setTexture(locked ? lockedWindow : miniGameInfo[selectedIndex]);
	}

	@Override
	public void render(GL10 gl) 
	{
		SceneManager.getInstance().setProjectionMode(gl, SceneManager.PROJECTION_MODE_SCENE);	
		
		background.render(gl);
		
		for(int i = 0; i < miniGameButtons.length; i ++)
			miniGameButtons[i].render(gl);
		
		window.render(gl);
		highScoreSprite.render(gl);
		candiesRequiredSprite.render(gl);
		startButton.render(gl);
	}

	@Override
	public void saveState(Bundle b) {
	}

	@Override
	public void update(double seconds) 
	{
	}

	@Override
	public void onTouchEvent(MotionEvent event) 
	{
		// While a window is open only the start button takes touches, so the game buttons behind
		// it cannot be pressed.
		if(window.getVisible())
			startButton.handleTouch(event);
		else
		{	
			int count = miniGameButtons.length;
			for(int i = 0; i < count; i ++)
				miniGameButtons[i].handleTouch(event);
		}
	}
}
