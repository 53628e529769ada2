package us.quasatro.oculus;

import us.quasatro.eagle.Image;
import us.quasatro.utils.L;
import us.quasatro.utils.QuasatroLooper;

/**
 * NDK cut engine wrapper
 */
public class CutEngine extends QuasatroLooper
{
	/**
	 * Zero means no native engine is held; every native call is guarded by a nonzero check under
	 * the object lock, and release resets it to zero so it is freed once.
	 */
	private long	coreHandle;
	private Image	cutMask;
	private Image	sourceImage;
	
	/**
	 * Constructor
	 * @param handle native engine handle to duplicate
	 * @param sourceImage source image
	 */
	public CutEngine( long handle, Image sourceImage )
	{
		this.sourceImage = sourceImage;
		// The engine works on its own copy of the given native engine, so releasing this wrapper
		// leaves the original handle valid.
		coreHandle = duplicate( handle );
	}

	/**
	 * Constructor
	 * @param sourceImage source image
	 * @param refined whether to initialise the engine with the mask of the source image
	 */
	public CutEngine( Image sourceImage, boolean refined )
	{
		this.sourceImage = sourceImage;
		// With refined set, the engine starts from the mask already carried by the source image
		// instead of a fresh state.
		coreHandle = refined ? initWithMask( this.sourceImage.getHandle( ) ) : init( this.sourceImage.getHandle( ) );
	}
	
	private native boolean contourClosed( long handle );
	private native long duplicate( long handle );
	private native long init(long handle);
	private native long initWithMask(long handle);
	private native void process( long handle, long maskImageHandle );
	private native int progress(long handle);
	private native void release(long handle);
	private native void resetProgress(long handle);
	private native void tryCancelProcessing(long handle);

	@Override
	protected void afterLoop( )
	{
		super.afterLoop( );
		
		// Runs on the loop thread after interruption, so the native engine is freed once
		// processing can no longer use it.
		forceRelease( );
	}

	/**
	 * set cut mask to the image
	 * @param maskImage mask image
	 */
	public void applyMask( Image maskImage )
	{
		synchronized( this )
		{
			if( maskImage != null )
			{
				// try to cancel previous mask processing
				if( 0 != coreHandle )
					tryCancelProcessing( coreHandle );
				
				cutMask = maskImage;
				// Wakes the loop thread so inLoop runs process with the new mask; several toggles
				// before it runs collapse into repeated passes over the latest mask.
				toggle( );
			}			
		}
	}

	public boolean contourClosed( )
	{
		boolean closed = false;
		
		synchronized( this )
		{
			closed = ( 0 != coreHandle ) ? contourClosed( coreHandle ) : false;
		}
		
		return closed;
	}
	
	@Override
	protected void finalize( ) throws Throwable
	{
		if( 0 != coreHandle )
		{
			release( coreHandle );
			coreHandle = 0;
		}
		
		super.finalize( );
	}
	
	/**
	 * in case of forced engine removal
	 */
	public void forceRelease( )
	{
		synchronized( this )
		{
			// From another thread while the loop runs, process may be using the engine: the loop
			// is ended instead, and afterLoop releases the engine once process has returned.
			if( isAlive( ) && this != Thread.currentThread( ) )
			{
				setFinished( );
				return;
			}
			if( 0 != coreHandle )
			{
				release( coreHandle );
				coreHandle = 0;
			}			
		}
	}
	
	/**
	 * handle for native implementation
	 */
	public long getHandle( )
	{
		synchronized( this )
		{
			return coreHandle;
		}
	}

	@Override
	protected void inLoop( )
	{
		// Reads the handle and mask without the lock; only this thread releases the engine while
		// the loop runs (forceRelease from another thread defers to afterLoop).
		if( 0 != coreHandle && null != cutMask )
		{
			L.d( "CUT process started: " + coreHandle );
			long ts = System.currentTimeMillis( );
			
			process( coreHandle, cutMask.getHandle( ) );
			
			L.d( "CUT process finished: " + coreHandle + ", elapsed: " + ( System.currentTimeMillis( ) - ts ) + "ms" );
		}
	}

	/**
	 * current cut processing progress
	 * @return progress for the current cut
	 */
	public int progress( )
	{
		int	status = 0;
		
		synchronized( this )
		{
			status = ( 0 != coreHandle ) ? progress( coreHandle ) : 0;
		}
		
		return status;
	}
	
	/**
	 * reset previous internal progress values
	 */
	public void resetProgress( )
	{
		synchronized( this )
		{
			if ( 0 != coreHandle )
				resetProgress(coreHandle);
		}
	}
	
	/**
	 * set engine finished
	 */
	public void setFinished( )
	{
		synchronized( this )
		{
			// try to cancel previous mask processing
			if( 0 != coreHandle )
				tryCancelProcessing( coreHandle );
			
			// Cancelling first lets a long native process return, so the loop can see the
			// interrupt and reach afterLoop.
			interrupt( );
		}		
	}

}
