package com.velritia.eraser.tool.picker.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.export.ExportFragment;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.picker.ImagePickerFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import us.quasatro.canvas.Renderer;

public class SessionsTest extends AppTest {
	private File sessions() {
		return new File(app().getFilesDir(), "sessions");
	}

	/** Home with a photo, which the user saves as a session from the export sheet. */
	private File savedSession() throws Exception {
		startWithPhoto(picture(new File(app().getCacheDir(), "kept.png"), 120, 90, Color.YELLOW));
		assertTrue(waitFor(() -> top() instanceof HomeFragment && app().getCanvas().isValid(), 30000));
		clickTop(R.id.edit_share);
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof ExportFragment) {
				clickItem(f.getView().findViewById(R.id.recycler_view_main_export), 2);
			}
		}
		assertTrue(waitFor(() -> sessions().list((d, n) -> n.startsWith("20")).length == 1, 30000));
		return sessions().listFiles((d, n) -> n.startsWith("20"))[0];
	}

	/** Home's menu button, confirmed in the new-session dialog: the picker opens; returns its sessions list. */
	private RecyclerView newSession() {
		Toolbar bar = topView(R.id.editor_toolbar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof ImageButton) {
				bar.getChildAt(i).performClick();
			}
		}
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_button_ok).performClick();
		idle();
		assertTrue(top() instanceof ImagePickerFragment);
		RecyclerView list = view(R.id.sessions_recyclerView);
		assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0 || view(R.id.sessions_empty).getVisibility() == View.VISIBLE, 30000));
		return list;
	}

	/** A view of the list item at this position, laid out as on screen. */
	private <T extends View> T inItem(RecyclerView list, int position, int id) {
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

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
		assertEquals("Beach", storedName(saved));
		assertEquals("Beach", ((TextView) inItem(list, 0, R.id.sessions_name)).getText().toString());

		inItem(list, 0, R.id.sessions_image).performClick();
		assertTrue(waitFor(() -> top() instanceof HomeFragment && app().getCanvas().isValid(), 30000));
		assertEquals(saved.getName(), app().getActiveSessionID());
		Bitmap shown = Renderer.exportBitmap(app().getCanvas());
		assertEquals("120x90", shown.getWidth() + "x" + shown.getHeight());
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
		assertFalse(saved.exists());
		assertEquals(0, list.getAdapter().getItemCount());
	}
}
