package com.velritia.eraser.tool.picker.sessions;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.picker.ImagePickerFragment;

import java.io.File;

import org.robolectric.shadows.ShadowDialog;

/** The runs the sessions tests share: saving a session, opening the picker on its list. */
public abstract class SessionsAppTest extends AppTest {
	protected File sessions() {
		// Each saved session is one folder in here.
		return new File(app().getFilesDir(), "sessions");
	}

	/** Home with a photo, which the user saves as a session from the export sheet. */
	protected File savedSession() throws Exception {
		startWithPhoto(picture(new File(app().getCacheDir(), "kept.png"), 120, 90, Color.YELLOW));
		assertTrue(waitFor(() -> top() instanceof HomeFragment && app().getCanvas().isValid(), 30000));
		// Item 2 of the export sheet saves the session.
		clickItem(exportSheet(), 2);
		// Only entries named starting with "20" count as sessions; other entries in the folder are
		// ignored.
		assertTrue(waitFor(() -> sessions().list((d, n) -> n.startsWith("20")).length == 1, 30000));
		return sessions().listFiles((d, n) -> n.startsWith("20"))[0];
	}

	/** Home's menu button, confirmed in the new-session dialog: the picker opens; returns its sessions list once loaded. */
	protected RecyclerView newSession() {
		Toolbar bar = topView(R.id.editor_toolbar);
		// Every ImageButton is clicked because the menu button is found by type, not by id.
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof ImageButton) {
				bar.getChildAt(i).performClick();
			}
		}
		idle();
		// The new-session dialog's confirm opens the picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_button_ok).performClick();
		idle();
		assertTrue(top() instanceof ImagePickerFragment);
		RecyclerView list = view(R.id.sessions_recyclerView);
		// Either items or the empty view means loading finished; the caller checks which.
		assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0 || view(R.id.sessions_empty).getVisibility() == View.VISIBLE, 30000));
		return list;
	}

	/** A view of the list item at this position, laid out as on screen. */
	protected static <T extends View> T inItem(RecyclerView list, int position, int id) {
		return itemView(list, position).findViewById(id);
	}
}
