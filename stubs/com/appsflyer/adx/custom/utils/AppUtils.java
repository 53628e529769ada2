// Stand-in for the AppsFlyer ad SDK's rate prompt: shows nothing, only logs the request.
package com.appsflyer.adx.custom.utils;

import android.app.Activity;
import android.util.Log;

public class AppUtils {

	public static void showRate(Activity activity) {
		Log.i("AppUtils", "showRate: " + activity.getClass().getSimpleName());
	}
}
