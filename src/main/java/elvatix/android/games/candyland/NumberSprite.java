/*
 * Draws a number as a row of sprites, one per character, textured from a digit sheet shared by all
 * instances. Each setNumber or setNumberString call blanks the existing sprites, rebuilds the
 * digit list and retextures from the leftmost character, adding sprites when needed but never
 * removing them. The stored scale and position are reapplied so that new sprites line up with the
 * old ones.
 */
package elvatix.android.games.candyland;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class NumberSprite
{
	/**
	 * Shared by every instance, and filled from the data store on first construction if
	 * setNumberSheet was not called.
	 */
	private static UniformSpriteSheet	numberSheet						= null;
	public static void setNumberSheet(UniformSpriteSheet s)
	{
		numberSheet = s;
	}
	private ArrayList<GraphicObject>	sprites;
	/**
	 * Row indexes into the sheet, least significant character first, with 10 and 11 used for '/'
	 * and '-'.
	 */
	private ArrayList<Integer>				digits;
	private Vector2						firstLocation;
	private Vector2									scale;
	private boolean									visible;

	public NumberSprite()
	{
		if(numberSheet == null)
		{
			numberSheet = (UniformSpriteSheet) DataStore.getInstance().getObject("NumberSheet");
		}
		sprites = new ArrayList<GraphicObject>();
		digits = new ArrayList<Integer>();
		firstLocation = new Vector2();
		scale = new Vector2();
		visible = true;
	}

	public void setFirstDigitLocation(Vector2 location)
	{
		firstLocation.x = location.x;
		firstLocation.y = location.y;
		int len = sprites.size();
		Vector2 v = new Vector2();
		for(int i = 0; i < len; i++)
		{
			// Digits sit side by side, each one scale.x wide: with x=100 and scale 20, sprite 2
			// lands at 140.
			v.x = location.x + i * sprites.get(i).getScale().x;
			v.y = location.y;
			sprites.get(i).setTranslate(v);
		}
	}

	public void setFirstDigitLocation(float x, float y)
	{
		firstLocation.x = x;
		firstLocation.y = y;
		int l = sprites.size();
		for(int i = 0; i < l; i++)
		{
			sprites.get(i).setTranslate(x + i * sprites.get(i).getScale().x, y);
		}
	}
	
	public void setVisible(boolean visible)
	{
		this.visible = visible;
		for(GraphicObject g : sprites)
		{
			g.setVisible(visible);
		}
	}

	public void setDigitScale(Vector2 digitScale)
	{
		// Keeps the caller's vector itself, so the float overload later writes into that same
		// object.
		scale = digitScale;
		int s = sprites.size();
		for(int i = 0; i < s; i++)
		{
			sprites.get(i).setScale(digitScale);
		}
	}

	public void setDigitScale(float x, float y)
	{
		scale.x = x;
		scale.y = y;
		int s = sprites.size();
		for(int i = 0; i < s; i++)
		{
			sprites.get(i).setScale(x, y);
		}
	}

	public void setNumberString(String numberString)
	{
		digits.clear();
		char ch;
		int length = numberString.length();
		initFill();
		// Scanning from the end stores "12/5" as 5,10,2,1, and any other non-digit character makes
		// parseInt throw.
		for(int i = length - 1; i >= 0; i--)
		{
			ch = numberString.charAt(i);
			if(ch == '/')
			{
				digits.add(10);
			}
			else if(ch == '-')
			{
				digits.add(11);
			}
			else
			{
				digits.add(Integer.parseInt(Character.toString(ch)));
			}
		}
		makeGraphicObjects();
	}
	
	public void setNumber(int number)
	{
		int remaining = number;
		digits.clear();
		initFill();
		// The loop below produces no digits for zero, so zero gets its own branch.
		if(number != 0)
		{
			while(remaining != 0)
			{
				digits.add(remaining % 10);
				remaining /= 10;
			}
			
			makeGraphicObjects();
		}
		else //number is zero
		{
			// Only a sprite that did not exist yet needs scale and position; existing ones were
			// blanked by initFill but keep their layout.
			if(sprites.size() == 0)
			{
				sprites.add(new GraphicObject());
				// The new sprite takes the current visibility, scale and position.
				sprites.get(0).setVisible(visible);
				setDigitScale(scale);
				setFirstDigitLocation(firstLocation);
			}
			sprites.get(0).setTexture(numberSheet.getTextureAt(0, 0));
		}
	}
	
	private void initFill()
	{
		int l = sprites.size();
		for(int i = 0; i < l; i++)
		{
			sprites.get(i).setTexture(null);
		}
	}
	
	private void makeGraphicObjects()
	{
		int size = digits.size();
		int spriteIndex = 0;
		// Walking the digits backwards puts the leftmost character on sprite 0: for 305 the list
		// is 5,0,3, and sprites 0 to 2 get 3, 0 and 5.
		for(int i = size - 1; i >= 0; i--)
		{
			//More digits than sprites
			if(spriteIndex >= sprites.size())
			{
				GraphicObject g = new GraphicObject();
				g.setVisible(visible);
				sprites.add(g);
			}
			sprites.get(spriteIndex).setTexture(numberSheet.getTextureAt(0, digits.get(i)));
			spriteIndex++;
		}
		setDigitScale(scale);
		setFirstDigitLocation(firstLocation);
	}

	public void render(GL10 gl)
	{
		int s = sprites.size();
		for(int i = 0; i < s; i++)
		{
			sprites.get(i).render(gl);
		}
	}
}
