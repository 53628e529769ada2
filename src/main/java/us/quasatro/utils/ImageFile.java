package us.quasatro.utils;

import us.quasatro.eagle.Image;

/**
 * Reads and writes images through native code; returned images wrap native handles.
 */
public class ImageFile
{
	/**
	 * read image from the file
	 * @param filePath file path
	 * @return image
	 */
	public static native Image readImage( String filePath, int maxSize, int orientation );
	
	/**
	 * save existing image handle to the file
	 * @param handle image handle
	 * @param filePath file path
	 */
	public static native void saveImage( long handle, String filePath, int quality );
}
