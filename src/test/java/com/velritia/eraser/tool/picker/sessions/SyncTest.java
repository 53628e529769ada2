/*
 * Runs a sync round trip against a local backend. A logged-in account uploads a saved session and
 * two cuts, then renames the session and deletes one cut. Next the app's files and settings are
 * wiped to act as a second install, which downloads what the account holds. onServer logs in
 * afresh with a form post and asks what the backend holds. It maps session ids to the names read
 * from structure.json, and cut names to empty strings under a "cut:" key.
 */
package com.velritia.eraser.tool.picker.sessions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.picker.sessions.SessionFormat.SynchronizeMessage;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

public class SyncTest extends SessionsAppTest {
	private static final String ANN = "ann@mail.org";

	private File cuts() {
		return new File(app().getFilesDir(), app().getString(R.string.pix_dir_name));
	}

	/** The device is on Wi-Fi, where the app syncs by default. */
	private void onWifi() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static String name(String structure) {
		return JsonParser.parseString(structure).getAsJsonObject().get("name").getAsString();
	}

	/** What the backend holds for Ann, as a new device of hers sees it: session id to its name, then "cut:" and each cut. */
	private Map<String, String> onServer() {
		try {
			String cookie = backendCall("POST", "authorize", "email=" + ANN + "&password=secret1&authorization_type=local", null)
					.getHeaderField("Set-Cookie").split(";")[0];
			HttpURLConnection c = (HttpURLConnection) new URL(localBackend.baseUrl() + "synchronize/check").openConnection();
			c.setRequestMethod("POST");
			c.setRequestProperty("Cookie", cookie);
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				// An empty message declares nothing held locally, so the reply lists everything
				// stored for the account.
				out.write(SynchronizeMessage.getDefaultInstance().toByteArray());
			}
			SynchronizeMessage m = SynchronizeMessage.parseFrom(c.getInputStream());
			Map<String, String> held = new HashMap<>();
			for (SynchronizeMessage.SessionInfo s : m.getSessionsFieldList()) {
				for (SynchronizeMessage.FileInfo f : s.getFilesFieldList()) {
					if (f.getNameField().equals("structure.json")) {
						held.put(s.getSidField(), name(f.getContentField().toStringUtf8()));
					}
				}
			}
			for (SynchronizeMessage.FileInfo f : m.getCutoutsFieldList()) {
				held.put("cut:" + f.getNameField(), "");
			}
			return held;
		} catch (IOException e) {
			// Turning IOException into an AssertionError means callers need no throws clause,
			// including the waitFor lambdas.
			throw new AssertionError(e);
		}
	}

	@Test
	public void sessionsAndCutsFollowTheAccountToAnotherInstall() throws Exception {
		backendAccount("Ann", ANN, "secret1");
		onWifi();
		grantStorage();
		File kept = picture(new File(cuts(), "Pix_a.png"), 60, 40, Color.RED);
		File dropped = picture(new File(cuts(), "Pix_b.png"), 50, 40, Color.BLUE);
		// Pix_a gets an older fixed time while Pix_b keeps the time it was written. So Pix_b is
		// listed first and is the cut the long press later selects.
		kept.setLastModified(1_500_000_000_000L);
		File saved = savedSession();
		String sid = saved.getName();
		RecyclerView list = newSession();
		logInByMail(ANN, "secret1");
		// A HashMap key set equals a TreeSet with the same elements, since Set equality compares
		// contents only.
		assertTrue(waitFor(() -> onServer().keySet().equals(new TreeSet<>(Arrays.asList(sid, "cut:Pix_a.png", "cut:Pix_b.png"))), 20000));

		inItem(list, 0, R.id.sessions_more).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.sessions_rename, 0);
		idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_message)).setText("Beach");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_button_ok).performClick();
		assertTrue(waitFor(() -> "Beach".equals(onServer().get(sid)), 20000));

		clickItem(view(R.id.image_picker_toolbar), 3);
		RecyclerView grid = view(R.id.cuts_recyclerView);
		assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 2, 10000));
		// Position 0 is Pix_b, the newer cut, so it is the one deleted.
		grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		((Toolbar) view(R.id.image_picker_top_toolbar_options).findViewById(R.id.editor_toolbar)).getMenu().performIdentifierAction(R.id.delete_images, 0);
		assertTrue(waitFor(() -> !onServer().containsKey("cut:Pix_b.png"), 20000));
		assertTrue(onServer().containsKey("cut:Pix_a.png"));

		// Ann logs out here; on a second install the app's files and settings start empty, and she logs in there.
		drawerItem(R.id.nav_logout_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_button_ok).performClick();
		assertTrue(waitFor(() -> app().getUserProfile() == null, 10000));
		// The cut's bytes and the session's file names are captured before the wipe, to compare
		// with what arrives later.
		byte[] cut = Files.readAllBytes(kept.toPath());
		String[] files = saved.list();
		// The activity is taken through pause, stop and destroy before its files are removed.
		controller.pause().stop().destroy();
		FileUtils.cleanDirectory(sessions());
		FileUtils.cleanDirectory(cuts());
		PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
		// Clearing the settings removes the backend address too, so it is set again before the new
		// start.
		PrefWrapper.set("pref_api_base_url", localBackend.baseUrl());
		start();
		logInByMail(ANN, "secret1");
		File arrived = new File(sessions(), sid + "/structure.json");
		// The same path as kept is reused: the cut must come back under its old name.
		assertTrue(waitFor(() -> arrived.isFile() && kept.isFile(), 20000));
		assertEquals("Beach", name(new String(Files.readAllBytes(arrived.toPath()), "UTF-8")));
		Arrays.sort(files);
		String[] got = arrived.getParentFile().list();
		Arrays.sort(got);
		// Both listings are sorted first, since File.list gives no defined order.
		assertArrayEquals(files, got);
		assertArrayEquals(cut, Files.readAllBytes(kept.toPath()));
		// Pix_b, deleted before logout, must not be restored.
		assertFalse(dropped.exists());
	}
}
