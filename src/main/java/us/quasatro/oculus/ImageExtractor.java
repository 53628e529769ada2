package us.quasatro.oculus;

import us.quasatro.eagle.Image;

/**
 * class for image extraction from base image with InteractiveCutEngine
 *
 */
public class ImageExtractor
{
	/**
	 * Native extractor state built from the source image and the correction engine; zero only
	 * after release in finalize.
	 */
	private long coreHandle;

	/**
	 * Constructor
	 * @param sourceImage source image
	 * @param engine cut correction engine providing the mask
	 */
	public ImageExtractor ( Image sourceImage, InteractiveCutEngine engine )
	{
		// The correction engine must still hold a live native handle here, since only its handle
		// is passed on.
		coreHandle = initWithImageAndMask( sourceImage.getHandle( ), engine.getHandle( ) );
	}
	
	private native void extractImages( long handle );
	private native Image getImage( long handle, int index );
	private native int getImageCount( long handle );
	private native long initWithImageAndMask( long sourceHandle, long engineHandle );
	private native void release( long handle );
	private native void setMask( long handle, long maskImage );
	private native void updateMask( long handle, long engineHandle );

	/**
	 * extract images from source according to the mask
	 */
	public void extractImages( )
	{
		// Must run before getImageCount and getImage, which read the images this step produces.
		extractImages( coreHandle );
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
	 * engine handle
	 * @return engine handle
	 */
	public long getHandle( )
	{
		return coreHandle;
	}

	/**
	 * return one of the images
	 * @param index image index
	 */
	public Image getImage( int index )
	{
		// The index is passed to native code unchecked; keep it within zero and getImageCount
		// minus one.
		return getImage( coreHandle, index );
	}
	
	/**
	 * images count
	 */
	public int getImageCount( )
	{
		return getImageCount( coreHandle );
	}

	/**
	 * set initial mask for extraction
	 * @param mask mask
	 */
	public void setMask( Image mask  )
	{
		setMask( coreHandle, mask.getHandle( ) );
	}

	/**
	 * update internal engine state, mask as well
	 * @param engine fix engine with new mask
	 */
	public void updateMask( InteractiveCutEngine engine )
	{
		// Re-reads the mask from the engine, so call it after the engine has committed new
		// changes.
		updateMask( coreHandle, engine.getHandle( ) );
	}
}
