package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * The <code>GameButton</code> class represents a button in the game.
 */
public class GameButton extends GraphicObject
{
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Static                                                                                        //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private static final int INVALID_ID = -1;
	
	/**
	 * One click sound is shared by every button; -1 means no sound is loaded, and both playback
	 * paths skip the sound in that state.
	 */
	private static int clickSound = -1;
	
	/**
	 * Safe to call more than once: a sound that is already loaded is not loaded again.
	 */
	public static void loadSound()
	{
		if(clickSound == -1)
			clickSound = SoundManager.getInstance().loadSFX(R.raw.button_click);
	}
	
	public static void unloadSound()
	{
		if(clickSound != -1)
		{
			// Resetting to -1 after unloading stops later releases from playing a freed sound and
			// lets loadSound load it again.
			SoundManager.getInstance().unloadSFX(clickSound);
			clickSound = -1;
		}
	}
	
	/**
	 * The <code>ButtonHandler</code> interface is used to receive notifications about what is
	 * happening to the GameButton. Implementing this interface allows objects to receive 
	 * notifications when touches occur on the button.
	 * 
	 */
	public interface ButtonHandler
	{
		/** 
		 * Called when the GameButton is touched down.
		 */
		public abstract void onButtonDown();
		
		/**
		 * Called when the GameButton is released.
		 */
		public abstract void onButtonUp();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Member Variables                                                                              //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** The ID of the pointer that was used to touch the button last. */
	private int id;
	
	/** The up <code>Texture</code> of the button. */
	private Texture up;
	/** The down <code>Texture</code> of the button. */
	private Texture down;
	
	/** The <code>ButtonHandler</code> that will be notified of what is happening to the button. */
	private ButtonHandler buttonHandler;
	
	/** <code>true</code> if the button has been touched, and <code>false</code> otherwise. */
	private boolean touched;
	
	/** <code>true</code> if the click sound should be played, <code>false</code> otherwise. */
	private boolean playSound;
	/** The touch <code>Rect</code> used to decide if the button has been touched. */
	private Rect touchRect;
	/** <code>true</code> if the touch <code>Rect</code> is set, <code>false</code> otherwise. */
	private boolean touchRectAssigned;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Public                                                                                        //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the touch rect of the button. If it is not set, then the default rect from the texture is used.
	 * 
	 * @param l the left coordinate of the rect
	 * @param t the top coordinate of the rect
	 * @param r the right coordinate of the rect
	 * @param b the bottom coordinate of the rect
	 */
	public void setTouchRect(int l, int t, int r, int b)
	{
		// Once assigned, this rect replaces getRect() for every later touch test. Nothing clears
		// the flag again.
		touchRect.set(l, t, r, b);
		touchRectAssigned = true;
	}
	
	/** 
	 * The default constructor. 
	 */
	public GameButton() { init(); }
	
	/** 
	 * A constructor that creates the button and assigns textures to it.
	 * 
	 * @param textureUp the Texture for the up state 
	 * @param textureDown the Texture for the down state
	 */
	public GameButton(Texture textureUp, Texture textureDown)
	{
		// init must run first so touchRect exists and playSound starts enabled.
		init();
		// The button starts out showing its up texture.
		setTexture(textureUp);
		up = textureUp;
		down = textureDown;
	}
	
	/**
	 * Sets the up texture of the button.
	 * 
	 * @param textureUp the texture for the up state
	 */
	public void setTextureUp(Texture textureUp)
	{
		up = textureUp;
		// The new up texture is shown at once. A new down texture (setTextureDown) only appears on
		// the next press.
		setTexture(textureUp);
	}
	
	/**
	 * Sets the down texture of the button.
	 * 
	 * @param textureDown the texture for the down state
	 */
	public void setTextureDown(Texture textureDown)
	{
		down = textureDown;
	}
	
	/**
	 * Gets the up texture of the button.
	 * 
	 * @return the up <code>Texture</code>
	 */
	public Texture getTextureUp()
	{
		return up;
	}
	
	/**
	 * Gets the down texture of the button.
	 * 
	 * @return the down <code>Texture</code>
	 */
	public Texture getTextureDown()
	{
		return down;
	}
	
