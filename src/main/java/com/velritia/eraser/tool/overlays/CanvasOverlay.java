/*
 * Layout over the editor canvas that paints a list of drawables, forwards touches to the editor
 * through a UIInteraction and, for an editor that supports undo, shows undo and redo buttons.
 * Touches are handled only after setOwner installs the touch listener; setOwner also builds the
 * history buttons. A drawable can ask for a repeat draw by returning a delay from draw, and the
 * shortest non-zero delay wins. With autoHideChildren set, children other than LayerRemover are
 * hidden during a touch and shown on release, when the undo and redo state is refreshed.
 */
package com.velritia.eraser.tool.overlays;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.general.UIInteraction;

import java.util.ArrayList;
import java.util.Iterator;

import quasatro.R;

import us.quasatro.utils.L;

public class CanvasOverlay extends RelativeLayout {
    private EditorFragment owner;
    private ArrayList<QuasatroDrawable> drawables;
    private UIInteraction touchManager;
    private boolean autoHideChildren;
    private ImageButton btnUndo;
    private ImageButton btnRedo;

    public CanvasOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.OverlayOptions, 0, 0);
        // Children are hidden during a touch by default.
        autoHideChildren = a.getBoolean(R.styleable.OverlayOptions_autoHideChildren, true);
        a.recycle();
        drawables = new ArrayList<>();
        // A ViewGroup skips onDraw by default; without this the drawables would never be painted.
        setWillNotDraw(false);
    }

    /**
     * With show true a GONE child becomes VISIBLE; in every other case the child is set GONE.
     * LayerRemover children are left alone.
     */
    private void showChildren(boolean show) {
        for (int x = 0; x < getChildCount(); x++) {
            if (!(getChildAt(x) instanceof LayerRemover)) {
                int visibility = getChildAt(x).getVisibility();
                getChildAt(x).setVisibility(show && View.GONE == visibility ? VISIBLE : GONE);
            }
        }
    }

    public void addDrawable(QuasatroDrawable drawable) {
        drawables.add(drawable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // redraw again after the shortest non-zero delay any drawable asks for
        Iterator<QuasatroDrawable> iterator = drawables.iterator();
        // If no drawable asks for a delay, wait stays at MAX_VALUE, which schedules no practical
        // redraw. For delays 0, 40 and 16 the wait is 16.
        int wait = Integer.MAX_VALUE;
        while (iterator.hasNext()) {
            int delay = iterator.next().draw(canvas);
            if (delay != 0 && delay < wait) {
                wait = delay;
            }
        }
        postInvalidateDelayed(wait);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first LayerRemover found is removed, on any size change.
        for (int x = 0; x < getChildCount(); x++) {
            if (getChildAt(x) instanceof LayerRemover) {
                removeView(getChildAt(x));
                break;
            }
        }
    }

    public void removeDrawable(QuasatroDrawable drawable) {
        // The contains check avoids an invalidate when the drawable was never added.
        if (drawables.contains(drawable)) {
            drawables.remove(drawable);
            invalidate();
        }
    }

    public void setOwner(EditorFragment owner) {
        this.owner = owner;
        // The buttons exist only for a Revertible owner; otherwise they stay null, and
        // updateRevertible checks the same condition before using them.
        if (this.owner instanceof Revertible) {
            inflate(getContext(), com.velritia.eraser.tool.R.layout.view_main_history, this);
            btnUndo = findViewById(com.velritia.eraser.tool.R.id.btn_history_undo);
            btnUndo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Revertible) CanvasOverlay.this.owner).onUndo();
                    updateRevertible();
                    CanvasOverlay.this.owner.redraw();
                }
            });

            btnRedo = findViewById(com.velritia.eraser.tool.R.id.btn_history_redo);
            btnRedo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Revertible) CanvasOverlay.this.owner).onRedo();
                    updateRevertible();
                    CanvasOverlay.this.owner.redraw();
                }
            });

            // INVISIBLE hides the buttons but keeps their layout space until there is something to
            // undo or redo.
            btnUndo.setVisibility(View.INVISIBLE);
            btnRedo.setVisibility(View.INVISIBLE);
        }
        // A new UIInteraction is made on each setOwner call, bound to the owner given.
        touchManager = new UIInteraction(this.owner);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Every event goes to the editor and triggers a redraw before the show and
                    // hide handling below.
                    touchManager.updateEvent(event);
                    CanvasOverlay.this.owner.redraw();

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (autoHideChildren) {
                            // Stops this overlay's own onDraw, so the drawables are not painted
                            // while the finger is down.
                            setWillNotDraw(true);
                            showChildren(false);
                        }
                    }
                    else if (MotionEvent.ACTION_UP == event.getAction()) {
                        updateRevertible();
                        if (autoHideChildren) {
                            showChildren(true);
                            setWillNotDraw(false);
                        }
                    }
                }
                catch (Exception e) {
                    // Any failure is only logged; the event is still consumed.
                    L.e("Touch: "  + e.getMessage());
                }

                // Returning true consumes the down event, which is needed to go on receiving the
                // move and up events of the gesture.
                return true;
            }
        });
    }

    public void updateRevertible() {
        if (owner instanceof Revertible) {
            boolean canUndo = ((Revertible) owner).canUndo();
            boolean canRedo = ((Revertible) owner).canRedo();

            // Both buttons show as a pair once either action is possible; the unavailable one is
            // made unclickable and greyed with saturation 0.
            if (canRedo || canUndo) {
                btnUndo.setVisibility(View.VISIBLE);
                btnRedo.setVisibility(View.VISIBLE);
                btnUndo.setClickable(canUndo);
                btnRedo.setClickable(canRedo);

                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(canUndo ? 1 : 0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                btnUndo.setColorFilter(filter);

                // setSaturation overwrites the whole matrix, so reusing it for the redo filter
                // carries nothing over from the undo one.
                matrix.setSaturation(canRedo ? 1 : 0);
                filter = new ColorMatrixColorFilter(matrix);
                btnRedo.setColorFilter(filter);
            }
            else {
                btnUndo.setVisibility(View.INVISIBLE);
                btnRedo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Contract an editor fragment implements to get the undo and redo buttons; canUndo and canRedo
     * decide their state after each click and each touch release.
     */
    public interface Revertible {
        void onUndo();

        void onRedo();

        boolean canUndo();

        boolean canRedo();
    }
}
