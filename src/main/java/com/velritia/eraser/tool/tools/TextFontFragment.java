package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.ScissorDrawer;
import com.velritia.eraser.tool.overlays.TextOverlay;
import com.velritia.eraser.tool.toolbars.FontToolbarItem;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;

/**
 * Font picker screen of the text tool; the toolbar lists every font, and the selected position
 * becomes the overlay's font index.
 */
public class TextFontFragment extends ToolFragment implements
        UIInteraction.OnPinchListener,
        UIInteraction.OnPan2Listener,
        UIInteraction.OnRotateListener,
        UIInteraction.OnPan1Listener
{
    private TextOverlay textOverlay;
    private ScissorDrawer scissorDrawer;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_font;
    }

    @Override
    protected int getToolID()
    {
        // Shares tool id 12 with the other text screens.
        return Validator.TOOL_ID_TEXT;
    }

    @Override
    protected boolean getToolbarAutoScroll()
    {
        return true;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context)
    {
        List<QuasatroToolbarItem> items = new ArrayList<QuasatroToolbarItem>();
        for (int i = 0; i < TextOverlay.getFonts().size(); i++)
        {
            // Toolbar position i maps to font i, which is what lets setTypeface(position) and
            // getFontIndex() line up with the toolbar selection.
            items.add(new FontToolbarItem(i, TextOverlay.getFonts().get(i)));
        }
        return items;
    }

    @Override
    protected TransitionMode getCancelTransitionMode()
    {
        return TransitionMode.POP;
    }

    @Override
    protected void initCanvases(Canvas canvas)
    {
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
    }

    @Override
    public void onFragmentResume()
    {
        super.onFragmentResume();

        // Remove previous text overlay if any
        if (canvasOverlay != null && textOverlay != null)
        {
            // Resume can run more than once, so the old overlay is dropped before a new one is
            // added; otherwise overlays would pile up.
            canvasOverlay.removeDrawable(textOverlay);
        }

        // Instantiate text overlay
        {
            RectF boundingRect = quasatroCanvas.layer().boundingRect();
            textOverlay = new TextOverlay(boundingRect);
            canvasOverlay.addDrawable(textOverlay);
        }

        // Load previous text params
        textOverlay.loadParams(getArgumentsBundle());
        canvasOverlay.invalidate();

        // Select the current font in the toolbar
        int textFontIndex = textOverlay.getFontIndex();
        // The current font is marked as selected and scrolled into view, so a long list opens at
        // the font in use.
        quasatroToolbar.setSelectedItem(textFontIndex);
        quasatroToolbar.scrollToPosition(textFontIndex);
    }

    @Override
    public void onLayoutChanged(RectF newPosition)
    {
        // The layer's bounds are read before the layout change refits the canvas to the new frame.
        RectF oldPosition = quasatroCanvas.layer().boundingRect();
        super.onLayoutChanged(newPosition);

        // Update text overlay whenever the layer changes orientation
        RectF orientedBoundingRect = quasatroCanvas.layer().boundingRect();
        textOverlay.orientationChanged(oldPosition, orientedBoundingRect);

        // Create scissor overlay, in place of the one from an earlier layout
        if (scissorDrawer != null)
            canvasOverlay.removeDrawable(scissorDrawer);
        scissorDrawer = new ScissorDrawer(orientedBoundingRect, canvasOverlay.getWidth(), canvasOverlay.getHeight());
        canvasOverlay.addDrawable(scissorDrawer);
        canvasOverlay.invalidate();
    }

    /* User selects an item in the menu */
    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int previousPosition)
    {
        //change typeface
        textOverlay.setTypeface(position);
        canvasOverlay.invalidate();
    }

    /* User moves two fingers */
    @Override
    public void onPan2(PointF amount)
    {
        textOverlay.moveText(amount);
        canvasOverlay.invalidate();
    }

    /* User scales with two fingers */
    @Override
    public void onPinch(float scaleFactor, PointF center)
    {
        textOverlay.setTextSizeFromZoom(scaleFactor, center);
        canvasOverlay.invalidate();
    }

    /* User rotates with two fingers */
    @Override
    public void onRotate(float angle, PointF center)
    {
        // The angle is negated to match the overlay's rotation direction, as in the other text
        // screens.
        textOverlay.rotateText(-angle, center);
        canvasOverlay.invalidate();
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item)
    {
        // The base handling runs first, then Done also pops back with the current params.
        super.onToolbarMenuClicked(item);

        if (item.getItemId() == R.id.tool_done)
        {
            Bundle args = textOverlay.saveTextParams();
            communicator.createTransition(null, TransitionMode.POP, args);
        }
    }

    /* User taps one finger */
    @Override
    public void onTap1(PointF location)
    {
        //create transition back to text enter
        communicator.createTransition(
                EditorFragment.newInstance(TextEnterFragment.class),
                TransitionMode.ADD,
                textOverlay.saveTextParams());
    }

    /* User moves one finger */
    @Override
    public void onPan1(PointF amount, PointF point)
    {
        //this is here for just moving around in text layer
        textOverlay.moveText(amount);
        canvasOverlay.invalidate();
    }
}
