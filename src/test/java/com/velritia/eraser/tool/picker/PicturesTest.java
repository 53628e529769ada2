/*
 * Covers the picker's network sources against local test servers whose base URLs are written into
 * preferences before start: an online photos album reached through an account token, downloadable
 * packs grouped in folders, and a paged stock search. Shared helpers tap tabs and album rows and
 * count grid items. assertOnCanvas checks how each test ends: Home shown, the canvas sized like
 * the picked picture, and the last "imagePicker" event naming its source. Each server is stopped
 * in a finally block, so a failed assertion does not leave it running.
 */
package com.velritia.eraser.tool.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.pictures.GooglePhotosServer;
import standin.pictures.PacksServer;
import standin.pictures.StockServer;
import us.quasatro.eagle.Image;

public class PicturesTest extends AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Taps an item of the picker's bottom bar: 1 Photos, 2 Stock, 3 Cuts. */
	private void pickerTab(int position) {
		clickItem(view(R.id.image_picker_toolbar), position);
	}

	/**
	 * Returns the item count reported by the adapter of the RecyclerView with this id; waitFor
	 * polls it to see pages arrive.
	 */
	private int count(int listId) {
		return ((RecyclerView) view(listId)).getAdapter().getItemCount();
	}

	/** The picked picture became the canvas (its size tells which one) and Home is shown. */
	private void assertOnCanvas(int width, int height, String source) {
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		Image image = app().getCanvas().layer().image();
		assertEquals(width + "x" + height, image.width() + "x" + image.height());
		Bundle last = lastEvent("imagePicker");
		assertEquals(source, last.getString("source"));
		// Every caller expects the pick to have been logged with the state changeBackground.
		assertEquals("changeBackground", last.getString("state"));
	}

	/** Opens the photos screen's album list and taps the album in this row. */
	private void chooseAlbum(int row) {
		click(R.id.roll_layout);
		ListView albums = view(R.id.albums_list);
		// The row view is built from the adapter and clicked directly, so the click must be
		// handled by a listener on the row itself rather than by the ListView.
		albums.getAdapter().getView(row, null, albums).performClick();
		idle();
	}

	@Test
	public void googlePhotosAlbumOfTheChosenAccountPicksAPhoto() throws Exception {
		File library = tmp.newFolder("library");
		picture(new File(library, "beach.jpg"), 120, 80, Color.BLUE);
		// A few bytes named as a video give the library a non-image entry that the picker has to
		// skip.
		Files.write(new File(library, "clip.mp4").toPath(), new byte[] { 0, 0, 0, 24 });
		picture(new File(library, "hill.png"), 90, 60, Color.GREEN);
		picture(new File(library, "sky.png"), 70, 50, Color.CYAN);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The last argument is the page size: four files make two pages of two, which fits the
		// later count of three pictures once the clip is dropped.
		GooglePhotosServer server = new GooglePhotosServer(library, "token-1", 2);
		try {
			PrefWrapper.set("pref_google_photos_base_url", server.baseUrl());
			// Settings stored the chosen account; the device holds it and its Photos token.
			Account account = new Account("user@example.com", "com.google");
			PrefWrapper.set("android_account", account.name);
			// The token stored in an earlier run has expired; the device still holds it.
			String scope = "oauth2:https://www.googleapis.com/auth/photoslibrary.readonly";
			PrefWrapper.set("pref_google_photos_token", "token-0");
			start();
			AccountManager accounts = AccountManager.get(activity);
			shadowOf(accounts).addAccount(account);
			accounts.setAuthToken(account, scope, "token-0");
			ListView albums = view(R.id.albums_list);
			// The list needs two rows before index 1, the online photos entry, can be read.
			assertTrue(waitFor(() -> albums.getAdapter().getCount() >= 2, 5000));
			assertEquals(app().getString(R.string.google_photos), ((com.velritia.eraser.tool.picker.AlbumsAdapter.AlbumItem) albums.getAdapter().getItem(1)).getName());
			chooseAlbum(1);
			// The server refuses it, so the app drops it from the device; the account then hands out a new one.
			assertTrue(waitFor(() -> accounts.peekAuthToken(account, scope) == null, 10000));
			accounts.setAuthToken(account, scope, "token-1");
			chooseAlbum(1);
			// Two pages of two items; the video is left out.
			assertTrue(waitFor(() -> count(R.id.photos_recyclerView) == 3, 10000));
			// The fresh token replaced the refused one in preferences.
			assertEquals("token-1", PrefWrapper.get("pref_google_photos_token", ""));
			// Position 1 is the 90x60 hill picture, the second image once the clip is left out.
			clickItem(view(R.id.photos_recyclerView), 1);
			assertOnCanvas(90, 60, "photos");
		} finally {
			server.stop();
		}
	}

	@Test
	public void packsShowTheDefaultAlbumAndPickFromAnother() throws Exception {
		File packs = tmp.newFolder("packs");
		picture(new File(packs, "animals_free/cat.png"), 100, 70, Color.RED);
		picture(new File(packs, "animals_free/dog.png"), 110, 70, Color.RED);
		picture(new File(packs, "city_night/bridge.png"), 130, 90, Color.BLUE);
		PacksServer server = new PacksServer(packs);
		try {
			PrefWrapper.set("pref_packs_base_url", server.baseUrl());
			start();
			TabLayout tabs = view(R.id.photos_tab);
			((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
			assertTrue(waitFor(() -> count(R.id.photos_recyclerView) == 2, 10000));
			// The first album is opened by default, and its folder name animals_free is shown with
			// spaces and capitals.
			assertEquals("Animals Free", ((TextView) view(R.id.roll_name)).getText().toString());
			chooseAlbum(1);
			assertTrue(waitFor(() -> count(R.id.photos_recyclerView) == 1, 10000));
			assertEquals("City Night", ((TextView) view(R.id.roll_name)).getText().toString());
			clickItem(view(R.id.photos_recyclerView), 0);
			assertOnCanvas(130, 90, "photos");
		} finally {
			server.stop();
		}
	}

	/** Pulls the list down past the refresh distance, as a finger does. */
	private void pull(SwipeRefreshLayout layout) {
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		// Down at y 5, moves to 40, 200 and 600, then up at 600, each 16 ms after the last: a
		// 595-pixel drag that rests before lifting.
		float[] ys = { 5, 40, 200, 600, 600 };
		for (int i = 0; i < ys.length; i++) {
			// With five points this yields down, move, move, move, up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 16L * i, action, x, ys[i], 0);
			layout.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	@Test
	public void stockSearchClearRefreshNextPageAndPick() throws Exception {
		File stock = tmp.newFolder("stock");
		for (int i = 0; i < 40; i++) {
			// Widths 40 to 79 give each cat picture its own size; with the two dogs, the server
			// holds 42 pictures.
			picture(new File(stock, String.format("cat_%02d.png", i)), 40 + i, 30, Color.GRAY);
		}
		picture(new File(stock, "dog_a.png"), 150, 100, Color.YELLOW);
		picture(new File(stock, "dog_b.png"), 160, 100, Color.YELLOW);
		StockServer server = new StockServer(stock);
		try {
			PrefWrapper.set("pref_stock_base_url", server.baseUrl());
			start();
			pickerTab(2);
			// Page 1 of the empty query: 36 of the 42 pictures.
			assertTrue(waitFor(() -> count(R.id.stock_recyclerView) == 36, 10000));
			EditText search = view(R.id.stock_search);
			RecyclerView grid = view(R.id.stock_recyclerView);
			search.setText("dog");
			search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			// The user scrolls before the results come.
			grid.scrollBy(0, 100000);
			// The scroll to the end while the search loads must not append another page, so
			// exactly the two dog results remain.
			assertTrue(waitFor(() -> count(R.id.stock_recyclerView) == 2, 10000));
			click(R.id.stock_clear_text);
			assertTrue(waitFor(() -> count(R.id.stock_recyclerView) == 36, 10000));
			assertEquals("", search.getText().toString());
			// A refresh starts the same query anew instead of adding page 1 again.
			pull(view(R.id.stock_swipe_refresh));
			assertTrue(waitFor(() -> count(R.id.stock_recyclerView) != 0, 10000));
			// A count of 72 here would mean page 1 had been appended a second time.
			assertEquals(36, count(R.id.stock_recyclerView));
			// Scrolling to the end loads page 2.
			grid.scrollBy(0, 100000);
			// The 36 from page 1 plus the remaining 6 from page 2 give 42.
			assertTrue(waitFor(() -> count(R.id.stock_recyclerView) == 42, 10000));
			search.setText("dog");
			search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			assertTrue(waitFor(() -> count(R.id.stock_recyclerView) == 2, 10000));
			clickItem(grid, 1);
			// Item 1 of the dog results is dog_b, 160x100.
			assertOnCanvas(160, 100, "stock");
		} finally {
			server.stop();
		}
	}
}
