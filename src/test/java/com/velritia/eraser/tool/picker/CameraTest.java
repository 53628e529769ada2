/*
 * Drives the camera path of the image picker under Robolectric. A capture app is registered, the
 * camera button is tapped twice, and the activity results the test feeds back decide whether the
 * picker stays or Home opens. The first launch is cancelled and must leave the picker in place
 * with no toast. The second is answered with a photo written through the capture intent's output
 * URI.
 */
package com.velritia.eraser.tool.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CameraTest extends AppTest {
	@Test
	public void cameraPhotoBecomesTheCanvas() throws Exception {
		// A system camera app is installed; the app finds it when the process starts.
		installApp("com.example.camera", app().getString(R.string.Camera), true, null, MediaStore.ACTION_IMAGE_CAPTURE);
		// installApp runs after the app object already exists, so detection is called again here
		// to pick up the new package.
		app().detectCameraPackage();
		grantStorage();
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		start();
		assertEquals(View.VISIBLE, view(R.id.fab_camera1).getVisibility());
		// The user first cancels the camera: the picker stays as it was, with no error.
		click(R.id.fab_camera1);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(top() instanceof ImagePickerFragment);
		assertEquals(0, ShadowToast.shownToastCount());
		click(R.id.fab_camera1);

		// Each tap starts a new capture request, so this reads the request from the second tap,
		// not the cancelled one.
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals("com.example.camera", capture.intent.getPackage());
		// The camera writes its photo through the FileProvider URI it was given, then returns.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = picture(new File(app().getCacheDir(), "shot.png"), 160, 120, Color.GREEN);
		try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
			out.write(Files.readAllBytes(photo.toPath()));
		}
		// The result carries an empty Intent, so the canvas can only come from the bytes already
		// written to the output URI. Width 160 below proves those bytes were used.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		idle();

		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		assertEquals(160, app().getCanvas().layer().image().width());
		assertEquals("camera", lastEvent("imagePicker").getString("source"));
	}
}
