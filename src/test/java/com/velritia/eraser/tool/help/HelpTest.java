package com.velritia.eraser.tool.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.tools.BlurFragment;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpTest extends AppTest {
	/** Starts the help activity the app asked for, as Android does. */
	HelpActivity openStarted(Class<? extends HelpActivity> type) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** HE1: drawer Help shows the six tutorials, each with its demo canvas and script (the looper runs task by task: the demo's animation chain never settles on the host). */
	@Test
	public void drawerHelpPlaysAllSixTutorials() {
		start();
		drawerItem(R.id.nav_help);
		HelpActivity help = openStarted(HelpMenu.class);
		ViewPager pager = help.findViewById(R.id.viewpager);
		assertEquals(6, pager.getAdapter().getCount());
		Class<?>[] pages = { HelpCutSelect.class, HelpCutCorrect.class, HelpBlur.class, HelpGray.class, HelpAdjust.class, HelpShadow.class };
		int[] titles = { R.string.Cut, R.string.Cut, R.string.Blur, R.string.Gray, R.string.Adjust, R.string.Shadow };
		for (int i : new int[] { 1, 2, 3, 4, 5, 0 }) {
			pager.setCurrentItem(i, false);
			HelpBaseFragment page = (HelpBaseFragment) ((HelpViewPagerAdapter) pager.getAdapter()).getItem(i);
			assertEquals(pages[i], page.getClass());
			assertEquals(help.getString(titles[i]), page.toolbarTitle.getText().toString());
			assertTrue(pages[i].getSimpleName() + " demo canvas", page.helpCanvas.isValid());
			page.onWindowUpdated(new RectF(0, 0, 480, 640)); // the page's surface arrives, as on a device
			for (int task = 0; task < 500 && page.eventList.isEmpty(); task++)
				shadowOf(Looper.getMainLooper()).runOneTask();
			assertTrue(pages[i].getSimpleName() + " demo script", !page.eventList.isEmpty());
		}
		help.findViewById(R.id.help_close_button).performClick();
		assertTrue(help.isFinishing());
	}

	/** HE2: a tool's tutorial button opens only that tool's page. */
	@Test
	public void toolTutorialButtonOpensItsOnePage() throws IOException {
		startWithPhoto(picture(new File(app().getFilesDir(), "photo.png"), 300, 200, Color.GRAY));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
		clickToolbarItem(5);
		assertTrue(waitFor(() -> top() instanceof BlurFragment, 5000));
		clickTop(R.id.btn_tutorial);
		HelpActivity help = openStarted(HelpTools.class);
		ViewPager pager = help.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		assertTrue(((HelpViewPagerAdapter) pager.getAdapter()).getItem(0) instanceof HelpBlur);
		assertEquals(View.INVISIBLE, help.findViewById(R.id.indicator).getVisibility());
	}
}
