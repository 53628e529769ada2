/*
 * Lets the user recolor placed text while still dragging, pinching and rotating it on the canvas.
 * Each resume rebuilds a TextOverlay over the layer's bounds and fills it from the arguments
 * bundle. After that, every color pick or gesture changes the overlay and invalidates
 * canvasOverlay so it redraws. The text state leaves this screen as the Bundle from
 * saveTextParams: a one-finger tap adds the text-entry screen with it, and Done pops back with it.
 * onLayoutChanged uses textOverlay, so it relies on onFragmentResume having created the overlay
 * first.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.TextOverlay;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.utils.TextColorToolbar;

import java.util.List;

import us.quasatro.canvas.Canvas;

public class TextColorFragment extends ToolFragment implements
        TextColorToolbar.OnColorChangedListener,
        UIInteraction.OnPinchListener,
        UIInteraction.OnPan2Listener,
        UIInteraction.OnRotateListener,
        UIInteraction.OnPan1Listener
{
    /**
     * Replaced on every resume; each handler acts on whichever instance is current.
     */
    private TextOverlay textOverlay;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_text_color;
    }

    @Override
    protected int getToolID()
    {
        return Validator.TOOL_ID_TEXT;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context)
    {
        // No generic toolbar items; colors come from the TextColorToolbar that is wired up in
        // onViewCreated.
        return null;
    }

    @Override
    protected TransitionMode getCancelTransitionMode()
    {
        // Cancel pops this screen off, back to the screen that added it.
        return TransitionMode.POP;
    }

    @Override
    protected void initCanvases(Canvas canvas)
    {
        // Works on the canvas resized to screen scale; its layer bounds are the frame the overlay
        // is built in.
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Same popper setup as TextFragment uses for its own bars: the editor toolbar in the first
        // group, the color toolbar in the second.
        popper.initViews(new int[]{R.id.editor_toolbar}, new int[]{R.id.text_color_toolbar});

        TextColorToolbar textColorToolbar = view.findViewById(R.id.text_color_toolbar);
        // Each color pick arrives in updateColor.
        textColorToolbar.setColorChangeListener(this);
    }

    @Override
    public void onFragmentResume()
    {
        super.onFragmentResume();

        // Remove previous text overlay if any
        if (canvasOverlay != null && textOverlay != null)
        {
            // Without this, every resume would stack one more overlay on canvasOverlay.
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
    }

    @Override
    public void onLayoutChanged(RectF newPosition)
    {
        // The layer's bounds are read before the layout change refits the canvas to the new frame.
        RectF oldPosition = quasatroCanvas.layer().boundingRect();
        super.onLayoutChanged(newPosition);

        // Update text overlay whenever the layer changes orientation
        RectF orientedBoundingRect = quasatroCanvas.layer().boundingRect();
        // The overlay gets both the old and new bounds so it can remap the text into the new
        // frame.
        textOverlay.orientationChanged(oldPosition, orientedBoundingRect);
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
        // The angle is negated, so the overlay turns opposite to the sign the gesture reports.
        textOverlay.rotateText(-angle, center);
        canvasOverlay.invalidate();
    }

    //change text color
    @Override
    public void updateColor(int color)
    {
        textOverlay.setTextColor(color);
        canvasOverlay.invalidate();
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

    @Override
    public void onToolbarMenuClicked(MenuItem item)
    {
        if (item.getItemId() == R.id.tool_done)
        {
            // Done returns the current params to the screen below and returns early, so the base
            // handler never sees Done.
            communicator.createTransition(null, TransitionMode.POP, textOverlay.saveTextParams());
            return;
        }

        // Any other menu item goes to the base handling.
        super.onToolbarMenuClicked(item);
    }

    /* User moves one finger */
    @Override
    public void onPan1(PointF amount, PointF point)
    {
        //this is here for just moving around in text layer
        textOverlay.moveText(amount);
        // A one-finger drag moves the text exactly as a two-finger drag does.
        canvasOverlay.invalidate();
    }
}
