// Stand-in for Fabric: keeps the kits it is given and logs their start.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

	private static Fabric instance;
	private final List<Object> kits;

	private Fabric(Object[] kits) {
		this.kits = Arrays.asList(kits);
	}

	public static synchronized Fabric with(Context context, Object... kits) {
		// Each call replaces the instance, while Fabric keeps the first one.
		instance = new Fabric(kits);
		Log.i("Fabric", "kits: " + instance.kits);
		return instance;
	}
}
