/*
 * Serves as the base for canvas editing tools. It binds a working canvas from the shared
 * application canvas, a canvas overlay and an optional toolbar, and keeps them fitted to the
 * host's canvas frame. Subclasses supply the tool id and initCanvases, which must set
 * quasatroCanvas, because showToolbars and onTap1 use it. When the fragment resumes, returns to
 * the top or sees a layout change, showToolbars shows the toolbars, fits all layers to the frame
 * and redraws. Taps select the layer under the point for subclasses that implement Pickable.
 */
package com.velritia.eraser.tool.base;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.CanvasOverlay;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.utils.Popper;

import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.LayerType;
import us.quasatro.canvas.Renderer;
import us.quasatro.utils.L;

public abstract class EditorFragment extends BaseFragment implements QuasatroToolbar.QuasatroToolbarListener, UIInteraction.OnTap1Listener {

    /**
     * Builds the subclass through its public no-argument constructor and gives it fade animators.
     * If reflection fails, for example for a class that is not an EditorFragment or has no such
     * constructor, it logs the error and returns null.
     */
    public static EditorFragment newInstance(Class clazz){
        try {
            EditorFragment fragment = (EditorFragment) clazz.getConstructor().newInstance();
            fragment.setEnterFadeIn();
            fragment.setExitFadeOut();
            return fragment;
        } catch (Exception e) {
            L.e("Editor new instance: " + e.getMessage());
            return null;
        }
    }

    /**
     * Kept so that a pending overlay reveal can be cancelled when the fragment resumes again.
     */
    protected Handler showHandler;
    protected CanvasOverlay canvasOverlay;
    protected QuasatroToolbar quasatroToolbar;
    /**
     * Optional second canvas that is kept in step with quasatroCanvas on transforms and
     * selection.
     */
    protected Canvas constCanvas;
    /**
     * The canvas the tool edits and that redraw() draws; initCanvases is expected to set it.
     */
    protected Canvas quasatroCanvas;


    @Override
    public void onLayoutChanged(RectF frame) {
        super.onLayoutChanged(frame);
        showToolbars();
    }

    protected boolean getToolbarAutoScroll() { return false; }


    protected abstract int getToolID();
    protected abstract void initCanvases(Canvas canvas);


    public Canvas getWorkCanvas() { return quasatroCanvas; }



    /**
     * Toolbar hooks for subclasses. The defaults give no items, no selected item (-1) and the
     * class name as the key.
     */
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        return null;
    }
    protected String getToolbarCustomKey(){
        return getClass().getSimpleName();
    }
    protected int getToolbarSelectedItem() {
        return -1;
    }

    protected void showToolbars(){
        // Only the top fragment repositions and redraws; the others return at once.
        if(isTop()){
            popper.show(0, 0, null);
            canvasOverlay.updateRevertible();
            canvasOverlay.invalidate();

            // -1 applies the transform to every layer
            quasatroCanvas.transformToRect(-1, communicator.getCanvasFrame(), true);



            if(constCanvas != null) {
                // The second canvas gets the same transform, so both stay aligned with the frame.
                constCanvas.transformToRect(-1, communicator.getCanvasFrame(), true);
            }
            redraw();
        }
    }

    protected void hideToolbars(Popper.ToolbarAnimationListener listener){
        popper.hide(listener);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Toolbars are shown or hidden as the transition begins, alongside the animator chosen by
        // BaseFragment.
        if(enter){
            popper.show(0, 0, null);
        } else {
            popper.hide(null);
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public Drawable getCanvasBackground() {
        return new ColorDrawable(Color.BLACK);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initCanvases runs first, so the working canvas exists before onResume calls
        // showToolbars.
        initCanvases(QuasatroApplication.get().getCanvas());
        canvasOverlay = view.findViewById(R.id.canvas_overlay);
        canvasOverlay.setOwner(this);
        quasatroToolbar = view.findViewById(R.id.quasatro_toolbar);
        if(quasatroToolbar != null){
            quasatroToolbar.init(getToolbarItems(getActivity()), getToolbarSelectedItem(), getToolbarCustomKey(), getToolbarAutoScroll());
            quasatroToolbar.setClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showToolbars();
        if(isTop()){
            communicator.setCanvasBackground(getCanvasBackground());
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // The overlay is hidden at once on pause, but on resume it reappears only after a delay.
        canvasOverlay.setVisibility(View.INVISIBLE);
        hideToolbars(null);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        showToolbars();
        if(isTop()){
            communicator.setCanvasBackground(getCanvasBackground());
        }
        // Cancels any pending reveal from an earlier resume, so repeated resumes leave a single
        // callback. The overlay appears after twice the animation time, for example 600 ms for 300
        // ms, and only if this fragment is still on top.
        if(showHandler != null){
            showHandler.removeCallbacksAndMessages(null);
        }
        showHandler = new Handler();
        showHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isTop()){
                    canvasOverlay.setVisibility(View.VISIBLE);
                }
            }
        }, 2 * QuasatroApplication.get().animationTime());
    }

    public void redraw(){
        if(communicator != null) {
            communicator.drawCanvas(quasatroCanvas);
        }
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int itemIndex, int previousIndex) { }

    @Override
    public void onTap1(PointF point) {
        // Editors that are not Pickable ignore taps. A hit of -1 means no layer was found at the
        // point, which the home screen reports as the background.
        if(this instanceof Pickable){
            int oldIndex = quasatroCanvas.activeIndex();
            int hit = Renderer.layerAtPoint(quasatroCanvas, point);
            // The validator may map the hit to a different index for this tool. The active index
            // changes only when the result differs, but onActiveChanged is called either way.
            int selected = Validator.validateLayerSelect(quasatroCanvas, getToolID(), hit);
            if(this instanceof HomeFragment) {
                String message = hit == -1 ? getString(R.string.Background) : getString(quasatroCanvas.layerAtIndex(hit).getType() == LayerType.text ? R.string.Text : R.string.Foreground);
                communicator.showMessage(message);
            }
            if(selected != oldIndex) {
                quasatroCanvas.setActiveIndex(selected);
                if(constCanvas != null) {
                    constCanvas.setActiveIndex(selected);
                }
            }
            ((Pickable) this).onActiveChanged(selected, oldIndex);
        }
    }
}
