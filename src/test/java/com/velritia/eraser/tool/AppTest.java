package com.velritia.eraser.tool;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.velritia.eraser.tool.general.MainActivity;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the job tests: the program runs as Android starts it (QuasatroApplication, then
 * MainActivity), and a test drives it by the views a user touches.
 */
@RunWith(QuasatroTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	/** The account backend stand-in on 127.0.0.1 the app talks to (one per test). */
	protected standin.backend.BackendServer localBackend;

	@org.junit.Before
	public void startLocalBackend() throws IOException {
		// Port 0 lets the system pick a free port. baseUrl carries that port, and the pref points
		// the app at it.
		localBackend = standin.backend.BackendServer.start(0);
		com.velritia.eraser.tool.utils.PrefWrapper.set("pref_api_base_url", localBackend.baseUrl());
	}

	/** A new process has no FileProvider roots yet; the test JVM keeps the last test's (its data folder) in a static cache. */
	@org.junit.Before
	public void forgetFileProviderRoots() throws Exception {
		// If the library renames this private field, getDeclaredField throws NoSuchFieldException
		// and every test fails here.
		java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	@org.junit.After
	public void stopLocalBackend() {
		localBackend.stop();
	}

	/** Ends the activity as Android does when the user leaves, so its loops stop. */
	@After
	public void finishActivity() {
		try {
			if (controller != null) {
				// Follows Android's order. If the test already destroyed the activity, the
				// RuntimeException is caught below.
				controller.pause().stop().destroy();
			}
		} catch (RuntimeException alreadyEnded) {
			// the test ended it itself
		}
	}

	protected QuasatroApplication app() {
		return QuasatroApplication.get();
	}

	/** Starts MainActivity as the launcher does and lets start-up run. */
	protected MainActivity start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	protected MainActivity start(Intent intent) {
		// setup() runs create, start, resume and makes the activity visible.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Starts MainActivity with a photo another app hands in (ACTION_VIEW, as a file manager does). */
	protected MainActivity startWithPhoto(File photo) {
		return start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/png"));
	}

	/** Home on a shared-in photo with a layer the user adds from the gallery: the layers drawer's +, Image, the first photo. */
	protected void homeWithLayer(File photo, File layer) throws IOException {
		grantStorage();
		mediaPhoto(layer);
		startWithPhoto(photo);
		waitFor(() -> top() instanceof com.velritia.eraser.tool.general.HomeFragment, 10000);
		addLayerFromGallery();
	}

	/** On Home: the layers drawer's +, Image, the first photo of the gallery; Home then has one more layer. */
	protected void addLayerFromGallery() {
		// The count is taken before the tap so the wait below checks for exactly one more layer.
		int count = app().getCanvas().layersCount();
		clickTop(R.id.layer_drawer_add_btn);
		// The latest dialog is the layer-adding dialog the + button just opened.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layer_adding_image).performClick();
		idle();
		// The gallery fills in asynchronously, so the wait needs at least one item before a tap.
		waitFor(() -> view(R.id.photos_recyclerView) != null && ((RecyclerView) view(R.id.photos_recyclerView)).getAdapter().getItemCount() > 0, 30000);
		clickItem(view(R.id.photos_recyclerView), 0);
		if (!waitFor(() -> top() instanceof com.velritia.eraser.tool.general.HomeFragment && app().getCanvas().layersCount() == count + 1, 30000)) {
			throw new AssertionError("no layer added from the gallery");
		}
	}

	/** A view of the top fragment (tools are added over Home, whose views carry the same ids). */
	protected <T extends View> T topView(int id) {
		return top().getView().findViewById(id);
	}

	/** Taps a view (e.g. a top-toolbar menu item) of the top fragment. */
	protected void clickTop(int id) {
		View v = topView(id);
		if (v == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceName(id) + " on " + top());
		}
		v.performClick();
		idle();
	}

	/** Taps the item at this position of the top fragment's tool bar (R.id.quasatro_toolbar). */
	protected void clickToolbarItem(int position) {
		clickItem(topView(R.id.quasatro_toolbar), position);
	}

	/** Taps the item at this position of a list, scrolled to it and laid out as on screen. */
	protected void clickItem(RecyclerView list, int position) {
		// scrollToPosition only requests the scroll. itemView lays the list out so the holder
		// exists, because findViewHolderForAdapterPosition returns null for a position that is not
		// laid out.
		list.scrollToPosition(position);
		itemView(list, position).performClick();
		idle();
	}

	/** The view of the list item at this position, the list laid out as on screen. */
	protected static View itemView(RecyclerView list, int position) {
		// Measures at the current size because no frames are drawn to do it.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * Opens the picker's side drawer and taps this menu item or header view; its action runs once the drawer has
	 * closed. The drawer slides only while frames are drawn, which the host does not do, so it opens and closes
	 * at once.
	 */
	protected void drawerItem(int id) {
		android.support.v4.widget.DrawerLayout drawer = view(R.id.drawer_main);
		// false opens the drawer without animation.
		drawer.openDrawer(android.view.Gravity.START, false);
		idle();
		android.support.design.widget.NavigationView nav = view(R.id.nav_view_albums);
		// Menu items are tried first. Otherwise the id must be a view in the first header, or
		// findViewById returns null and performClick throws.
		if (nav.getMenu().findItem(id) != null) {
			nav.getMenu().performIdentifierAction(id, 0);
		} else {
			nav.getHeaderView(0).findViewById(id).performClick();
		}
		drawer.closeDrawer(android.view.Gravity.START, false);
		idle();
	}

	/** Writes a one-colour test picture (PNG, or JPEG for a .jpg name) of this size. */
	protected static File picture(File file, int width, int height, int color) throws IOException {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality of 100 only matters for JPEG and is ignored for PNG.
			b.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Writes a PNG test picture whose pixel (x, y) has the ARGB colour color(x, y). */
	protected static File picture(File file, int width, int height, java.util.function.IntBinaryOperator color) throws IOException {
		int[] px = new int[width * height];
		for (int i = 0; i < px.length; i++) {
			// Pixels are row-major. With width 4, index 6 is (2, 1).
			px[i] = color.applyAsInt(i % width, i / width);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Puts this PNG picture into the device's media store as a camera app does (the row, then the file at its path); returns its content URI. */
	public static Uri mediaPhoto(File picture) throws IOException {
		android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
		android.content.ContentValues row = new android.content.ContentValues();
		row.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
		row.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
		row.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
		// insert creates only the row. The store assigns the file path, which the DATA column
		// returns.
		Uri uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (android.database.Cursor c = resolver.query(uri, new String[] { android.provider.MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			File file = new File(c.getString(0));
			file.getParentFile().mkdirs();
			// Files.copy throws FileAlreadyExistsException if that path exists, so one test cannot
			// add the same name twice.
			java.nio.file.Files.copy(picture.toPath(), file.toPath());
		}
		return uri;
	}

	/** Installs an app whose one activity answers these actions (for this MIME type, if not null), as on the user's device. */
	public static void installApp(String packageName, String label, boolean system, String mimeType, String... actions) throws Exception {
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
		android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
		pi.packageName = packageName;
		pi.applicationInfo = new android.content.pm.ApplicationInfo();
		pi.applicationInfo.packageName = packageName;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = system ? android.content.pm.ApplicationInfo.FLAG_SYSTEM : 0;
		pm.installPackage(pi);
		android.content.ComponentName activity = new android.content.ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(activity);
		for (String action : actions) {
			android.content.IntentFilter filter = new android.content.IntentFilter(action);
			// Implicit intents passed to startActivity only match filters that carry
			// CATEGORY_DEFAULT.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			if (mimeType != null) {
				filter.addDataType(mimeType);
			}
			pm.addIntentFilterForActivity(activity, filter);
		}
	}

	/** The parameters of the statistics event of this category logged last (Firebase stand-in), or null. */
	protected android.os.Bundle lastEvent(String category) {
		java.util.List<com.google.firebase.analytics.FirebaseAnalytics.Event> events = app().getFirebaseAnalytics().getLoggedEvents();
		// Scans from the end so the latest event of the category wins.
		for (int i = events.size() - 1; i >= 0; i--) {
			if (events.get(i).name.equals(category)) {
				return events.get(i).params;
			}
		}
		return null;
	}

	/** Taps Home's share button and returns the list of choices on the export sheet. */
	protected RecyclerView exportSheet() {
		clickTop(R.id.edit_share);
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof android.support.v4.app.DialogFragment && f.getView() != null && f.getView().findViewById(R.id.recycler_view_main_export) != null) {
				return f.getView().findViewById(R.id.recycler_view_main_export);
			}
		}
		throw new AssertionError("no export sheet");
	}

	/** Grants the storage permission, as the user does when the app asks for it. */
	public static void grantStorage() {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Sends a request to the backend stand-in as another client would; the reply is read from the returned connection. */
	protected java.net.HttpURLConnection backendCall(String method, String path, String form, String cookie) throws IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(localBackend.baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (java.io.OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
		}
		// getResponseCode sends the request and waits for the status, so the call is done when
		// this returns.
		c.getResponseCode();
		return c;
	}

	/** Registers an account on the backend stand-in and confirms it by the mailed link, as its owner does. */
	protected void backendAccount(String name, String email, String password) throws IOException {
		backendCall("POST", "register", "name=" + Uri.encode(name) + "&email=" + Uri.encode(email)
				+ "&password=" + password + "&password_confirmation=" + password, null);
		// The confirmation link in the last mail to this address carries the hash as a query
		// parameter.
		backendCall("GET", "register/confirm?hash=" + Uri.parse(localBackend.lastMail(email)).getQueryParameter("hash"), null, null);
	}

	/** Types this text into the validated text field with this id on the top fragment. */
	protected void typeInto(int id, String text) {
		((android.widget.EditText) topView(id).findViewById(R.id.validated_edit_taxt)).setText(text);
	}

	/** Logs in from the picker drawer's Log in row with this e-mail and password. */
	protected void logInByMail(String email, String password) {
		drawerItem(R.id.nav_login_layout);
		typeInto(R.id.login_email, email);
		typeInto(R.id.login_password, password);
		clickTop(R.id.login_btn);
	}

	/** One finger down on the first point, moving through the others, up on the last, on the top fragment's canvas overlay. */
	protected void drag(PointF... points) {
		View overlay = topView(R.id.canvas_overlay);
		long down = SystemClock.uptimeMillis();
		// Runs points.length + 1 times, and the last point is reused for UP. For example, 3 points
		// give DOWN p0, MOVE p1, MOVE p2, UP p2, and 1 point gives DOWN and UP at the same place.
		for (int i = 0; i <= points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			PointF p = points[Math.min(i, points.length - 1)];
			// Event times are 16 ms apart, but the looper clock does not advance between them, so
			// queued handlers see no time pass.
			MotionEvent e = MotionEvent.obtain(down, down + 16L * i, action, p.x, p.y, 0);
			overlay.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** drag() at a finger's pace: time passes after each event, as the queued Pan1/Pan2 reports of UIInteraction need. */
	protected void slowDrag(PointF... points) {
		View overlay = topView(R.id.canvas_overlay);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			PointF p = points[Math.min(i, points.length - 1)];
			// Stamps each event with the current clock and idles after it, so queued reports run
			// between events.
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
			overlay.dispatchTouchEvent(e);
			e.recycle();
			idle();
		}
	}

	/** The pixel of the exported canvas (Renderer.exportBitmap of the app canvas) under this canvas point. */
	protected int canvasPixel(float x, float y) {
		Bitmap b = us.quasatro.canvas.Renderer.exportBitmap(app().getCanvas());
		android.graphics.RectF bg = app().getCanvas().layer().boundingRect();
		// Maps the canvas point through the background layer's bounds into bitmap pixels. For
		// example, left 100, width 200 and bitmap width 400 turn x 150 into 100. A point outside
		// the bounds makes getPixel throw.
		return b.getPixel((int) ((x - bg.left) / bg.width() * b.getWidth()), (int) ((y - bg.top) / bg.height() * b.getHeight()));
	}

	/** Draws the activity's window n times, as the display does, so overlay animations advance. */
	protected void frames(int n) {
		View decor = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because createBitmap throws on a width or
		// height of 0.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < n; i++) {
			decor.draw(new android.graphics.Canvas(screen));
			idle();
		}
	}

	/** Runs the main looper until it and the worker threads have been quiet for a while. */
	protected void idle() {
		// Busy is read before idling. The loop stops after 5 quiet rounds in a row, or at the
		// latest after 400 rounds (20 s of looper time plus about 4 s of real sleep).
		for (int quiet = 0, round = 0; quiet < 5 && round < 400; round++) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			quiet = busy ? 0 : quiet + 1;
			// The real sleep gives worker threads time to post to the main looper.
			sleep(10);
		}
	}

	/** Idles until the condition holds; false after the timeout (a minute at least: hosts may be slow). */
	protected boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		// Waits at least 60000 ms, so a timeout of 10000 still waits a minute.
		long end = System.currentTimeMillis() + Math.max(timeoutMs, 60000);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			sleep(10);
		}
		// Lets the posts triggered by the condition settle before the caller goes on.
		idle();
		return true;
	}

	/** The fragment on top of the activity's fragment container. */
	protected Fragment top() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	protected <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	protected void click(int id) {
		View v = view(id);
		if (v == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceName(id));
		}
		v.performClick();
		idle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}
}
