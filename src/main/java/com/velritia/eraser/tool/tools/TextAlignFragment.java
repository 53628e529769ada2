/*
 * Positions, sizes, rotates and aligns a text overlay over a screen-sized canvas copy, reading its
 * parameters from the arguments bundle. On resume, any earlier TextOverlay is replaced by one
 * built from the layer's bounding rect and loaded from the arguments, and the toolbar is set to
 * its alignment. One- and two-finger pans both move the text, a pinch sets the text size from the
 * zoom, and a rotation turns the text by the negated angle. A tap opens the text entry editor with
 * the current parameters, Done pops back with them, and cancel also pops.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MenuItem;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.ScissorDrawer;
import com.velritia.eraser.tool.overlays.TextOverlay;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;

public class TextAlignFragment extends ToolFragment implements UIInteraction.OnPinchListener,
        UIInteraction.OnPan2Listener,
        UIInteraction.OnRotateListener,
        UIInteraction.OnPan1Listener {

    private TextOverlay textOverlay;
    private ScissorDrawer scissorDrawer;
    
    @Override
    protected TransitionMode getCancelTransitionMode() {
        return TransitionMode.POP;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_text_align;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_TEXT;
    }


    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> list = new ArrayList<QuasatroToolbarItem>();
        list.add(new RegularToolbarItem(R.mipmap.icn_aligment_left, context.getString(R.string.Left)));
        list.add(new RegularToolbarItem(R.mipmap.icn_aligment_center, context.getString(R.string.Center)));
        list.add(new RegularToolbarItem(R.mipmap.icn_aligment_justify, context.getString(R.string.Justify)));
        list.add(new RegularToolbarItem(R.mipmap.icn_aligment_right, context.getString(R.string.Right)));
        return list;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
    }

    
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if(canvasOverlay != null && textOverlay != null)
            canvasOverlay.removeDrawable(textOverlay);
        
        // The overlay is built from the layer rect as it is after the canvas has been resized to
        // screen scale.
        RectF canvasRect = quasatroCanvas.layer().boundingRect();
        textOverlay = new TextOverlay(canvasRect);
        canvasOverlay.addDrawable(textOverlay);
        textOverlay.loadParams(getArgumentsBundle());
        canvasOverlay.invalidate();
        int alignmentPosition = textOverlay.getTextToolbarIndexAlign();
        quasatroToolbar.setSelectedItem(alignmentPosition);
    }


    /**
     * Content and canvas rects are the layer's bounding rect before and after the layout change.
     * The scissor drawer is rebuilt because the overlay size may have changed.
     */
    @Override
    public void onLayoutChanged(RectF visibleRect) {
        RectF contentRect = quasatroCanvas.layer().boundingRect();
        // The rect must be read before super.onLayoutChanged so it holds the old bounds; reading
        // it afterwards would make both rects equal.
        super.onLayoutChanged(visibleRect);
        RectF canvasRect = quasatroCanvas.layer().boundingRect();
        textOverlay.orientationChanged(contentRect, canvasRect);
        if (scissorDrawer != null)
            canvasOverlay.removeDrawable(scissorDrawer);
        scissorDrawer = new ScissorDrawer( canvasRect, canvasOverlay.getWidth(), canvasOverlay.getHeight());
        canvasOverlay.addDrawable(scissorDrawer);
        canvasOverlay.invalidate();
    }

    @Override
    public void onPan1(PointF trans, PointF point) {
        textOverlay.moveText(trans);
        canvasOverlay.invalidate();
    }

    @Override
    public void onPan2(PointF trans) {
        textOverlay.moveText(trans);
        canvasOverlay.invalidate();
    }

    @Override
    public void onPinch(float scale, PointF point) {
        textOverlay.setTextSizeFromZoom(scale, point);
        canvasOverlay.invalidate();
    }

    @Override
    public void onRotate(float angle, PointF point) {
        textOverlay.rotateText(-angle, point);
        canvasOverlay.invalidate();
    }

    @Override
    public void onTap1(PointF point) {
        // Pushes the text entry editor with ADD and passes it the overlay's current text
        // parameters.
        communicator.createTransition(EditorFragment.newInstance(TextEnterFragment.class), TransitionMode.ADD, textOverlay.saveTextParams());
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int index, int previousIndex) {
        // The toolbar index is passed straight through as the alignment, so the item order in
        // getToolbarItems (left, center, justify, right) must match TextOverlay's alignment values
        // and getTextToolbarIndexAlign.
        textOverlay.setAlignment(index);
        canvasOverlay.invalidate();
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        // Done pops this screen and returns the saved text parameters; every other menu item goes
        // to the base class.
        if (item.getItemId() == R.id.tool_done) {
            communicator.createTransition(null, TransitionMode.POP, textOverlay.saveTextParams());
        } else {
            super.onToolbarMenuClicked(item);
        }
    }

}
