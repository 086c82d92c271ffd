/*
 * Button that flips between its up and down textures on each release inside its area, with setUp
 * and setDown to force either state.
 */
package elvatix.android.games.candyland;

import android.view.MotionEvent;

public class ToggleGameButton extends GameButton
{

	public ToggleGameButton()
	{
		super();
	}

	public ToggleGameButton(Texture up, Texture down)
	{
		super(up, down);
	}

	public void setUp()
	{
		setTexture(getTextureUp());
	}

	public void setDown()
	{
		setTexture(getTextureDown());
	}

	/**
	 * Every event clears the touched flag first; only an ACTION_UP whose position, converted to GL
	 * coordinates, lies inside the rectangle sets it again, swaps the texture and calls the
	 * handler's onButtonUp. If the current texture is neither up nor down it is left alone, but
	 * the handler is still called.
	 */
	@Override
	public void handleTouch(MotionEvent e)
	{
		setTouched(false);

		if (e.getAction() == MotionEvent.ACTION_UP)
		{
			SceneManager s = SceneManager.getInstance();
			int x = (int) s.convertXtoGL(e.getX());
			int y = (int) s.convertYtoGL(e.getY());

			if (getRect().contains(x, y))
			{
				setTouched(true);			
				
				if (getTexture() == getTextureUp())
				{
					setTexture(getTextureDown());
				}
				else if (getTexture() == getTextureDown())
				{
					setTexture(getTextureUp());
				}
				
				getHandler().onButtonUp();
			}
		}
	}
}
