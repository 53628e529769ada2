/*
 * Robolectric tests of the Sync Google Photos switch in Settings: turning it on starts an account
 * chooser whose result is written to default shared preferences, and turning it off clears the
 * stored account and token. openSettingsAndTapSync must run first, since it fills settings and
 * rows, which tapSync and syncShownOn read. Started intents are drained from the application's
 * shadow queue by started, so each lookup consumes the intents it skips.
 */
package com.velritia.eraser.tool.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;

import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoogleAccountTest extends AppTest {
	/**
	 * Adapter position of the Sync Google Photos row in the boolean settings list; clickItem and
	 * itemView both address the row by this index.
	 */
	private static final int SYNC_GOOGLE_PHOTOS = 4;
	private SettingsActivity settings;
	private RecyclerView rows;

	/** Opens Settings from the picker's drawer and taps the Sync Google Photos row; answers the intent it starts. */
	private Intent openSettingsAndTapSync() {
		start();
		drawerItem(R.id.nav_settings);
		// The drawer only queues the intent, so the activity is built from it by hand, and setup()
		// takes it through create, start and resume.
		Intent intent = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(SettingsActivity.class.getName()));
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		rows = settings.findViewById(R.id.recycler_settings_boolean);
		return tapSync();
	}

	private Intent tapSync() {
		clickItem(rows, SYNC_GOOGLE_PHOTOS);
		// A null answer means no chooser was started; the off-tap in the first test relies on
		// this.
		return started(i -> "com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(i.getAction()));
	}

	/** The first activity started since the last look that matches, or null. */
	private Intent started(Predicate<Intent> match) {
		// Each getNextStartedActivity call removes one intent from the queue, so non-matching
		// intents are dropped and a later call cannot see them.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
			if (match.test(i)) {
				return i;
			}
		}
		return null;
	}

	/** Whether the Sync Google Photos switch shows on, with the list laid out as on screen. */
	private boolean syncShownOn() {
		return ((SwitchCompat) itemView(rows, SYNC_GOOGLE_PHOTOS).findViewById(R.id.s_switch)).isChecked();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	@Test
	public void syncGooglePhotosStoresThePickedAccountAndOffClearsIt() {
		Intent picker = openSettingsAndTapSync();
		// Hands the chooser's own intent back to Settings with an account name and type, as if the
		// chooser returned them.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@gmail.example")
				.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
		// Lets queued main-looper work run before the preferences and the switch are read.
		idle();
		assertEquals("ann@gmail.example", prefs().getString("android_account", null));
		assertTrue(prefs().getBoolean("pref_change_google_photos_account", false));
		assertTrue(syncShownOn());
		// Picking an account does not by itself grant pro.
		assertFalse(app().getInventory().isPro());

		// commit writes synchronously; seeding a token and clearing the change flag lets the
		// off-tap's effect on both be observed.
		prefs().edit().putString("pref_google_photos_token", "token-1").putBoolean("pref_change_google_photos_account", false).commit();
		// With an account stored, the tap turns sync off without starting the chooser.
		assertNull(tapSync());
		assertNull(prefs().getString("android_account", null));
		assertNull(prefs().getString("pref_google_photos_token", null));
		// Turning sync off sets the change flag again.
		assertTrue(prefs().getBoolean("pref_change_google_photos_account", false));
		assertFalse(syncShownOn());
	}

	@Test
	public void cancellingTheAccountPickerLeavesSyncOff() {
		Intent picker = openSettingsAndTapSync();
		// A cancelled chooser delivers no data intent.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(prefs().getString("android_account", null));
		assertFalse(syncShownOn());
	}
}
