package us.quasatro.engine;

public final class R
{
	/**
	 * keep default constructor private
	 */
	private R( )
	{		
	}
}
