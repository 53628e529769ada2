package us.quasatro.utils;

public class UserWrapper
{
	private static native boolean checkExisting( int userHash );
	
	public static boolean checkExisting( String userID )
	{
		// Lowercases and turns each of . # $ [ ] into a dash before hashing, so IDs differing only
		// in these characters or in case match. For example "A.b" becomes "a-b".
		String formatted = userID.toLowerCase( ).replaceAll( "\\.|\\#|\\$|\\[|\\]", "-" );
		// String.hashCode is fixed across runs, so the native side can compare against stored
		// hashes; distinct IDs may share a hash.
		int hash = formatted.hashCode( );
		
		return checkExisting( hash );
	}
	
	public static native String getBase64Key();
	
	public static native String getFbsEmail();
	
	public static native String getFbsPassword();
	
	/**
	 * Listener for remote operations
	 */
	public interface RemoteListener
	{
		/**
		 * Remote operation finished
		 * @param success whether operation was successful or not
		 * @param message result message
		 */
		public void onFinished( boolean success, String message );
	}
}
