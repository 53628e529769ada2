package us.quasatro.oculus;

import us.quasatro.eagle.Image;
import us.quasatro.utils.L;
import us.quasatro.utils.QuasatroLooper;

/**
 * NDK hair engine wrapper
 *
 */
public class HairEngine extends QuasatroLooper
{
	/**
	 * Zero means no native engine; forceRelease sets it to zero, but alphaMask, fgMask and result
	 * pass it to native code without checking.
	 */
	private long	coreHandle;
	private Image	mask;
	private Image	sourceImage;
	
	/**
	 * Constructor
	 */
	public HairEngine( long handle, Image sourceImage )
	{
		this.sourceImage = sourceImage;
		// Keeps its own copy of the given native engine rather than sharing the caller's handle.
		coreHandle = duplicate( handle );
	}
	
	/**
	 * Constructor
	 */
	public HairEngine( Image sourceImage )
	{
		this.sourceImage = sourceImage;
		coreHandle = init( this.sourceImage.getHandle( ) );
	}
	
	private native Image alphaMask( long handle );
	private native boolean canProcess( long handle, long maskHandle );
	private native long duplicate( long handle );
	private native Image fgMask( long handle );
	private native long init(long imageHandle);
	private native void process( long handle, long maskHandle );
	private native int progress( long handle );
	private native void release( long handle );
	private native Image result( long handle, long sourceImageHandle, float scale );
	
	@Override
	protected void afterLoop( )
	{
		super.afterLoop( );
		
		// Frees the native engine on the loop thread once the loop ends.
		forceRelease( );
	}
	
	/**
	 * alpha mask from the engine
	 * @return alpha mask image
	 */
	public Image alphaMask( )
	{
		return alphaMask( coreHandle );
	}

	/**
	 * set current mask to the image
	 * @param mask mask image
	 */
	public void applyMask( Image mask )
	{
		synchronized( this )
		{
			if( mask != null )
			{
				this.mask = mask;
				toggle( );				
			}
		}
	}
	
	/**
	 * foreground mask from the engine
	 * @return foreground mask image
	 */
	public Image fgMask( )
	{
		return fgMask( coreHandle );
	}
	
	@Override
	protected void finalize( ) throws Throwable
	{
		// Unlike forceRelease this does not reset the handle, so it relies on running only once
		// per object.
		if( 0 != coreHandle )
			release( coreHandle );
		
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
				interrupt( );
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
		// The native canProcess check lets the engine skip a mask it cannot use; the loop then
		// simply waits for the next toggle.
		if( 0 != coreHandle && null != mask && canProcess( coreHandle, mask.getHandle( ) ) )
		{
			L.d( "Hair process started: " + coreHandle );
			long ts = System.currentTimeMillis( );
			
			process( coreHandle, mask.getHandle( ) );
			
			L.d( "Hair process finished: " + coreHandle + ", elapsed: " + ( System.currentTimeMillis( ) - ts ) + "ms" );
		}
	}
	
	/**
	 * current progress for hair mask process
	 * @return current progress state
	 */
	public int progress( )
	{
		synchronized( this )
		{
			return ( 0 != coreHandle ) ? progress( coreHandle ) : 0;			
		}
	}
	
	/**
	 * create result image
	 * @param scale scale to get image
	 * @return result image
	 */
	public Image result( float scale )
	{
		// The result is built from the source image at the given scale, so sourceImage must still
		// hold a live native image.
		return result( coreHandle, sourceImage.getHandle( ), scale );
	}
}