	/**
	 * Sets the <code>ButtonHandler</code> for this button. The handler will be notified of what happens to the button.
	 * 
	 * @param bh the <code>ButtonHandler</code> used to handle button touches
	 */
	public void setHandler(ButtonHandler bh)
	{
		buttonHandler = bh;
	}
	
	/**
	 * Gets the set <code>ButtonHandler</code>.
	 * 
	 * @return the used <code>ButtonHandler</code>, <code>null</code> if nothing is set
	 */
	protected ButtonHandler getHandler()
	{
		return buttonHandler;
	}
	
	/**
	 * Sets the touched state of the button.
	 * 
	 * @param touched <code>true</code> if the button is touched, <code>false</code> otherwise
	 */
	protected void setTouched(boolean touched)
	{
		this.touched = touched;
	}
	
	/**
	 * Handles a touch event on this GameButton. The event must be a touch event on the screen.
	 * If the event occurs in the touch rect of the GameButton, then the display texture is switched
	 * out and the <code>ButtonHandler</code> (if set) is notified.
	 * 
	 *  @param event the <code>MotionEvent</code> used for the touch
	 */
	public void handleTouchesOnScreen(MotionEvent event)
	{
		// Hidden buttons ignore touches completely, and any finger id they already track is kept.
		if(!getVisible())
			return;
	
		Rect r;
		
		if(touchRectAssigned)
			r = touchRect;
		else
			r = this.getRect();
		
		int action = event.getAction();
		// Masking strips the pointer index bits, so a down or up from any finger reaches the
		// matching case.
		int maskedAction = action & MotionEvent.ACTION_MASK;
		SceneManager sm = SceneManager.getInstance();
		
		switch(maskedAction)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// The pointer index comes from the action bits, but the id is stored because
				// indices can shift between events while an id stays with its finger.
				int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);
				
				// Coordinates are converted to screen space here. handleTouches uses GL space
				// instead, so the rect must be in the space of the method used.
				float x = sm.convertXtoScreen(event.getX(pointerIndex));
				float y = sm.convertYtoScreen(event.getY(pointerIndex));
				
				// The casts truncate, and Rect.contains includes the left and top edges but not
				// the right and bottom. With rect (10,10,50,50), x 49.9 hits and x 50.0 misses.
				if(r.contains((int)x, (int)y))
				{
					// Any finger pressing inside takes the button over, even if another finger
					// already holds it.
					id = pointerId;
					buttonDown();
				}
			}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Only the tracked finger releases the button, and it counts wherever it is
				// lifted. Other fingers lifting are ignored.
				if(id != INVALID_ID)
				{
					int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					int pointerId = event.getPointerId(pointerIndex);
					
					if(pointerId == id)
						buttonUp();	
				}
				break;
			case MotionEvent.ACTION_MOVE:
			{
				// Move events carry no pointer index, so this always examines pointer index 0.
				int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);
				
				float x = sm.convertXtoScreen(event.getX(pointerIndex));
				float y = sm.convertYtoScreen(event.getY(pointerIndex));
				
