/*
 * Plays a scripted demo of the cut tool over a sample picture. Once the toolbar and canvas exist,
 * it builds a list of simulated touches, taps and zoom steps and starts its playback. The fragment
 * registers itself as the down, pan, up and zoom listener. down starts a LinePainter stroke on the
 * current cut mask, pan extends that stroke between mapped points, and the first two animated
 * releases swap the mask for ready-made images. The mask, painter, display mode and release
 * counter are shared by these callbacks and by redraw, and resetHelp restores them so the script
 * can run again.
 */
package com.velritia.eraser.tool.help;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.HelpEventItem;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.utils.Bridge;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.LinePainter;

/**
 * Acts as its own listener for every gesture and toolbar callback, so all drawing state stays in
 * the fields below.
 */
public class HelpCutCorrect extends HelpBaseFragment implements HelpBaseFragment.OnPanListener, QuasatroToolbar.QuasatroToolbarToggleListener, HelpBaseFragment.OnDownListener, HelpBaseFragment.OnUpListener, HelpBaseFragment.OnZoomListener {
    /**
     * Brush size in pixels: 5 dp plus the minimum cut brush dimension. It sizes the help circle
     * and, divided by layer scale, the painter radius.
     */
    private int rad;
    /**
     * Mask currently shown over the image. pan replaces it with each stroke result, and up may
     * replace it with a preset bitmap.
     */
    private Image cutMask;
    /**
     * Holds the active stroke. startDraw must run before draw, which is why down and up restart it
     * on the new mask.
     */
    private LinePainter linePainter;
    protected LayerDisplayMode layerDisplayMode;
    /**
     * Raw screen point of the last touch. It is mapped through the layer again on every pan, so a
     * zoom between moves is taken into account.
     */
    private PointF prevPoint;
    // vertical offsets applied step by step while tracing along the head
    private PointF[] headPoints = {new PointF(-1, -1), new PointF(-1, -1), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0),  new PointF(-1, 0), new PointF(-1, -1), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0),
            new PointF(-1, 1), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0),
            new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 0),  new PointF(-1, 0), new PointF(-1, 0),  new PointF(-1, 0), new PointF(-1, 1),
            new PointF(-1, 0), new PointF(-1, 1), new PointF(-1, 0), new PointF(-1, 1), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 1), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 1), new PointF(-1, 0), new PointF(-1, 1), new PointF(-1, 0), new PointF(-1, 0), new PointF(-1, 1), new PointF(-1, 0), new PointF(-1, 1), new PointF(-1, 0), new PointF(-1, 1), new PointF(-1, 0), new PointF(-1, 1), new PointF(-1, 1), new PointF(-1, 1), new PointF(-1, 1), new PointF(-1, 1)};
    /**
     * Counts animated releases that have swapped the mask. Values 0 and 1 pick a preset, and later
     * animated releases only redraw.
     */
    private int count = 0;
    @Override
    protected void setTitle() {
        toolbarTitle.setText(getResources().getString(R.string.Cut));
        applyNextTitle.setText(getResources().getString(R.string.Apply));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initPanListener(this);
        initDownListener( this);
        initUpListener(this);
        initZoomListener(this);
        String helpText = getResources().getString(R.string.smart_edit_is_only_enabled_in_brushed_in_areas_to_edit_images_manually_switch_to_manual_mode_editing);
        String toolName = getResources().getString(R.string.manual_and_smart_edit);
        setHelpText(view, helpText, toolName);

        // The circle is a rad by rad square, matching the brush size used when painting.
        rad = (int) Bridge.dpToPixel(5) + QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_brush_min_size);
        cutMask = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ready3));
        // Stores the help brush size under its own key, so the demo does not take the value from
        // the real tool.
        PrefWrapper.set("key_cut_brush_size_help", 20);
        linePainter = new LinePainter();
        layerDisplayMode = LayerDisplayMode.standard;
        helpCircle.setLayoutParams(new RelativeLayout.LayoutParams(rad, rad));
    }

    @Override
    public void onWindowUpdated(RectF windowRect) {
        super.onWindowUpdated(windowRect);

        // Builds the script only once: later window updates leave an existing list and its
        // playback position alone.
        if (eventList == null || eventList.isEmpty()) {
            initEventList();
        }
    }

    @Override
    public void down(PointF point, boolean animated) {
        // The radius is in layer units. For example, rad 40 at layer scale 2 gives 40 / (2 × 4) =
        // 5.
        linePainter.startDraw(cutMask, true, rad / (helpCanvas.layer().scale() * 4.0f), 0);
        // pan() draws from prevPoint, so the stroke starts at this press.
        prevPoint = point;
    }

    @Override
    public void pan(PointF currentPoint) {
        // Both ends are mapped at the current layer transform, so the segment lands on the image
        // even after a zoom or move.
        PointF prev = helpCanvas.layer().pointLocation(prevPoint);
        PointF current= helpCanvas.layer().pointLocation(currentPoint);
        prevPoint = currentPoint;
        linePainter.draw(prev, current);
        // The painter's result becomes the shown mask, so the next redraw shows the stroke so far.
        cutMask = linePainter.result();
        redraw();
    }

    @Override
    public void up(PointF point, boolean animated) {
        // Releases that are not animated leave the mask untouched and do not redraw.
        if(animated) {
            if(count == 0) {
                // First animated release: the hand-drawn stroke is replaced by a prepared arm
                // correction mask, and painting restarts on it.
                cutMask = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.left_arm_fix));
                linePainter.startDraw(cutMask, true, rad / (helpCanvas.layer().scale() * 4.0f), 0);
                count++;
            } else if(count == 1) {
                // Second animated release: the mask is replaced by the next prepared result.
                cutMask = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.maybe));
                linePainter.startDraw(cutMask, true, rad / (helpCanvas.layer().scale() * 4.0f), 0);
                count++;
            }
            redraw();
        }
    }

    @Override
    public void initEventList() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The script reads toolbar children at indexes 1 to 3 and needs the canvas and
                // context; until the toolbar has its four children and everything is
                // attached, the check is retried every 10 ms; a detached fragment stops retrying.
                if (quasatroToolbar == null || quasatroToolbar.getChildCount() <= 3 || helpCircle == null || canvasView == null || getContext() == null) {
                    if (getContext() != null)
                        initEventList();
                } else {
                    // Clearing first keeps a retried or repeated call from appending a second copy
                    // of the script.
                    eventList.clear();
                    init();
                }
            }
        }, 10);
    }

    private void init() {
        RectF boundingRect = helpCanvas.layer().boundingRect();
        float width = boundingRect.width();
        float height = boundingRect.height();
        float left = boundingRect.left;

        // Positions are fractions of the layer's on-screen box, so the script follows the image at
        // any size. For example, with a 500-wide box the stroke starts 166 px from its left edge.
        float strokeX = 166 * boundingRect.width() / 500f;

        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, strokeX + left, boundingRect.height(), 1000, new PointF(-rad / 2, -rad / 2 + topToolbar.getHeight()), true));
        float currentY = 0f;

        // Climbs up and to the right: x grows by 3 and y rises by 5 per step. With a 500 × 750
        // box, x goes 166, 169, 172, so there are three moves and currentY ends at 15.
        while (strokeX <= 173 * boundingRect.width() / 500f) {
            eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, strokeX + left, boundingRect.height() - currentY, 50, new PointF(-rad / 2, -rad / 2 + topToolbar.getHeight()), false));
            strokeX += 3f;
            currentY += 5f;
        }

        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, strokeX + left - 5, boundingRect.height() - currentY, 3000, new PointF(-rad / 2, -rad / 2 + topToolbar.getHeight()), true));

        // Second stroke starts near the right side at 3.1 / 3.7 of the width, from the bottom
        // edge.
        strokeX = width * 3.1f / 3.7f;
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, strokeX + left, height, 500, new PointF(-rad / 2, -rad / 2 + topToolbar.getHeight()), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, strokeX + left, height, 1, new PointF(-rad / 2, -rad / 2 + topToolbar.getHeight()), true));

        currentY = 5f;

        // The limit is 21 / 750 of the height. For a 750-high box, currentY takes 5, 10, 15 and
        // 20, and each move shifts left by half the rise.
        while (currentY < height - 729f * height / 750f) {
            eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, strokeX + left - currentY / 2f, height - currentY, 50, new PointF(-rad / 2, -rad / 2 + topToolbar.getHeight()), false));
            currentY += 5f;
        }

        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, strokeX + left - currentY / 2f, height - currentY - 5, 1000, new PointF(-rad / 2, -rad / 2 + topToolbar.getHeight()), true));

        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, strokeX + left - currentY / 2f, height - currentY - 5, 100, new PointF(-rad / 2, -rad / 2 + topToolbar.getHeight() ), false));

        // Zoom steps whose ratios telescope. 1.1/1.0 × 1.2/1.1 × … multiplies to about the last z,
        // so roughly 3 overall, in small increments.
        for (float z = 1.1f; z <= 3; z += 0.1f)
            eventList.add(new HelpEventItem(3, null, z / (z-0.1f), z / (z-0.1f), 50, new PointF(0, 0), true));

        // A tap at the horizontal centre of toolbar child 1, placed relative to the toolbar near
        // the bottom of the view.
        View child = quasatroToolbar.getChildAt(1);
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, child.getX() + child.getWidth() / 2, 0, 200, new PointF(quasatroToolbar.getX(), this.height - quasatroToolbar.getHeight()*2), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar,child.getX() + child.getWidth() / 2, 0, 1000, new PointF(quasatroToolbar.getX(), this.height - quasatroToolbar.getHeight()*2), false));

        float headY;
        strokeX = boundingRect.left + boundingRect.width() * 263f / 500f;
        // Starts on the head outline; adding rad / 2 moves it down by half a brush.
        headY = boundingRect.top + boundingRect.height() * 341f / 750f + rad / 2;

        float endX = boundingRect.left + boundingRect.width() * 200f / 500f;
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, strokeX, headY, 1, new PointF(rad / 2, -rad / 2 + topToolbar.getHeight()/3), true));
        float headScale = 3f * boundingRect.height() / helpCanvas.layer().image().height();

        // Each head step advances x by xStep, so the whole headPoints table spans the stroke from
        // strokeX down to endX; the table length sets the step count, not a fixed pixel distance.
        float xStep = (strokeX - endX) / headPoints.length;
        int i = 0;
        // Float stepping can give one iteration more than the table holds; the clamp on i below
        // reuses the last entry instead of reading past the end.
        for (float xPos = strokeX; xPos >= endX; xPos -= xStep) {
            // headPoints y values are in source-image pixels; headScale scales them to on-screen layer
            // height, times three, so the traced line follows the head outline at any zoom.
            headY += headPoints[i].y * headScale;
            eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, xPos, headY, 1, new PointF(rad / 2, -rad / 2 + topToolbar.getHeight()/3), false));

            if (i < headPoints.length - 1)
                i++;
        }

        // Two releases at the start point, both not animated, so up() leaves the mask as the user
        // drew it.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, strokeX, headY, 1000, new PointF(rad / 2, -rad / 2 + topToolbar.getHeight()/3), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, strokeX, headY, 100, new PointF(rad / 2, -rad / 2 + topToolbar.getHeight()/3), false));

        // Toolbar child 3 is tapped here and again after the arm stroke. Each toggle of the
        // preview item flips the display mode, so two taps return it to the start.
        child = quasatroToolbar.getChildAt(3);
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, child.getX() + child.getWidth() / 2, 0, 200, new PointF(quasatroToolbar.getX(), this.height - quasatroToolbar.getHeight()*2), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar,child.getX() + child.getWidth() / 2, 0, 1000, new PointF(quasatroToolbar.getX(), this.height - quasatroToolbar.getHeight()*2), false));

        child = quasatroToolbar.getChildAt(2);
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar,child.getX() + child.getWidth() / 2, 0, 200, new PointF(quasatroToolbar.getX(), this.height - quasatroToolbar.getHeight()*2), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar,child.getX() + child.getWidth() / 2, 0, 1000, new PointF(quasatroToolbar.getX(), this.height - quasatroToolbar.getHeight()*2), false));

        // A plain tap at a quarter of the view's width and height, between the toolbar taps and
        // the move steps.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, this.width / 4, this.height / 4, 200, new PointF(0, 0), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, this.width / 4, this.height / 4, 1000, new PointF(0, 0), false));

        // Move steps that are not animated. Each passes the growing offset (0, 5, 10 … up to a
        // 25th of the width), with y falling as x rises, i.e. diagonally.
        for (float offsetX = 0, offsetY = 0; offsetX <= this.width/25; offsetX += 5, offsetY -= 5)
            eventList.add(new HelpEventItem(3, null, offsetX, offsetY, 50, new PointF(0, 0), false));

        RectF box = helpCanvas.layer().boundingRect();
        // Starts three brush widths left of the 156 / 500 mark and moves straight down to 500 /
        // 750 of the height, 3 px per move.
        float X = box.left + box.width() * 156f / 500f - rad * 3;
        float strokeY = box.top + box.height() * 435f / 750f;
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, X, strokeY, 1, new PointF(rad * 1.5f, rad), true));
        float endY = box.top + box.height() * 500f / 750f + rad / 2;
        float step = 3f;
        for (float yPos = strokeY; yPos <= endY;) {
            eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, X, yPos, 50, new PointF(rad * 1.5f, rad), false));
            yPos += step;
        }

        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, X, endY, 100, new PointF(rad * 1.5f, rad), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, X, endY, 1000, new PointF(rad * 1.5f, rad), false));

        child = quasatroToolbar.getChildAt(3);
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, child.getX() + child.getWidth() / 2, 0, 200, new PointF(quasatroToolbar.getX(), this.height - quasatroToolbar.getHeight()*2), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar,child.getX() + child.getWidth() / 2, 0, 1000, new PointF(quasatroToolbar.getX(), this.height - quasatroToolbar.getHeight()*2), false));

        // Mirrors the earlier move steps with negative x and positive y offsets.
        for (float offsetX = 0, offsetY = 0; offsetX >= -this.width/25; offsetX -= 5, offsetY += 5)
            eventList.add(new HelpEventItem(3, null, offsetX, offsetY, 50, new PointF(0, 0), false));

        // Ratios below one. Their product telescopes to 1.1 divided by the last z plus 0.1, about
        // 1.1 / 3.4 ≈ 0.32, which roughly cancels the earlier ×3 zoom.
        for (float z = 1.1f; z <= 3.3f; z += 0.1f)
            eventList.add(new HelpEventItem(3, null, z / (z + 0.1f), z / (z + 0.1f), 50, new PointF(0, 0), true));
        // Playback starts from the first event of the freshly built list.
        activeEvent = 0;
        imitateUserInteraction(true);
    }

    @Override
    protected void setBottomArea(View view) {
        super.setBottomArea(view);

        // The toolbar must exist before the toggle listener can be set, hence after the base
        // setup.
        quasatroToolbar.setToggleListener(this);
    }

    @Override
    protected Canvas initHelpCanvas() {
        Canvas canvas = new Canvas();
        canvas.setLayer(new Layer());
        Image image = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.girl_resized));
        // The index −1 is used here, as in the zoom and move calls, for the canvas's only layer.
        canvas.setLayerImage(-1, image);
        return canvas;
    }

    @Override
    protected int initQuasatroToolbar(List<QuasatroToolbarItem> toolbarItemList) {
        toolbarItemList.add(new RegularToolbarItem(R.mipmap.ic_brush,  getString(R.string.Brush)));
        toolbarItemList.add(new RegularToolbarItem(R.mipmap.ic_fill,  getString(R.string.Fill)));
        toolbarItemList.add(new RegularToolbarItem(R.mipmap.ic_erase,  getString(R.string.Erase)));
        toolbarItemList.add(new RegularToolbarItem(R.mipmap.ic_preview, getString(R.string.Preview), QuasatroToolbar.MODE_TOGGLEABLE,0));
        return 2;
    }

    @Override
    public void resetHelp() {
        super.resetHelp();
        // Restores the values set in onViewCreated and zeroes count, so the next run swaps in the
        // preset masks in the same order.
        cutMask = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ready3));
        PrefWrapper.set("key_cut_brush_size_help", 20);
        linePainter = new LinePainter();
        layerDisplayMode = LayerDisplayMode.standard;
        count = 0;
        redraw();
    }

    @Override
    public void zoom(PointF currentPoint, boolean animated) {
        // Animated events scale by the ratio in x and y about the centre of the layer's box. Other
        // events move the layer by the given point.
        if(animated) {
            RectF box = helpCanvas.layer().boundingRect();
            helpCanvas.zoom(-1, currentPoint.x, currentPoint.y, new PointF(box.centerX(), box.centerY()));
            redraw();
        } else {
            helpCanvas.move(-1, new PointF(currentPoint.x, currentPoint.y));
            redraw();
        }
    }

    @Override
    protected void redraw() {
        super.redraw();
        // Skips the mask when the canvas, mask or window is not ready, so early calls only run the
        // base redraw.
        if (cutMask != null && helpCanvas != null && helpWindow.isValid())
            Renderer.renderLayer(helpCanvas.layer(), cutMask, helpWindow, layerDisplayMode);
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int itemIndex, int previousIndex) {

    }

    @Override
    public void onToolbarItemToggled(QuasatroToolbarItem item, boolean enabled) {
        // The background is chosen from the mode before it flips. Leaving standard selects the
        // chessboard for cut preview, and leaving cut preview selects black.
        canvasViewWrapper.setBackground(layerDisplayMode == LayerDisplayMode.standard ? ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1) : new ColorDrawable(0xff000000));
        // Every call flips the mode, whatever the enabled flag says, so callers must keep toggles
        // paired.
        layerDisplayMode = layerDisplayMode == LayerDisplayMode.standard ? LayerDisplayMode.cut_preview : LayerDisplayMode.standard;
        redraw();
    }

    @Override
    public void itemToggled() {

    }
}
