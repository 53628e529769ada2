/*
 * Checks the start-up gate for an outdated Play services. Before each test, the store and Play
 * services packages are registered with one shared signature, Play services at version 11000000.
 * Starting the app must then show only the GooglePlayServicesDialog, with no fragment on top. The
 * dialog's OK opens the services page in the store and finishes the activity, while backing out
 * finishes it without starting anything.
 */
package com.velritia.eraser.tool.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.dialogs.GooglePlayServicesDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlayServicesTest extends AppTest {

	/** The device has the Play Store and an outdated Play services, both signed by Google. */
	@Before
	public void outdatedPlayServices() throws Exception {
		// Reads, through reflection, the first element of a static array on a Play services
		// library class and that element's bytes, so both registered packages carry that
		// certificate as their signature.
		Field certs = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
		Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
		certs.setAccessible(true);
		bytes.setAccessible(true);
		Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
		install("com.android.vending", 80000000, google);
		install("com.google.android.gms", 11000000, google);
	}

	/**
	 * Registers a minimal, enabled package with a single signature in Robolectric's package
	 * manager; only the name, version code and signature vary.
	 */
	private void install(String name, int versionCode, Signature signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = versionCode;
		info.signatures = new Signature[] {signature};
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.enabled = true;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	private GooglePlayServicesDialog startWithDialog() {
		start();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GooglePlayServicesDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// No fragment is on top, so the dialog stands in place of the normal start.
		assertNull(top());
		return (GooglePlayServicesDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateRequiredShowsTheDialogWhoseOkOpensPlayServicesInTheStore() {
		GooglePlayServicesDialog dialog = startWithDialog();
		dialog.findViewById(R.id.dialog_static_button_ok).performClick();
		idle();
		Intent store = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.google.android.gms", store.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancellingTheUpdateDialogFinishesTheActivity() {
		GooglePlayServicesDialog dialog = startWithDialog();
		dialog.onBackPressed();
		idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
