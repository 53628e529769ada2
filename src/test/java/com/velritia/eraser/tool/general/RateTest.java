/*
 * Checks the rating prompt and the drawer's outbound links. The first test sets the export counter
 * to 3, reports the app as the foreground process and saves an image, so this fourth export shows
 * the rating dialog. Accepting twice opens the app's store page, records userHasRated and closes
 * the dialog. The second test clicks drawer items and reads each started intent: a mail chooser
 * wrapping ACTION_SENDTO, then ACTION_VIEW links in item order.
 */
package com.velritia.eraser.tool.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RateTest extends AppTest {
	private static final String MARKET = "market://details?id=com.velritia.eraser.tool";

	@Test
	public void theFourthExportAsksForARatingThatOpensThePlayStore() throws Exception {
		// Three exports were counted before; the app is in the foreground.
		PrefWrapper.set("rate_count", 3);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// Robolectric's ActivityManager now lists just this app's process, at foreground
		// importance.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		grantStorage();
		startWithPhoto(picture(new File(app().getCacheDir(), "photo.png"), 200, 150, Color.BLUE));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		clickItem(exportSheet(), 0); // save image
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
		Dialog rate = ShadowDialog.getLatestDialog();
		// The first OK moves the dialog to a second step titled with the review request; the
		// second OK opens the store.
		rate.findViewById(R.id.dialog_swiping_button_ok).performClick();
		idle();
		assertEquals(app().getString(R.string.Leave_a_review), ((TextView) rate.findViewById(R.id.dialog_swiping_title)).getText().toString());
		rate.findViewById(R.id.dialog_swiping_button_ok).performClick();
		idle();
		assertEquals(MARKET, shadowOf(app()).getNextStartedActivity().getDataString());
		assertTrue(PrefWrapper.get("userHasRated", false));
		assertFalse(rate.isShowing());
	}

	@Test
	public void drawerLinksMailAndRateStartTheirIntents() {
		start();
		drawerItem(R.id.nav_contact_us);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(app().getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		int[] items = { R.id.nav_facebook, R.id.nav_instagram, R.id.nav_twitter, R.id.nav_rate_quasatro };
		String[] urls = { "https://www.facebook.com/exampleapp/", "https://www.instagram.com/example_app/", "https://twitter.com/example_app", MARKET };
		// items and urls pair by index; each click's intent is taken before the next click, so the
		// order must match.
		for (int i = 0; i < items.length; i++) {
			drawerItem(items[i]);
			Intent link = shadowOf(app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(urls[i], link.getDataString());
		}
	}
}
