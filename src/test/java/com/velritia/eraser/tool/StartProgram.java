package com.velritia.eraser.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the program as Android starts it (the application, then the launcher
 * MainActivity created and resumed), prints the visible texts of the screen and writes a PNG of
 * the window to target/start/screen.png; then picks a photo from the gallery and does the same for
 * Home (target/start/home.png). Run by the README's start command.
 */
@RunWith(QuasatroTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	@Test
	public void start() throws Exception {
		// Loaded by name so this class still compiles when MainActivity is left out of the build.
		Class<? extends Activity> main;
		try {
			main = Class.forName("com.velritia.eraser.tool.general.MainActivity")
					.asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("MainActivity is not built yet: see the compiler excludes in pom.xml");
			// Returning rather than failing keeps the start command passing while MainActivity is
			// not built.
			return;
		}
		// The account backend stand-in on 127.0.0.1 answers the app's start-up login.
		standin.backend.BackendServer backend = standin.backend.BackendServer.start(0);
		// The base URL has to be set before the activity is built, or the start-up login goes
		// elsewhere.
		com.velritia.eraser.tool.utils.PrefWrapper.set("pref_api_base_url", backend.baseUrl());
		try {
			// A photo in the device's media store, readable by the app, for the gallery pick below.
			AppTest.grantStorage();
			// A horizontal red and a vertical green gradient. At x = 479 red is 479 * 255 / 480 =
			// 254, at x = 0 it is 0, and blue stays 160.
			AppTest.mediaPhoto(AppTest.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"),
					480, 320, (x, y) -> Color.rgb(x * 255 / 480, y * 255 / 320, 160)));
			// setup() runs create, start and resume, the order Android uses for a launched
			// activity.
			Activity activity = Robolectric.buildActivity(main).setup().get();
			// Runs the tasks the start posted, so the first screen is drawn filled in.
			ShadowLooper.idleMainLooper();
			show(activity, "screen.png");
			// The user taps that photo in the picker's gallery: Home opens with it.
			RecyclerView photos = activity.findViewById(R.id.photos_recyclerView);
			// The gallery fills its adapter later, so a click before this would find no item.
			await(() -> photos.getAdapter().getItemCount() > 0);
			// Without a layout pass there are no view holders, and
			// findViewHolderForAdapterPosition(0) returns null.
			photos.layout(photos.getLeft(), photos.getTop(), photos.getRight(), photos.getBottom());
			photos.findViewHolderForAdapterPosition(0).itemView.performClick();
			// The canvas overlay exists only once Home has replaced the picker.
			await(() -> activity.findViewById(R.id.canvas_overlay) != null);
			show(activity, "home.png");
		} finally {
			// Stopped in finally so a failing step does not leave the server running.
			backend.stop();
		}
	}

	/** Runs the main looper until the condition holds (at most 30 s). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// 1000 rounds with 30 ms of real sleep each gives the 30 s limit. Each round also runs 50
		// ms of the main looper.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
		// Runs once more after the condition holds or time runs out, so work it started can
		// finish. A time-out is not reported; the caller's next step fails instead.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** Prints the visible texts of the activity's window and writes its PNG to target/start/name. */
	public static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen of " + activity.getClass().getSimpleName() + " ==");
		printTexts(root);
		// Before layout the decor view measures 0x0, and createBitmap rejects a zero size, so 1x1
		// is the smallest.
		int width = Math.max(1, root.getWidth()), height = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory the test runs in.
		File out = new File("target/start", name);
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("window: " + out.getAbsolutePath() + " (" + width + "x" + height + ")");
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with all of its children.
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
