package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * A slider over a plate that reports the touch's horizontal offset from the plate position,
 * clamped to plus or minus half the plate's x scale.
 */
public class GameHorizontalAnalog
{
	public interface Handler
	{
		public void onTouch(float offset, float maxRange);
		public void onUntouch();
	}
	
	private static final int INVALID_ID = -1;
	private Handler handler;
	
	private GraphicObject slider;
	private GraphicObject sliderPlate;
	private Rect touchRect;
	
	private int id;
	private float range;
	
	public void setTouchRect(Rect r) { touchRect = r; }
	
	public GameHorizontalAnalog()
	{
		handler = null;
		
		slider = new GraphicObject();
		sliderPlate = new GraphicObject();
		
		id = INVALID_ID;
	}
	
	public void setSliderPlateTexture(Texture t)
	{
		sliderPlate.setTexture(t);
	}
	
	public void setSliderTexture(Texture t)
	{
		slider.setTexture(t);
	}
	
	public void setSliderPlateScale(float x, float y)
	{
		sliderPlate.setScale(x, y);
		// The range is half the plate's x scale: scale 200 gives a range of 100.
		range = 0.5f * x;
	}
	
	public void setSliderScale(float x, float y)
	{
		slider.setScale(x, y);
	}
	
	public void setHandler(Handler h)
	{
		handler = h;
	}
	
	public void setTranslate(float x, float y)
	{
		slider.setTranslate(x, y);
		sliderPlate.setTranslate(x, y);
	}
	
	private void manageTouch(float x)
	{
		Vector2 st = sliderPlate.getTranslate();
		slider.setTranslate(x, st.y);
		
		if(handler != null)
		{
			// The slider follows the raw x, but the reported offset is clamped. Plate at 240 and
			// touch at 350 give 110, reported as 100.
			float tRange = x - st.x;
			
			if(tRange > range)
				tRange = range;
			
			if(tRange < -range)
				tRange = -range;
			
			handler.onTouch(tRange, range);
		}
	}
	
	private void manageUntouch()
	{
		slider.setTranslate(sliderPlate.getTranslate());
		
		if(handler != null)
			handler.onUntouch();
	}
	
	public void handleTouches(MotionEvent event)
	{
		SceneManager sm = SceneManager.getInstance();
		
		int action = event.getAction();
		int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int pointerId = event.getPointerId(pointerIndex);
		
		float x = sm.convertXtoGL(event.getX(pointerIndex));
		float y = sm.convertYtoGL(event.getY(pointerIndex));
		
		// Masking strips the pointer index bits, so a down or up from any finger reaches the
		// matching case.
		switch(action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				if(id == INVALID_ID)	// Make sure that we do not have another 'dragging' pointer
				{
					if(touchRect.contains((int)x, (int)y))
					{
						id = pointerId;
						manageTouch(x);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// The tracked finger releases the slider wherever it is lifted.
				if(id == pointerId)
				{
					manageUntouch();
					id = INVALID_ID;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A move carries every finger, so the tracked one is looked up by its id; with no
				// finger tracked there is nothing to move.
				if(id == INVALID_ID)
					break;
				pointerIndex = event.findPointerIndex(id);
				x = sm.convertXtoGL(event.getX(pointerIndex));
				y = sm.convertYtoGL(event.getY(pointerIndex));
				if(touchRect.contains((int)x, (int)y))	// If the touch is active and in our rect
				{
					manageTouch(x);
				}
				else	// If the touch is not in our rect anymore, then manage an untouch
				{
					// The slider recentres until the finger comes back into the rect.
					manageUntouch();
				}
				break;
		}
	}
	
	public void render(GL10 gl10)
	{
		// The plate is drawn first, so the slider shows on top of it.
		sliderPlate.render(gl10);
		slider.render(gl10);
	}
}
