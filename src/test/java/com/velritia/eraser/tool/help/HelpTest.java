package com.velritia.eraser.tool.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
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
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import us.quasatro.canvas.Layer;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Image;

public class HelpTest extends AppTest {
	/** Starts the help activity the app asked for, as Android does. */
	HelpActivity openStarted(Class<? extends HelpActivity> type) {
		// Robolectric only records the started intent, so the test builds the activity itself from
		// that same intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Drawer Help shows the six tutorials, each with its demo canvas and script (the looper runs task by task: the demo's animation chain never settles on the host). */
	@Test
	public void drawerHelpPlaysAllSixTutorials() {
		start();
		drawerItem(R.id.nav_help);
		HelpActivity help = openStarted(HelpMenu.class);
		ViewPager pager = help.findViewById(R.id.viewpager);
		assertEquals(6, pager.getAdapter().getCount());
		Class<?>[] pages = { HelpCutSelect.class, HelpCutCorrect.class, HelpBlur.class, HelpGray.class, HelpAdjust.class, HelpShadow.class };
		int[] titles = { R.string.Cut, R.string.Cut, R.string.Blur, R.string.Gray, R.string.Adjust, R.string.Shadow };
		// Page 0 is shown on opening; it comes last so that it too is reached from another page.
		for (int i : new int[] { 1, 2, 3, 4, 5, 0 }) {
			pager.setCurrentItem(i, false);
			HelpBaseFragment page = (HelpBaseFragment) ((HelpViewPagerAdapter) pager.getAdapter()).getItem(i);
			assertEquals(pages[i], page.getClass());
			assertEquals(help.getString(titles[i]), page.toolbarTitle.getText().toString());
			assertTrue(pages[i].getSimpleName() + " demo canvas", page.helpCanvas.isValid());
			page.onWindowUpdated(new RectF(0, 0, 480, 640)); // the page's surface arrives, as on a device
			// The loop is capped at 500 tasks, and tasks are run one at a time because the
			// animation never lets the looper go idle.
			for (int task = 0; task < 500 && page.eventList.isEmpty(); task++)
				shadowOf(Looper.getMainLooper()).runOneTask();
			assertTrue(pages[i].getSimpleName() + " demo script", !page.eventList.isEmpty());
		}
		help.findViewById(R.id.help_close_button).performClick();
		assertTrue(help.isFinishing());
	}

	/** A tool's tutorial button opens only that tool's page. */
	@Test
	public void toolTutorialButtonOpensItsOnePage() throws IOException {
		startWithPhoto(picture(new File(app().getFilesDir(), "photo.png"), 300, 200, Color.GRAY));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
		clickToolbarItem(5);
		assertTrue(waitFor(() -> top() instanceof BlurFragment, 5000));
		clickTop(R.id.btn_tutorial);
		HelpActivity help = openStarted(HelpTools.class);
		ViewPager pager = help.findViewById(R.id.viewpager);
		// A single page hides the indicator.
		assertEquals(1, pager.getAdapter().getCount());
		assertTrue(((HelpViewPagerAdapter) pager.getAdapter()).getItem(0) instanceof HelpBlur);
		assertEquals(View.INVISIBLE, help.findViewById(R.id.indicator).getVisibility());
	}

	/** The user closes the help before its six demos are laid out: their set-up stops polling (nothing is left queued). */
	@Test
	public void closingHelpEarlyEndsTheDemoSetUp() {
		start();
		drawerItem(R.id.nav_help);
		ActivityController<HelpMenu> help = Robolectric.buildActivity(HelpMenu.class, shadowOf(activity).getNextStartedActivity()).setup();
		ViewPager pager = help.get().findViewById(R.id.viewpager);
		for (int i : new int[] { 1, 2, 3, 4, 5, 0 })
			pager.setCurrentItem(i, false); // each page shown starts setting up its demo
		help.get().findViewById(R.id.help_close_button).performClick();
		// Both activities are destroyed so that nothing else posts work.
		help.pause().stop().destroy();
		controller.pause().stop().destroy();
		// Two seconds is enough for any pending poll to fire; an empty queue then reports a next
		// task time of zero.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** Cut-correct demo strokes run from their press (bottom right, then top left, both off the mask): no line crosses the mask. */
	@Test
	public void cutCorrectDemoStrokesStartAtTheirPress() throws Exception {
		start();
		drawerItem(R.id.nav_help);
		ViewPager pager = openStarted(HelpMenu.class).findViewById(R.id.viewpager);
		pager.setCurrentItem(1, false);
		HelpCutCorrect page = (HelpCutCorrect) ((HelpViewPagerAdapter) pager.getAdapter()).getItem(1);
		page.onWindowUpdated(new RectF(0, 0, 480, 640));
		// The mask field is private.
		java.lang.reflect.Field mask = HelpCutCorrect.class.getDeclaredField("cutMask");
		mask.setAccessible(true);
		Bitmap before = pixels((Image) mask.get(page));
		RectF r = page.helpCanvas.layer().boundingRect();
		// Points 4 px inside the bottom-right and top-left corners.
		for (PointF p : new PointF[] { new PointF(r.right - 4, r.bottom - 4), new PointF(r.left + 4, r.top + 4) }) {
			page.down(p, true);
			// A 1 px move, so the stroke should stay at its press.
			page.pan(new PointF(p.x + 1, p.y + 1));
			page.up(p, false);
		}
		Bitmap after = pixels((Image) mask.get(page));
		// Rows in the middle 80% only, where the strokes never reach; e.g. a 200-row mask checks
		// rows 20 to 179.
		for (int y = after.getHeight() / 10; y < after.getHeight() * 9 / 10; y++)
			for (int x = 0; x < after.getWidth(); x++)
				assertEquals("mask at " + x + "," + y, before.getPixel(x, y), after.getPixel(x, y));
	}

	/**
	 * Renders an image by making it the background of a fresh canvas and exporting that canvas.
	 */
	static Bitmap pixels(Image image) {
		us.quasatro.canvas.Canvas c = new us.quasatro.canvas.Canvas();
		c.setLayer(new Layer());
		c.setLayerImage(-1, image);
		return Renderer.exportBitmap(c);
	}
}
