/*
 * Passes an Android AssetManager to native code through one static method; keeps no Java state.
 */
package us.quasatro.utils;

import android.content.res.AssetManager;

public class AssetsHelper
{
	/**
	 * init static assets
	 */
	public static native void initAssets( AssetManager assets );
}
