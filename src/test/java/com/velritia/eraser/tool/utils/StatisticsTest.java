/*
 * Drives the app through launch, the help drawer, a photo handed in by another app, Blur, and two
 * export actions. After each step it reads the last event logged under a name and checks its
 * fields against the values the app set. A second test refreshes the push token through the
 * service and checks that the Facebook logger holds the same token as Firebase. It restores the
 * logger's flush behaviour afterwards, whatever the outcome.
 */
package com.velritia.eraser.tool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.notifications.FirebaseInstanceIDService;
import com.velritia.eraser.tool.tools.BlurFragment;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StatisticsTest extends AppTest {
	@Test
	public void eventsCarryTheFieldsTheCodeSets() throws Exception {
		grantStorage();
		// JPEG (high quality) was chosen as the export format in Settings.
		PrefWrapper.set("key_export_image_format", 1);
		start();
		// The silent re-login at launch finds no session on the backend.
		Bundle api = lastEvent("api");
		assertEquals("login", api.getString("requestType"));
		assertEquals(0, api.getInt("userId"));
		// The default of true means a missing key fails the check, just as a true value would.
		assertFalse(api.getBoolean("isSuccess", true));

		drawerItem(R.id.nav_help);
		Bundle help = lastEvent("help");
		assertEquals("drawContour", help.getString("tool"));
		assertEquals("started", help.getString("event"));
		// The default of -1 makes a missing field fail, not pass as 0.
		assertEquals(0, help.getInt("isAutoPopup", -1));

		// Another app hands in a photo, which opens on Home; Blur is applied.
		File photo = picture(new File(app().getCacheDir(), "photo.png"), 180, 120, Color.GREEN);
		// Delivered to the already running activity, so Home reopens on this photo.
		controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/png"));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		clickToolbarItem(5);
		assertTrue(waitFor(() -> top() instanceof BlurFragment, 10000));
		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		assertEquals("Blur", lastEvent("tool").getString("name"));

		clickItem(exportSheet(), 0); // save image
		assertTrue(waitFor(() -> lastEvent("share") != null, 10000));
		Bundle share = lastEvent("share");
		assertEquals("saveImage", share.getString("name"));
		assertEquals(1, share.getInt("format"));
		// The size is the photo's pixel count: 180 × 120 = 21600.
		assertEquals(180 * 120, share.getInt("size"));

		idle();
		clickItem(exportSheet(), 2); // save session
		assertTrue(waitFor(() -> lastEvent("sessions") != null, 10000));
		Bundle session = lastEvent("sessions");
		assertEquals("save", session.getString("sessionType"));
		assertTrue(session.getBoolean("isSave"));
		// The logged ID must be the session the app now holds as active.
		assertEquals(app().getActiveSession().getID(), session.getString("sessionID"));
	}

	@Test
	public void refreshedPushTokenIsHandedToFacebookAppEvents() throws Exception {
		AppEventsLogger.FlushBehavior flush = AppEventsLogger.getFlushBehavior();
		// With explicit flushing only, the logger does not flush by itself while the test reads
		// its state.
		AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
		try {
			Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
			// A private static method, so it is invoked with a null receiver.
			Method registered = AppEventsLogger.class.getDeclaredMethod("getPushNotificationsRegistrationId");
			registered.setAccessible(true);
			assertEquals(FirebaseInstanceId.getInstance().getToken(), registered.invoke(null));
		} finally {
			AppEventsLogger.setFlushBehavior(flush);
		}
	}
}
