package com.velritia.eraser.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the program as Android starts it (the application, then the launcher
 * MainActivity created and resumed), prints the visible texts of the screen and writes a PNG of
 * the window to target/start/screen.png. Run by the README's start command.
 */
@RunWith(QuasatroTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	@Test
	public void start() throws Exception {
		Class<? extends Activity> main;
		try {
			main = Class.forName("com.velritia.eraser.tool.general.MainActivity")
					.asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("MainActivity is not built yet: see the compiler excludes in pom.xml");
			return;
		}
		// The account backend stand-in on 127.0.0.1 answers the app's start-up login.
		standin.backend.BackendServer backend = standin.backend.BackendServer.start(0);
		com.velritia.eraser.tool.utils.PrefWrapper.set("pref_api_base_url", backend.baseUrl());
		try {
			Activity activity = Robolectric.buildActivity(main).setup().get();
			ShadowLooper.idleMainLooper();
			show(activity);
		} finally {
			backend.stop();
		}
	}

	/** Prints the visible texts of the activity's window and writes its PNG. */
	public static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen of " + activity.getClass().getSimpleName() + " ==");
		printTexts(root);
		int width = Math.max(1, root.getWidth()), height = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start/screen.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("window: " + out.getAbsolutePath() + " (" + width + "x" + height + ")");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
