package dorvebex.games.solitaires.FifteenPuzzle;

/**	A pair of int coords: a screen position, a board cell, or a size */
public class Point
{
	public int	x;
	public int	y;

	Point()
	{
	}

	Point(int x, int y)
	{
		set(x,y);
	}

	public void set(int x, int y)
	{
		this.x=x;
		this.y=y;
	}

	/** Sets both coords to the same value, for a square size */
	public void set(int n)			{ set(n,n); }
	/**
	 * Copies the coords; later changes to oPoint do not reach this point.
	 */
	public void set(Point oPoint)	{ set(oPoint.x,oPoint.y); }
}
