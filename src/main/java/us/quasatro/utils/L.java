package us.quasatro.utils;

import android.util.Log;

/**
 * wrapper for logging in quasatro app
 */
public class L
{
	/**
	 * tag for billing logging
	 */
	private static final String BILLING_TAG = "BLL";

	/**
	 * should billing logs be shown
	 */
	private static final boolean BILLING_MODE = true;

	/**
	 * tag for debug logging
	 */
	private static final String DEBUG_TAG = "DBG";
	
	/**
	 * should debug logs be shown
	 */
	private static final boolean DEBUG_MODE = true;
	
	/**
	 * tag for profile logging
	 */
	private static final String PROF_TAG = "PRF";
	
	/**
	 * tag for statistics logging
	 */
	private static final String STATISTICS_TAG = "STS";
	
	/**
	 * log message as billing info
	 * @param message message
	 */
	public static void b( String message )
	{
		if( BILLING_MODE )
		{
			Log.i( BILLING_TAG, message );
		}
	}
	
	/**
	 * log message as debug info
	 * @param message message
	 */
	public static void d( String message )
	{
		if( DEBUG_MODE )
		{
			Log.d( DEBUG_TAG, message );
		}
	}

	/**
	 * log message as error
	 * @param message message
	 */
	public static void e( String message )
	{
		if( DEBUG_MODE )
		{
			Log.e( DEBUG_TAG, message );
		}
	}
	
	/**
	 * log message as info
	 * @param message message
	 */
	public static void i( String message )
	{
		if( DEBUG_MODE )
		{
			Log.i( DEBUG_TAG, message );
		}
	}

	/**
	 * log message as profile
	 * @param message message
	 */
	public static void p( String message )
	{
		// Profile messages ignore DEBUG_MODE and are always logged.
		Log.i( PROF_TAG, message );
	}

	/**
	 * log message as statistics data
	 * @param message message
	 */
	public static void s( String message )
	{
	    if( DEBUG_MODE )
                Log.d( STATISTICS_TAG, message );
	}

	/**
	 * log message as warning
	 * @param message message
	 */
	public static void w( String message )
	{
		if( DEBUG_MODE )
		{
			Log.w( DEBUG_TAG, message );
		}
	}
}
