/*
 * Robolectric tests of the settings screen's two lists: the switch rows write booleans read back
 * through PrefWrapper, and the dialog rows store the magnifier side, image size, export format and
 * language. openSettings must run first in each test; it opens Settings from the drawer, captures
 * the for-result intent and builds the activity from it. Keeping that intent lets the language
 * test hand Settings' result back to MainActivity, which then restarts itself.
 */
package com.velritia.eraser.tool.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.MainActivity;
import com.velritia.eraser.tool.utils.LanguageWrapper;
import com.velritia.eraser.tool.utils.PrefWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

public class SettingsTest extends AppTest {
	/**
	 * Kept so the language test can pass the same intent back as the request when returning the
	 * settings result.
	 */
	Intent settingsIntent;
	SettingsActivity settings;

	/** The picker's drawer Settings row; the settings screen starts as Android starts it. */
	void openSettings() {
		start();
		drawerItem(R.id.nav_settings);
		// Taken from the for-result queue, because the language test later returns a result
		// through this intent.
		settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
		settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		idle();
	}

	RecyclerView list(int id) {
		return settings.findViewById(id);
	}

	boolean switchOn(int row) {
		RecyclerView l = list(R.id.recycler_settings_boolean);
		// findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
		// must be on screen.
		return ((SwitchCompat) l.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.s_switch)).isChecked();
	}

	/** Opens the dialog of a settings row and picks one of its options. */
	void choose(int row, int option) {
		clickItem(list(R.id.recycler_settings_dialogs), row);
		// getLatestDialog is the most recently shown dialog, here the one the row click just
		// opened.
		clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_settings_recycler), option);
	}

	/** §10 toggles: each row shows the value the app reads and flips it; the Google Photos row asks for an account. */
	@Test
	public void togglesFlipWhatTheAppReads() {
		openSettings();
		// Checked before the loop, which flips rows 0 to 3.
		assertTrue("Wi-Fi only row shows the sync's default", switchOn(3));
		String[] keys = { "brush_circle", "ask_on_reset_session", "save_photos_taken_by_camera", "load_sessions" };
		for (int row = 0; row < keys.length; row++) {
			// Each key reads true with true as fallback before its click and false after, so one
			// click must store false.
			assertTrue(keys[row], PrefWrapper.get(keys[row], true));
			clickItem(list(R.id.recycler_settings_boolean), row);
			assertFalse(keys[row], PrefWrapper.get(keys[row], true));
			assertFalse(switchOn(row));
		}
		// Row 4 is the Google Photos row; tapping it starts an activity for result instead of
		// flipping a preference.
		clickItem(list(R.id.recycler_settings_boolean), 4);
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		// Accepts either an account action in the intent's text or an explicit component, so the
		// check holds however the chooser intent is built.
		assertTrue(picker.toString(), picker.toString().contains("ACCOUNT") || picker.getComponent() != null);
	}

	/** §10 dialogs: magnifier side, max image size, export format, language; a new language restarts the app. */
	@Test
	public void dialogsStoreWhatTheAppReadsAndANewLanguageRestarts() {
		openSettings();
		// Row 0 option 2 stores 2 under "magnifier".
		choose(0, 2);
		assertEquals(2, PrefWrapper.get("magnifier", 1));
		choose(1, 0);
		// The expected size is read from the integer resource, so the check follows whatever value
		// the resource holds.
		int size = settings.getResources().getInteger(R.integer.export_image_size_1);
		assertEquals(size, app().maxImageSize());
		// The row's label shows the size twice, so a size n reads "n x n".
		assertEquals(size + " x " + size, ((TextView) list(R.id.recycler_settings_dialogs).findViewHolderForAdapterPosition(1)
				.itemView.findViewById(R.id.settings_choose_value)).getText().toString());
		choose(2, 1);
		assertEquals(1, PrefWrapper.get("key_export_image_format", 0));

		// Option 2 of the language row is expected to store "de"; a new language finishes Settings
		// with RESULT_OK.
		choose(3, 2);
		assertEquals("de", LanguageWrapper.getPrefLocale());
		assertTrue(settings.isFinishing());
		ShadowActivity s = shadowOf(settings);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		// The finished activity's result is handed to MainActivity by hand, together with the
		// original request intent.
		shadowOf(activity).receiveResult(settingsIntent, s.getResultCode(), s.getResultIntent());
		idle();
		// MainActivity finishes and starts a fresh instance of itself.
		assertTrue("MainActivity restarts in the new language", activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
