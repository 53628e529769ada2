/*
 * Drives the double-exposure Blend sub-tool on a Home screen holding a photo and one layer. It
 * checks that the mode and opacity chosen there survive both Apply taps onto the canvas layer.
 */
package com.velritia.eraser.tool.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;

import org.junit.Test;

import us.quasatro.canvas.BlendMode;
import us.quasatro.canvas.ImageLayer;

public class DoubleExpBlendTest extends AppTest {
	/** Double exposure, Blend: Multiply and a leftward drag (less opacity), Apply twice; the layer keeps both. */
	@Test
	public void blendSubToolSetsModeAndOpacityOfTheLayer() throws Exception {
		File dir = app().getFilesDir();
		homeWithLayer(picture(new File(dir, "sky.png"), 300, 200, Color.rgb(80, 140, 220)),
				picture(new File(dir, "face.png"), 120, 160, Color.rgb(200, 150, 120)));
		// Position 8 on Home opens Double exposure, position 1 there opens Blend, and position 3
		// in Blend is expected to pick Multiply.
		clickToolbarItem(8);
		assertTrue(top() instanceof DoubleExposureFragment);
		clickToolbarItem(1);
		assertTrue(top() instanceof DoubleExpBlendFragment);
		clickToolbarItem(3);
		// A leftward drag lowers opacity, so the layer's alpha must end above 0 and below 0.9.
		drag(new PointF(250, 300), new PointF(200, 300), new PointF(150, 300), new PointF(100, 300));
		// The first Apply returns to Double exposure; the second commits to Home.
		clickTop(R.id.tool_apply);
		assertTrue(top() instanceof DoubleExposureFragment);
		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));

		ImageLayer layer = app().getCanvas().layerAtIndex(0);
		assertEquals(BlendMode.multiply, layer.blend());
		assertTrue("opacity " + layer.alpha(), layer.alpha() > 0 && layer.alpha() < 0.9f);
	}
}
