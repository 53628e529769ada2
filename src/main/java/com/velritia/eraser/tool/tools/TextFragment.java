/*
 * Main text tool: places typed text over the image and turns it into a new canvas layer. When the
 * view is created it adds TextEnterFragment at once, so the user types first. Each resume rebuilds
 * the overlay from argumentsBundle and selects no toolbar item, so a one-finger drag moves the
 * text. The first three toolbar positions open the font, color and alignment screens, handing over
 * the current params. Before leaving, argumentsBundle is set to those same params, so the next
 * resume reloads them. The spacing, shadow and opacity items are set by horizontal one-finger
 * drags through a 0–100 slider. applyFunction adds a TextLayer built from the overlay's bitmaps,
 * color and matrix.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.ScissorDrawer;
import com.velritia.eraser.tool.overlays.TextOverlay;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.utils.Popper;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CanvasState;
import us.quasatro.canvas.StateBase;
import us.quasatro.canvas.TextLayer;
import us.quasatro.eagle.Image;

public class TextFragment extends ToolFragment implements
        UIInteraction.OnPan1FastListener,
        UIInteraction.OnPan2Listener,
        UIInteraction.OnPinchListener,
        UIInteraction.OnRotateListener
{
    /**
     * Toolbar positions when the spacing item exists. Without it (below API 21), shadow sits at 3
     * and opacity at 4.
     */
    private final int SPACING = 3;
    private final int SHADOW = 4;
    private final int OPACITY = 5;
    /**
     * Not a toolbar position; selecting it on resume means a one-finger drag moves the text.
     */
    private final int MOVE_TEXT_BOARD = -1;

    private TextOverlay textOverlay;
    private ScissorDrawer scissorDrawer;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_text;
    }

    @Override
    protected int getToolID()
    {
        return Validator.TOOL_ID_TEXT;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context)
    {
        List<QuasatroToolbarItem> items = new ArrayList<>();

        // Positions 0–2 are the items that open the sub-screens listed in the classes array of
        // onToolbarItemSelected.
        items.add(new RegularToolbarItem(R.mipmap.icn_font, context.getString(R.string.Font), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.ic_fill, context.getString(R.string.Color), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.icn_aligment, context.getString(R.string.Alignment), QuasatroToolbar.MODE_INDIFFERENT, 0));

        // Spacing is offered only from API 21; below that, every later item moves up one position.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            items.add(new RegularToolbarItem(R.mipmap.icn_spacing, context.getString(R.string.Spacing)));
        }

        items.add(new RegularToolbarItem(R.mipmap.icn_shadow, context.getString(R.string.Shadow)));
        items.add(new RegularToolbarItem(R.mipmap.icn_opacity, context.getString(R.string.Opacity)));

        return items;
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

        // Update slider range
        setSliderRange(0, 100);

        // Prepare text overlay on top
        {
            // Layer bounds from the screen-scaled canvas become the overlay's frame.
            RectF boundingRect = quasatroCanvas.layer().boundingRect();

            // Remove previous text overlay if any
            if (textOverlay != null)
            {
                // Keeps repeated resumes from stacking a second overlay on canvasOverlay.
                canvasOverlay.removeDrawable(textOverlay);
            }

            // Instantiate text overlay
            textOverlay = new TextOverlay(boundingRect);
            canvasOverlay.addDrawable(textOverlay);
        }

        // Load previous text params
        textOverlay.loadParams(getArgumentsBundle());
        canvasOverlay.invalidate();

        // Let user initially move text board when just entering the fragment
        if (quasatroToolbar != null)
        {
            // Skipped when the toolbar is null; otherwise no item is selected and dragging moves
            // the text.
            quasatroToolbar.setSelectedItem(MOVE_TEXT_BOARD);
        }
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

        // Recreate scissor overlay
        if (scissorDrawer != null)
        {
            canvasOverlay.removeDrawable(scissorDrawer);
        }
        // Rebuilt for the new bounds and overlay size; the old one is removed first, so only one
        // is drawn.
        scissorDrawer = new ScissorDrawer(orientedBoundingRect, canvasOverlay.getWidth(), canvasOverlay.getHeight());
        canvasOverlay.addDrawable(scissorDrawer);

        canvasOverlay.invalidate();
    }

    /* User moves one finger */
    @Override
    public void onPan1Fast(PointF amount, PointF point)
    {
        int curItem = quasatroToolbar.getSelectedItem();

        // Positions above 2 are slider items. The drag's x amount feeds the slider before the
        // switch reads getSliderValue.
        if (curItem > 2)
        {
            setSliderValue(amount.x);
        }

        switch (curItem)
        {
            case MOVE_TEXT_BOARD:
                textOverlay.moveText(amount);
                break;
            case SPACING:
                // From API 21 position 3 is spacing. Below it, control falls through, because that
                // position holds shadow.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                {
                    textOverlay.setSpacing(getSliderValue());
                    break;
                }
                // without the spacing item this position holds the shadow item
            case SHADOW:
                // Traced by case: API 21 or higher at position 4 sets shadow. Below 21, position 3
                // (after the fall-through) sets shadow, and position 4 fails the test and sets
                // alpha, since it holds opacity there. Position 5 always sets alpha.
                if ((curItem == SPACING && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP)
                        || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                {
                    textOverlay.setShadow(getSliderValue());
                    break;
                }
                // without the spacing item this position holds the opacity item
                textOverlay.setAlpha(getSliderValue());
                break;
            case OPACITY:
                textOverlay.setAlpha(getSliderValue());
                break;
        }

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
        // The angle is negated, so the overlay turns opposite to the gesture's reported sign.
        textOverlay.rotateText(-angle, center);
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
        //save arguments for the case they need to restore
        argumentsBundle = textOverlay.saveTextParams();
    }

    /* User selects an item in the menu */
    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int index, int previousIndex)
    {
        // Indexed by toolbar position: 0 font, 1 color, 2 alignment.
        final Class[] classes =
                {
                        TextFontFragment.class,
                        TextColorFragment.class,
                        TextAlignFragment.class
                };

        if (communicator != null && index <= 2)
        {
            // The canvas overlay hides and the toolbars animate out. The transition starts only
            // once that animation reports it has finished.
            canvasOverlay.setVisibility(View.INVISIBLE);

            hideToolbars(new Popper.ToolbarAnimationListener()
            {
                @Override
                public void onToolbarAnimated()
                {
                    communicator.createTransition(
                            EditorFragment.newInstance(classes[index]),
                            TransitionMode.ADD,
                            textOverlay.saveTextParams());
                    //save argument to restore
                    argumentsBundle = textOverlay.saveTextParams();
                }
            });

        }
        else if (item.getName().equals(getString(R.string.Spacing)))
        {
            // Unlike onPan1Fast, these branches match items by name, not by position. Spacing is
            // flagged as initialized, the stored value is reapplied, and the slider jumps to it,
            // so the next drag continues from that value.
            textOverlay.setIsTextSpacingInit(true);
            textOverlay.setSpacing(textOverlay.getSpacingValue());
            setSliderAbsValue(textOverlay.getSpacing());
        }
        else if (item.getName().equals(getString(R.string.Shadow)))
        {
            // Same for shadow: flag, reapply, and move the slider to the stored shadow value.
            textOverlay.setIsTextShadowInit(true);
            textOverlay.setShadow(textOverlay.getShadowValue());
            setSliderAbsValue(textOverlay.getShadowValue());
        }
        else if (item.getName().equals(getString(R.string.Opacity)))
        {
            // Opacity reads getShadowAlphaValue both for the overlay's alpha and for the slider's
            // position.
            textOverlay.setAlpha(textOverlay.getShadowAlphaValue());
            setSliderAbsValue(textOverlay.getShadowAlphaValue());
        }

        canvasOverlay.invalidate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // After registering the toolbars with popper, the text-entry screen is added with no
        // arguments, so the user starts by typing.
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});

        //start with text entry
        communicator.createTransition(
                EditorFragment.newInstance(TextEnterFragment.class),
                TransitionMode.ADD,
                null);
    }

    @Override
    protected TransitionMode getCancelTransitionMode()
    {
        return TransitionMode.POP;
    }

    @Override
    protected StateBase applyFunction()
    {
        // Uses the application's canvas, not the screen-scaled quasatroCanvas.
        Canvas canvas = QuasatroApplication.get().getCanvas();

        // A layer is made only once the user has confirmed text on the entry screen.
        if (textOverlay.isUserEditedText())
        {
            // Get bitmaps
            Bitmap inputBitmap = textOverlay.getOriginalBitmap();
            Bitmap textBitmap = textOverlay.getTextBitmap();

            // Create new layer
            TextLayer newLayer = new TextLayer();
            // The index returned here is the one setLayerImage writes to.
            int idx = canvas.addLayer(newLayer);

            // Set its content and mapping
            int textColor = textOverlay.getTextColor();
            // Color channels are scaled to 0–1, e.g. red 255 gives 1.0 and 128 gives about 0.502.
            // The shadow-initialized flag goes along.
            canvas.setLayerImage(idx,
                    Image.createTextImage(inputBitmap, textBitmap,
                            Color.red(textColor) / 255f,
                            Color.green(textColor) / 255f,
                            Color.blue(textColor) / 255f,
                            textOverlay.isTextShadowInit()));

            // Update geometry
            newLayer.setMatrix(textOverlay.getTextMatrix());

            // Return new applied state
            return new CanvasState(canvas, newLayer);
        }

        // Without confirmed text, no layer is added and no state is returned.
        return null;
    }
}
