/*
 * Exercises saved sessions from the picker's sessions list. A session saved from Home is listed
 * under the name in its structure.json, renamed through the item's menu and dialog, and opened
 * back onto the canvas. Another saved session is deleted after confirmation.
 */
package com.velritia.eraser.tool.picker.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import us.quasatro.canvas.Renderer;

public class SessionsTest extends SessionsAppTest {
	/**
	 * Reads the "name" field of the session folder's structure.json, so checks compare against
	 * what is on disk rather than what the row shows.
	 */
	private String storedName(File session) throws Exception {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(session, "structure.json").toPath())))
				.getAsJsonObject().get("name").getAsString();
	}

	@Test
	public void savedSessionIsListedRenamedAndOpened() throws Exception {
		File saved = savedSession();
		RecyclerView list = newSession();
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals(storedName(saved), ((TextView) inItem(list, 0, R.id.sessions_name)).getText().toString());

		inItem(list, 0, R.id.sessions_more).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.sessions_rename, 0);
		idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_message)).setText("Beach");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_button_ok).performClick();
		idle();
		// The rename is written to disk, not only shown in the row.
		assertEquals("Beach", storedName(saved));
		assertEquals("Beach", ((TextView) inItem(list, 0, R.id.sessions_name)).getText().toString());

		inItem(list, 0, R.id.sessions_image).performClick();
		assertTrue(waitFor(() -> top() instanceof HomeFragment && app().getCanvas().isValid(), 30000));
		// The active session id is the folder name of the saved session.
		assertEquals(saved.getName(), app().getActiveSessionID());
		Bitmap shown = Renderer.exportBitmap(app().getCanvas());
		assertEquals("120x90", shown.getWidth() + "x" + shown.getHeight());
		// (60, 45) is the centre of the 120x90 picture saved as the session.
		assertEquals(Color.YELLOW, shown.getPixel(60, 45));
	}

	@Test
	public void deletedSessionLeavesTheDiskAndTheList() throws Exception {
		File saved = savedSession();
		RecyclerView list = newSession();
		inItem(list, 0, R.id.sessions_more).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.sessions_delete, 0);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_button_ok).performClick();
		idle();
		// Confirming removes the whole session folder, not only its list entry.
		assertFalse(saved.exists());
		assertEquals(0, list.getAdapter().getItemCount());
	}
}
