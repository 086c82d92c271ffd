/*
 * Runs a memory card game on a fixed grid of 4 rows by 5 columns. setupGame deals values so that
 * no value goes to more than two cards, then puts every card in a play list. Releasing a touch
 * opens a card, and opening a second distinct card sets calculateMatch, which blocks further taps.
 * update then waits half a second before manageMatches either removes a matching pair or closes
 * both cards, and the game ends once the play list is empty. The elapsed time is the score, and a
 * lower time replaces the stored high score.
 */
package elvatix.android.games.candyland;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class MemoryMiniGame extends MiniGame
{
	/**
	 * Seconds played in this round; it is set only through setGameTimer so the on-screen number
	 * stays in step.
	 */
	private double gameTimer;
	private GraphicObject background = new GraphicObject();
	private NumberSprite gameTimerSprite = new NumberSprite();
	/**
	 * Holds only unmatched cards, drawn and hit-tested in list order.
	 */
	private ArrayList<MemoryCard> cards = new ArrayList<MemoryCard>(ROWS * COLUMNS);
	/**
	 * Owns every card in grid order. Matched cards leave the play list but stay here for dealing,
	 * saving and texture loading.
	 */
	private MemoryCard[][] cardStore;
	/**
	 * For each value, how many cards have received it during dealing; a value that has reached two
	 * is skipped.
	 */
	private int[] valueAssignedTracker;
	/**
	 * Next free slot in openCards, which is 0 or 1 between taps.
	 */
	private int touchCounter;
	private MemoryCard[] openCards;
	private double matchDecisionTimer;
	/**
	 * True while a full pair waits for its decision; taps are ignored until update clears it.
	 */
	private boolean calculateMatch;
	private SmokeEmitter smokeEmitter;
	
	private int popSound;
	private int shootSound;
	
	private static final String GAME_TIMER_KEY = "GameTimer";
	private static final double MATCH_DECISION_TIME_INTERVAL = 0.5;
	private static final int ROWS = 4;
	private static final int COLUMNS = 5;
	private static final float X_SPACING = 70;
	private static final float Y_SPACING = 70;
	private static final float CARD_SCALE_X = 50;
	private static final float CARD_SCALE_Y = 50;
	private static final float X_OFFSET = 100;
	private static final float Y_OFFSET = 60;
	
	public MemoryMiniGame(MiniGameScene p)
	{
		super(p);
		
		cardStore = new MemoryCard[ROWS][COLUMNS];
		for(int i = 0; i < ROWS; i ++)
			for(int j = 0; j < COLUMNS; j ++)
				cardStore[i][j] = new MemoryCard();
		
		valueAssignedTracker = new int[MemoryCard.TOTAL_VALUES];
		openCards = new MemoryCard[2];
		smokeEmitter = new SmokeEmitter();
		
		DataStore store = DataStore.getInstance();
		popSound = ((Integer)store.getObject("PopSFX")).intValue();
		shootSound = ((Integer)store.getObject("ShootSFX")).intValue();
	}

	@Override
	public void handleTouchInputs(MotionEvent event) 
	{
		int action = event.getAction();
		// Only the release of a touch opens a card; presses and moves fall through.
		switch(action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_UP:				
			if(!calculateMatch)
			{
				SceneManager manager = SceneManager.getInstance();
				// Screen coordinates are mapped into the scene's GL space before they are hit
				// tested against card rects.
				int x = (int)manager.convertXtoGL(event.getX());
				int y = (int)manager.convertYtoGL(event.getY());
				Iterator<MemoryCard> iterator = cards.iterator();
				while(iterator.hasNext())
				{
					MemoryCard card = iterator.next();
					if(card.getRect().contains(x, y))
					{
						card.setCurrentState(MemoryCard.STATE_OPENED);
						// Tapping the already open first card again is ignored, so a pair always
						// holds two distinct cards and the counter does not advance.
						if(touchCounter == 1 && openCards[0] == card)
							break;
						openCards[touchCounter ++] = card;
						// Once the second card is recorded, the counter wraps to 0 and the match
						// is decided later in update.
						if(touchCounter == 2)
						{
							calculateMatch = true;
							touchCounter = 0;
						}	
						SoundManager.getInstance().playSFX(popSound, 0, 1.0f);
						break;
					}	
				}
			}
			break;
		}
	}

	@Override
	public void init() 
	{
		background.setTranslate(240, 160);
		background.setScale(SceneManager.SCENE_WIDTH, SceneManager.SCENE_HEIGHT);
		
		gameTimerSprite.setDigitScale(13, 17);
		gameTimerSprite.setFirstDigitLocation(210, 20);
		
		for(int i = 0; i < ROWS; i ++)
		{
			// Grid centres: x = 100 + 70*j gives 100, 170, 240, 310, 380, and y = 60 + 70*i gives
			// 60, 130, 200, 270.
			float y = Y_OFFSET + i*Y_SPACING;
			for(int j = 0; j < COLUMNS; j ++)
			{
				cardStore[i][j].setScale(CARD_SCALE_X, CARD_SCALE_Y);
				cardStore[i][j].setTranslate(X_OFFSET + j*X_SPACING, y);
			}	
		}
		
		setupGame();
	}

	private void setGameTimer(double t)
	{
		// The sprite is rebuilt only when the whole-second part changes. For example, 3.2 to 3.9
		// leaves it alone, while 3.9 to 4.05 shows 4.
		if((int)t != (int)gameTimer)
			gameTimerSprite.setNumber((int)t);
		gameTimer = t;
	}
	
	private void setupGame()
	{
		// Both calls go through MiniGame, which hides the parent's windows, so a restart clears
		// any game-over or pause overlay.
		setPaused(false);
		setGameOver(false);
		setGameTimer(0);
		
		touchCounter = 0;
		matchDecisionTimer = 0;
		calculateMatch = false;
		openCards[0] = null;
		openCards[1] = null;
		
		for(int i = 0; i < MemoryCard.TOTAL_VALUES; i ++)
			valueAssignedTracker[i] = 0;
		
		cards.clear();
		
		// Every value is handed out to exactly two cards
		for(int i = 0; i < ROWS; i ++)
		{	
			for(int j = 0; j < COLUMNS; j ++)
			{
				cardStore[i][j].init();
				int val;
				while(true)
				{
					// Math.random() lies in [0, 1), so rounding the product yields 0 through 9.
					// The loop redraws until it hits a value used fewer than two times.
					val = (int)Math.round(Math.random()*9.0);
					if(valueAssignedTracker[val] == 2)
						continue;
					else
					{
						valueAssignedTracker[val] ++;
						cardStore[i][j].setValue(val);
						addCardToList(cardStore[i][j]);
						break;
					}
				}
			}
		}
		assignTextures();
	}
	
	private void assignTextures()
	{
		DataStore store = DataStore.getInstance();
		Texture t = (Texture)store.getObject(Game.getTimeBasedBackgroundKey());
		background.setTexture(t);
		
		for(int i = 0; i < ROWS; i ++)
			for(int j = 0; j < COLUMNS; j ++)
				cardStore[i][j].assignTextures();
	}
	
	private void addCardToList(MemoryCard c)
	{
		// The stored list index must equal the card's position in the list, because
		// removeCardFromList removes by that index.
		c.setListIndex(cards.size());
		cards.add(c);
	}
	
	private void removeCardFromList(MemoryCard c)
	{
		int index = c.getListIndex();
		// Removing by index shifts the later cards left, so they are renumbered. For example,
		// removing index 3 of 20 moves cards 4 to 19 into slots 3 to 18.
		cards.remove(index);
		int len = cards.size();
		for(int i = index; i < len; i ++)
		{
			MemoryCard card = cards.get(i);
			card.setListIndex(i);
		}
	}
	
	/**
	 * Reads the cards back under saveState's keys. A value whose two cards are both open was
	 * matched; every other card returns to play closed, so a pair that was being decided is
	 * turned over again.
	 */
	@Override
	public void loadState(Bundle b) 
	{
		int[] openedPerValue = new int[MemoryCard.TOTAL_VALUES];
		int k = 0;
		for(int i = 0; i < ROWS; i ++)
			for(int j = 0; j < COLUMNS; j ++)
			{
				cardStore[i][j].loadState(Integer.toString(k ++), b);
				if(cardStore[i][j].getCurrentState() == MemoryCard.STATE_OPENED)
					openedPerValue[cardStore[i][j].getValue()] ++;
			}
		
		// After a load no pair is waiting: the open slots are cleared, and the play list is
		// rebuilt in grid order with list indexes renumbered from 0.
		touchCounter = 0;
		calculateMatch = false;
		openCards[0] = null;
		openCards[1] = null;
		cards.clear();
		for(int i = 0; i < ROWS; i ++)
			for(int j = 0; j < COLUMNS; j ++)
				if(openedPerValue[cardStore[i][j].getValue()] < 2)
				{
					cardStore[i][j].setCurrentState(MemoryCard.STATE_CLOSED);
					addCardToList(cardStore[i][j]);
				}
		setGameTimer(b.getDouble(GAME_TIMER_KEY));
	}

	@Override
	public void onPause() 
	{
	}

	@Override
	public void onResume() 
	{
		assignTextures();
	}

	@Override
	public void render(GL10 gl) 
	{
		background.render(gl);
		// Only unmatched cards are drawn. Smoke and the timer come after them so they stay on top.
		Iterator<MemoryCard> iterator = cards.iterator();
		while(iterator.hasNext())
		{
			MemoryCard card = iterator.next();
			card.render(gl);
		}
		smokeEmitter.render(gl);
		gameTimerSprite.render(gl);
	}

	@Override
	public void restart() {
		setupGame();
	}

	@Override
	public void saveState(Bundle b) {
		int k = 0;
		for(int i = 0; i < ROWS; i ++)
			for(int j = 0; j < COLUMNS; j ++)
			{
				// Keys run from 0 to 19 in row-major order, k = i*5 + j, which is the same order
				// loadState reads them back in.
				String kString = Integer.toString(k ++);
				cardStore[i][j].saveState(kString, b);
			}	
		b.putDouble(GAME_TIMER_KEY, gameTimer);
	}

	@Override
	public void update(double seconds) 
	{
		// While the game is paused or over, neither the timer, the match decision nor the smoke
		// advances.
		if(isPaused() || isGameOver())
			return;
		
		setGameTimer(gameTimer + seconds);
		
		if(calculateMatch)
		{
			matchDecisionTimer += seconds;
			// The half-second delay leaves both opened cards visible before they are compared.
			if(matchDecisionTimer >= MATCH_DECISION_TIME_INTERVAL)
			{
				matchDecisionTimer = 0;
				// The flag is cleared before manageMatches, so the next touch is accepted again.
				calculateMatch = false;	
				manageMatches();
				manageGameEnd();
			}
		}
		
		smokeEmitter.update(seconds);
	}
	
	private void manageGameEnd()
	{
		if(cards.size() == 0)
			setGameOver(true);
	}

	private void manageMatches()
	{
		Log.d("MemoryMiniGame", Integer.toString(openCards[0].getValue()) + " " + Integer.toString(openCards[1].getValue()));
		if(openCards[0].getValue() == openCards[1].getValue())
		{
			// The removal order does not matter, because removeCardFromList renumbers the
			// remaining indexes after each removal.
			removeCardFromList(openCards[0]);
			removeCardFromList(openCards[1]);	
			Vector2 t = openCards[0].getTranslate();
			smokeEmitter.emitSmokePoofs(t.x, t.y);
			t = openCards[1].getTranslate();
			smokeEmitter.emitSmokePoofs(t.x, t.y);
			SoundManager manager = SoundManager.getInstance();
			manager.playSFX(shootSound, 0, 1.0f);
		}	
		else
		{
			// On a mismatch both cards are turned face down and stay in the play list.
			openCards[0].setCurrentState(MemoryCard.STATE_CLOSED);
			openCards[1].setCurrentState(MemoryCard.STATE_CLOSED);
		}
		openCards[0] = openCards[1] = null;
	}
	
	@Override
	public void onGameOver() 
	{
		GameDataHelper.MiniGameData[] data = GameDataHelper.readMiniGameData();
		// Lower times are better, and 0 means no record yet. The time is stored truncated, so 37.8
		// seconds records 37, and a later 37.5 does not replace it because 37 > 37.5 is false.
		if(data[MiniGameSelectScene.MINIGAME_MEMORY].highScore == 0 || data[MiniGameSelectScene.MINIGAME_MEMORY].highScore > gameTimer)
		{
			data[MiniGameSelectScene.MINIGAME_MEMORY].highScore = (int)gameTimer;
			GameDataHelper.writeMiniGameData(data);
		}
	}

}
