package us.quasatro.oculus;

import android.graphics.PointF;
import android.os.Handler;

import us.quasatro.eagle.Image;
import us.quasatro.utils.L;
import us.quasatro.utils.QuasatroLooper;

/**
 * NDK cut correction engine wrapper
 */
public class InteractiveCutEngine extends QuasatroLooper
{
	/**
	 * listener for commit process finished
	 */
	public interface CommitListener
	{
		/**
		 * called by engine on finish
		 */
		public void onCommitDone( );
	}

	/**
	 * The engine being corrected; its native engine is freed together with this one when the loop
	 * ends.
	 */
	private CutEngine cutEngine;

	private Handler uiHandler;

	private long coreHandle;

	private CommitListener commitListener;

	private boolean bgd;
	
	/**
	 * @param cutEngine cut engine to correct
	 */
	public InteractiveCutEngine( CutEngine cutEngine )
	{
		this.cutEngine = cutEngine;
		coreHandle = initWithEngine( cutEngine.getHandle( ) );
		// The Handler binds to the constructing thread's looper, so construct on the UI thread for
		// commit to land there.
		uiHandler = new Handler( );
	}

	private native void addLine( long handle, PointF start, PointF stop, int width, int height );
	private native void commit( long handle );
	private native Image getMask( long handle );
	private native boolean hasChanges( long handle );
	private native long initWithEngine( long engineHandle );
	private native boolean isEmpty( long handle );
	private native boolean isTop( long handle );
	private native void processCurrent( long handle, boolean bgd );
	private native void redo( long handle );
	private native void release( long handle );
	private native void reset( long handle );
	private native void undo( long handle );

	/**
	 * add line for processing
	 * @param start line start
	 * @param stop line stop
	 */
	public void addLine( PointF start, PointF stop, int width, int height )
	{
		addLine( coreHandle, start, stop, width, height );
	}

	@Override
	protected synchronized void afterLoop( )
	{
		super.afterLoop( );

		if( 0 != coreHandle )
		{
			release( coreHandle );
			// The wrapped cut engine is released here too, since this engine was initialised from
			// its handle and is its last user.
			cutEngine.forceRelease( );
			coreHandle = 0;
		}
	}
	
	/**
	 * pass correct image to the caller cut engine
	 */
	public void commit( )
	{
		// Runs on the UI thread when posted by commitWrapper, so the listener is also called
		// there. A commit posted before the loop ended finds the engine released and does nothing.
		synchronized( this )
		{
			if( 0 == coreHandle )
				return;
			commit( coreHandle );
		}
		
		if( null != commitListener )
		{
			commitListener.onCommitDone( );
		}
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
	 * return current correct image
	 * @return correct image
	 */
	public Image getMask( )
	{
		return getMask( coreHandle );
	}
	
	/**
	 * if current engine have done changes
	 */
	public boolean hasChanges( )
	{
		return hasChanges( coreHandle );
	}

	@Override
	protected void inLoop( )
	{
		// Uses the bgd flag stored by the last processCurrent call; a later call may change it
		// before this pass reads it.
		processCurrent( coreHandle, bgd );

		commitWrapper( );		
	}

	/**
	 * if engine is empty
	 * @return true if empty
	 */
	public boolean isEmpty( )
	{
		return isEmpty( coreHandle );
	}
	
	/**
	 * if link to the top
	 * @return true if link to top
	 */
	public boolean isTop( )
	{
		return isTop( coreHandle );
	}

	/**
	 * schedule processing of the current lines in the loop thread
	 */
	public void processCurrent( boolean bgd )
	{
		synchronized( this )
		{
			this.bgd = bgd;
			// Each call schedules one more loop pass over the lines added so far.
			toggle( );
		}
	}

	/**
	 * redo the last undone step
	 */
	public void redo( )
	{
		redo( coreHandle );
	}

	/**
	 * reset engine state
	 */
	public void reset( )
	{
		reset( coreHandle );
	}

	/**
	 * set listener called after each commit
	 * @param listener callback listener
	 */
	public void setCommitListener( CommitListener listener )
	{
		commitListener = listener;
	}
	
	/**
	 * set engine finished
	 */
	public void setFinished( )
	{
		synchronized( this )
		{
			// Stops the wrapped cut engine first so a long cut process cannot hold up the
			// interrupt.
			if( null != cutEngine ) cutEngine.setFinished( );
			interrupt( );
		}
	}

	/**
	 * undo the last step
	 */
	public void undo( )
	{
		undo( coreHandle );
	}

	/**
	 * post commit to the UI thread unless interrupted
	 */
	private void commitWrapper( )
	{
		synchronized( this )
		{
			// Once interrupted no commit is posted; one posted earlier checks the handle that
			// afterLoop clears, so the native state freed there is not used from the UI thread.
			if( !isInterrupted( ) )
			{
				
				uiHandler.post( new Runnable( )
				{
					@Override
					public void run( )
					{
						commit( );
					}
				} );
			}
			else
			{
				L.e( "Cut correction commit cancelled" );
			}
			
		}
	}
}