				if(r.contains((int)x, (int)y))
				{
					// Sliding into the rect presses the button only while no finger holds it.
					if(id == INVALID_ID)
					{
						id = pointerId;
						buttonDown();
					}
				}
				else
				{
					// Leaving the rect counts as a full release: up texture, click sound and
					// onButtonUp.
					if(id == pointerId)
					{
						id = INVALID_ID;
						buttonUp();
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Handles a touch event on this GameButton. The event coordinates are converted to GL coordinates.
	 * If the event occurs in the touch rect of the GameButton, then the display texture is switched
	 * out and the <code>ButtonHandler</code> (if set) is notified.
	 * 
	 *  @param event the <code>MotionEvent</code> used for the touch
	 */
	public void handleTouches(MotionEvent event)
	{
		if(!getVisible())
			return;
		
		Rect r;
		
		if(touchRectAssigned)
			r = touchRect;
		else
			r = this.getRect();
		
		int action = event.getAction();
		int maskedAction = action & MotionEvent.ACTION_MASK;
		SceneManager sm = SceneManager.getInstance();
		
		switch(maskedAction)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);
				
				// Same logic as handleTouchesOnScreen, but points are converted to GL coordinates.
				float x = sm.convertXtoGL(event.getX(pointerIndex));
				float y = sm.convertYtoGL(event.getY(pointerIndex));
				
				if(r.contains((int)x, (int)y))
				{
					id = pointerId;
					buttonDown();
				}
			}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if(id != INVALID_ID)
				{
					int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					int pointerId = event.getPointerId(pointerIndex);
					
					if(pointerId == id)
						buttonUp();	
				}
				break;
			case MotionEvent.ACTION_MOVE:
			{
				int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);
				
				float x = sm.convertXtoGL(event.getX(pointerIndex));
				float y = sm.convertYtoGL(event.getY(pointerIndex));
				
				if(r.contains((int)x, (int)y))
				{
					if(id == INVALID_ID)
					{
						id = pointerId;
						buttonDown();
					}
				}
				else
				{
					if(id == pointerId)
					{
						id = INVALID_ID;
						buttonUp();
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Does not change 'touched', so isTouched reflects only the handleTouch path.
	 */
	private void buttonDown()
	{
		setTexture(down);
		if(buttonHandler != null)
			buttonHandler.onButtonDown();
	}
	
	private void buttonUp()
	{
		// Order: restore the texture, play the click, notify the handler, then drop the tracked
		// id. Every release path ends with no finger tracked.
		setTexture(up);
		
		if(playSound && clickSound != -1)
			SoundManager.getInstance().playSFX(clickSound, 0, 1.0f);
		
		if(buttonHandler != null)
			buttonHandler.onButtonUp();
		
		id = INVALID_ID;
	}
	
	/**
	 * Handle a touch event for this <code>GameButton</code>. If the press occurs within the button, then the 
	 * down texture is displayed. Once the button is released, an optional <code>ButtonHandler</code> is notified.
	 * <p>
	 * NOTE: This method does not handle multi-touch events. Therefore, it is preferable to use the non-legacy
	 * method of handling touch events (<code>handleTouches</code>).
	 * 
	 * @param event the <code>MotionEvent</code> to handle
	 */
	public void handleTouch(MotionEvent event)
	{
		// The single-touch path clears 'touched' when hidden, so a hidden button never reports a
		// press.
		if(!getVisible())
		{
			touched = false;
			return;
		}
		
		// Always reads pointer index 0.
		handle(event, 0);
	}
	
	/**
	 * Returns whether or not this <code>GameButton</code> is touched.
	 * 
	 * @return <code>true</code> if this button is in the down state, <code>false</code> otherwise
	 */
	public boolean isTouched()
	{
		return touched;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Private                                                                                       //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private void init()
	{
		id = INVALID_ID;
		touched = false;
		playSound = true;
		touchRect = new Rect();
		touchRectAssigned = false;
	}
	
	public void enableClickSound()
	{
		playSound = true;
	}
	
	public void disableClickSound()
	{
		playSound = false;
	}
	
	/**
	 * Compares the raw action, so pointer down/up and move events never press or release here.
	 * Moving outside the rect cancels a press without a sound or a handler call.
	 */
	private void handle(MotionEvent event, int pointerIndex)
	{
		SceneManager sm = SceneManager.getInstance();
		Rect r;
		
		if(touchRectAssigned)
			r = touchRect;
		else
			r = this.getRect();
		
		int x = (int)sm.convertXtoGL(event.getX(pointerIndex));
		int y = (int)sm.convertYtoGL(event.getY(pointerIndex));
		
		if(r.contains(x, y))
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				setTexture(down);
				
				if(buttonHandler != null)
					buttonHandler.onButtonDown();
				
				touched = true;
			}
			else if(event.getAction() == MotionEvent.ACTION_UP && touched)
			{
				setTexture(up);
				touched = false;
				
				if(clickSound != -1 && playSound)
					SoundManager.getInstance().playSFX(clickSound, 0, 1.0f);
				
				if(buttonHandler != null)
					buttonHandler.onButtonUp();
			}	
		}
		else
		{
			if(touched)
			{
				setTexture(up);
				touched = false;
			}
		}
	}
}
