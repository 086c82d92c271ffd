/*
 * Two-dimensional float vector; instance arithmetic returns new vectors, while the static forms
 * write into a caller-supplied out vector and allocate nothing.
 */
package elvatix.android.games.candyland;

public class Vector2
{
	public float x;
	public float y;
	
	public Vector2()
	{
		x = 0;
		y = 0;	
	}

	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public Vector2 add(Vector2 rhs)
	{
		return new Vector2(x + rhs.x, y + rhs.y);
	}

	public Vector2 subtract(Vector2 rhs)
	{
		return new Vector2(x - rhs.x, y - rhs.y);
	}

	public Vector2 scalarProduct(float rhs)
	{
		return new Vector2(x * rhs, y * rhs);
	}
	
	public Vector2 scalarDivide(float rhs)
	{
		return new Vector2(x / rhs, y / rhs);
	}

	public float getMagnitude()
	{
		return (float) Math.sqrt((x * x) + (y * y));
	}

	public float getMagnitudeSquared()
	{
		return (x * x) + (y * y);
	}

	/**
	 * Angle in degrees from the positive x axis, from -180 up to but not including 180; acos gives
	 * 0 to 180 and y decides the sign. Example: (0, -1) gives -90, (-1, 0) gives -180, and the
	 * zero vector gives 0.
	 */
	public float getAngle()
	{
		float m = getMagnitude();
		float angle = 0;

		if (m == 0)
		{
			angle = 0;
		}
		else
		{
			angle = (float) Math.toDegrees(Math.acos(x / m));

			// If the y is not positive then we want to flip the angle
			if (!(y > 0))
			{
				angle = -angle;
			}
		}

		return angle;
	}

	/**
	 * Leaves a zero vector unchanged rather than dividing by zero.
	 */
	public void normalize()
	{
		float m = getMagnitude();

		if (m != 0)
		{
			x = x / m;
			y = y / m;
		}
	}

	public void negate()
	{
		x = -x;
		y = -y;
	}

	/**
	 * Takes degrees, the same unit getAngle returns.
	 */
	public void setAngleAndMagnitude(float angle, float magnitude)
	{
		double a = Math.toRadians(angle);
		x = (float) (magnitude * Math.cos(a));
		y = (float) (magnitude * Math.sin(a));
	}
	
	public Vector2 getCopy()
	{
		return new Vector2(x, y);
	}
	
	public String toString()
	{
		return String.format("Vector2(%f, %f)", x, y);
	}
	
	
	/**
	 * out may be the same object as an input, since each component is read just before it is
	 * written; TranslateTween relies on this.
	 */
	public static void add(Vector2 one, Vector2 two, Vector2 out)
	{
		out.x = one.x + two.x;
		out.y = one.y + two.y;
	}
	
	public static void subtract(Vector2 one, Vector2 two, Vector2 out)
	{
		out.x = one.x - two.x;
		out.y = one.y - two.y;
	}
	
	public static void scalarProduct(Vector2 one, float scalar, Vector2 out)
	{
		out.x = one.x * scalar;
		out.y = one.y * scalar;
	}
	
	public static void scalarDivide(Vector2 one, float scalar, Vector2 out)
	{
		out.x = one.x / scalar;
		out.y = one.y / scalar;
	}
}
