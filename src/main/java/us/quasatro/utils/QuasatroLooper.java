package us.quasatro.utils;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * looper thread calling inLoop on each toggle
 *
 */
public abstract class QuasatroLooper extends Thread
{
	/**
	 * Starts with one permit, which run takes at once, so inLoop waits for the first toggle.
	 */
	private Semaphore semaphore; 

	/**
	 * Constructor
	 */
	public QuasatroLooper( )
	{
		semaphore = new Semaphore( 1 );
	}
	
	/**
	 * called after loop finished inside the loop thread
	 */
	protected void afterLoop( )
	{
		L.d( "Loop finished: " + this.getClass( ).getSimpleName( ) );
	}
	
	/**
	 * called before loop started inside the loop thread
	 */
	protected void beforeLoop( )
	{
		L.d( "Loop started: " + this.getClass( ).getSimpleName( ) );
	}

	/**
	 * called in a loop
	 */
	protected abstract void inLoop( );
	
	@Override
	public void run( )
	{
		try
		{
			beforeLoop( );
			
			try
			{
				// Takes the initial permit; without it the first tryAcquire would call inLoop
				// before any toggle.
				semaphore.acquire( );
				
				while( !isInterrupted( ) )
				{
					// The two second timeout lets the loop check for interruption even when no
					// toggle comes.
					if( semaphore.tryAcquire( 1, 2000, TimeUnit.MILLISECONDS ) )
					{
						inLoop( );
					}
				}
			}
			catch( Exception e )
			{
				// no need to report anything
			}
			
			// Runs even when an interrupt ends the wait with an exception, because the inner catch
			// swallows it.
			afterLoop( );
		}
		catch( Exception err )
		{
			L.e( "Looper: " + err.getMessage( ) );
		}
	}

	/**
	 * toggle semaphore lock/unlock, so if it is in lock state it will be unlocked and
	 * inLoop will be called
	 */
	public synchronized void toggle( )
	{
		// Each release adds one permit, so two toggles before a pass give two inLoop calls.
		semaphore.release( );
	}
}
