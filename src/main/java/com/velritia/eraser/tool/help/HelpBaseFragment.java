/*
 * Base for the animated help screens. It builds a shrunken preview that holds a Canvas, drawn
 * through a Window onto a TextureView, plus a tool toolbar that the subclass fills. Subclasses
 * supply the canvas, the title and the toolbar items, register gesture listeners and fill
 * eventList. imitateUserInteraction then plays that list as a chain of TranslateAnimations on
 * helpCircle, handing each item to the listeners as its animation starts and looping back to the
 * first item. activeEvent, eventList and loopCount are the shared playback state; clearing the
 * list in onPause or removeAll stops the chain, and subclasses implementing
 * FilteringTask.BasicFilterListener also get a FilteringTask that is started with the view and
 * interrupted on pause.
 */
package com.velritia.eraser.tool.help;

import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.HelpBaseActivity;
import com.velritia.eraser.tool.base.HelpEventItem;
import com.velritia.eraser.tool.general.FilteringTask;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.QuasatroSlider;
import com.velritia.eraser.tool.overlays.CanvasOverlay;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.utils.Bridge;
import com.velritia.eraser.tool.utils.PrefWrapper;
import com.velritia.eraser.tool.utils.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.Window;

/**
 * Implements WindowListener because helpWindow is built with this instance and reports surface
 * rectangles back through onWindowUpdated.
 */
public abstract class HelpBaseFragment extends Fragment implements Window.WindowListener, QuasatroToolbar.QuasatroToolbarListener, HelpBaseActivity {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // HelpBlur and HelpGray get the filtering layout; every other subclass gets the plain help
        // layout.
        int layout = R.layout.fragment_help;
        if (this instanceof HelpBlur || this instanceof HelpGray) {
            layout = R.layout.fragment_help_filtering;
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int previousPosition) {

    }

    protected TextView toolbarTitle;
    protected TextView applyNextTitle;
    protected RelativeLayout canvasViewWrapper;
    protected TextureView canvasView;
    protected Window helpWindow;
    protected Canvas helpCanvas;
    protected QuasatroToolbar quasatroToolbar;
    protected QuasatroSlider topSlider;
    protected Handler sliderHandler;
    /**
     * Scripted gestures played in order by imitateUserInteraction; subclasses fill it, and
     * emptying it ends the playback chain.
     */
    protected ArrayList<HelpEventItem> eventList;
    /**
     * Screen size in pixels from display metrics, not the preview's size; scripted positions and
     * filter values are scaled against it.
     */
    protected int width;
    protected int height;
    protected ImageView helpCircle;
    protected CanvasOverlay canvasOverlay;
    /**
     * Index into eventList of the item being animated from; set back to 0 on every loop and
     * whenever the list is cleared.
     */
    protected int activeEvent;
    protected FilteringTask filteringTask;
    protected Toolbar topToolbar;

    protected OnPanListener panListener;
    protected OnDownListener downListener;
    protected OnUpListener upListener;
    protected OnZoomListener zoomListener;
    /**
     * Completed demo loops: raised by resetHelp, zeroed by setMenuVisibility and
     * addLoopsInStatstics, and reported to StatisticsManager.
     */
    protected int loopCount;
    /**
     * Counter that spaces the timestamps of synthesized MotionEvents 100 ms apart; it keeps
     * growing across loops.
     */
    private int eventTime;

    /**
     * Hook for subclasses to append toolbar items and return the index to mark as active; the
     * default adds nothing and returns -1.
     */
    protected int initQuasatroToolbar(List<QuasatroToolbarItem> toolbarItems) {
        return -1;
    }

    public ArrayList<HelpEventItem> getEventList() {
        return eventList;
    }

    protected abstract void setTitle();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topToolbar = view.findViewById(R.id.top_toolbar);
        topToolbar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_color));
        toolbarTitle = topToolbar.findViewById(R.id.help_tool_name);
        applyNextTitle = topToolbar.findViewById(R.id.help_tool_apply);
        // setTitle() writes into toolbarTitle and applyNextTitle, so it must run after both are
        // looked up.
        setTitle();

        RelativeLayout totalRootLayout = view.findViewById(R.id.total_root_layout);
        // Shifts the whole preview up by 56 dp and then scales it to 70 percent on both axes.
        totalRootLayout.setTranslationY(-Bridge.dpToPixel(56));

        totalRootLayout.setScaleX(0.7f);
        totalRootLayout.setScaleY(0.7f);

        canvasViewWrapper = view.findViewById(R.id.canvas_view_wrapper);
        canvasOverlay = view.findViewById(R.id.canvas_overlay);
        canvasView = view.findViewById(R.id.canvas_view);
        // With a non-opaque TextureView, the layout behind it shows through wherever the canvas
        // draws nothing.
        canvasView.setOpaque(false);
        
        // helpCanvas must exist before setBottomArea(), because subclasses build toolbar previews
        // from it in initQuasatroToolbar().
        helpWindow = new Window(this);
        helpCanvas = initHelpCanvas();

        setBottomArea(view);

        topSlider = view.findViewById(R.id.top_slider);
        helpCircle = view.findViewById(R.id.help_circle);
        // eventList is only created here, after setBottomArea, so subclass toolbar setup must not
        // touch it.
        eventList = new ArrayList<>();
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // Returning true claims every touch that reaches the overlay root.
        view.findViewById(R.id.total_overlay_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Runs last, so a subclass's filtering thread starts only once the canvas and views exist.
        initFilteringTask();
    }

    @Override
    public void initFilteringTask() {
        // Only subclasses implementing BasicFilterListener get a FilteringTask; for the others
        // filteringTask stays null.
        if (this instanceof FilteringTask.BasicFilterListener) {
            filteringTask = new FilteringTask((FilteringTask.BasicFilterListener) this);
            filteringTask.start();
        }
    }

    /**
     * Called each time playback wraps to the first event; overrides restore their demo state and
     * must call super to keep counting loops.
     */
    public void resetHelp() {
        loopCount++;
    }

    protected abstract Canvas initHelpCanvas();

    @Override
    public void onDestroy() {
        // The loop count is logged only while the menu-visibility flag is set for this fragment.
        if (isMenuVisible())
            StatisticsManager.addHelpLoopEvent(this, loopCount);
        super.onDestroy();
    }

    protected void setBottomArea(View view) {

        quasatroToolbar = view.findViewById(R.id.help_quasatro_toolbar);
        quasatroToolbar.setClickListener(this);
        ArrayList<QuasatroToolbarItem> toolbarItems = new ArrayList<>();
        // The index the subclass returns goes straight to the toolbar as its active item.
        int activeItemIndex = initQuasatroToolbar(toolbarItems);
        quasatroToolbar.init(toolbarItems, activeItemIndex, null, false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh Handler on each resume; setSliderAbsValue and showSliderValue skip it while it
        // is still null before the first resume.
        sliderHandler = new Handler();
        // Both the first availability and any size change hand the current surface to helpWindow.
        canvasView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                helpWindow.update(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                helpWindow.update(surfaceTexture);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
    }

    @Override
    public void onWindowUpdated(RectF rectF) {
        if (helpCanvas != null) {
            // Fits the canvas into the rectangle reported by the window, then draws it.
            helpCanvas.transformToRect(-1, rectF, true);
            redraw();
        }
    }

    protected void redraw() {
        // Drawing is skipped until a canvas exists and the window holds a valid surface, so early
        // calls such as the one in onPause do nothing.
        if (helpCanvas != null && helpWindow.isValid()) {
            Renderer.renderCanvas(helpCanvas, helpWindow);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops surface callbacks while paused; onResume installs a new listener.
        canvasView.setSurfaceTextureListener(null);
        if (this instanceof FilteringTask.BasicFilterListener) {
            if (filteringTask != null)
                filteringTask.interrupt();
        }
        // Emptying the list makes the pending animation callback and the next
        // imitateUserInteraction call return early, which ends the playback loop.
        if (eventList != null)
            eventList.clear();
        activeEvent = 0;
        redraw();
    }

    /**
     * Animates helpCircle from the current item's point to the next item's point, each point being
     * the item's x, y plus its position offset, over the current item's eventDuration. When the
     * animation starts, the current item goes to the gesture listeners and, if it names a view, is
     * replayed there as a MotionEvent; when it ends, the method calls itself for the next item.
     * The last item is only a target: on reaching it the index wraps to 0 and resetHelp runs
     * before playing again.
     */
    protected void imitateUserInteraction(final boolean toCircle) {
        if (eventList == null || eventList.isEmpty()) {
            return;
        }
        final HelpEventItem event = eventList.get(activeEvent);
        if (activeEvent < eventList.size() - 1) {
            if (eventList.isEmpty()) {
                return;
            }
            final HelpEventItem nextEvent = eventList.get(activeEvent + 1);
            // Items with motionEvent 3 are the ones readGestures sends to the zoom listener; for
            // them and the item before, the offsets become half the screen size, e.g. (540, 960)
            // on a 1080x1920 screen.
            if (nextEvent.motionEvent == 3) {
                event.position.x = width/2;
                event.position.y = height/2;
                nextEvent.position.x = width/2;
                nextEvent.position.y = height/2;
            }
            // TranslateAnimation takes fromX, toX, fromY, toY, so the x pair comes before the y
            // pair.
            final TranslateAnimation anim = new TranslateAnimation(
                    event.x + event.position.x,
                    nextEvent.x + nextEvent.position.x,
                    event.y + event.position.y,
                    nextEvent.y + nextEvent.position.y);
            anim.setDuration(eventList.get(activeEvent).eventDuration);
            // Fill-after keeps the circle at the end point, where the next animation starts.
            anim.setFillAfter(true);
            // With toCircle, move items show a ring whose side is dpToPixel of the stored help
            // brush size (default 20) plus cut_brush_min_size pixels; otherwise a 30 dp dot marks
            // a lift and a 20 dp dot marks any other item.
            if (toCircle && event.motionEvent == MotionEvent.ACTION_MOVE) {
                int minBrushSize = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_brush_min_size);
                int size = (int) Bridge.dpToPixel(PrefWrapper.get("key_cut_brush_size_help", 20)) +
                        minBrushSize;
                helpCircle.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.cut_help_circle);
                helpCircle.setBackground(drawable);
            } else {
                int size;
                if (event.motionEvent == MotionEvent.ACTION_UP) {
                    size = (int) Bridge.dpToPixel(30);
                } else {
                    size = (int) Bridge.dpToPixel(20);
                }
                helpCircle.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.help_circle);
                helpCircle.setBackground(drawable);
            }
            helpCircle.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Listeners see an item when its animation starts, before activeEvent moves
                    // past it.
                    readGestures(event);
                    // onPause or removeAll may have cleared the list while the animation ran; in
                    // that case the chain stops here.
                    if (eventList.isEmpty())
                        return;
                    activeEvent++;
                    if (event.view != null) {
                        long downTime = SystemClock.uptimeMillis();
                        // With eventTime 0, the event gets downTime+10 as its down time and
                        // downTime+100 as its event time, and eventTime becomes 1; each later
                        // event is 100 ms further on.
                        MotionEvent aEvent = MotionEvent.obtain(
                                downTime + (eventTime * 100) + 10,
                                downTime + (++eventTime * 100),
                                event.motionEvent,
                                event.x,
                                event.y,
                                0
                        );
                        event.view.dispatchTouchEvent(aEvent);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imitateUserInteraction(toCircle);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            if (eventList.isEmpty())
                return;
            // Wraps to the first item; resetHelp lets the subclass restore its starting state
            // before the loop repeats.
            activeEvent = 0;
            resetHelp();
            imitateUserInteraction(toCircle);
        }
    }

    private void readGestures(HelpEventItem event) {
        // Pan, down and up listeners are called without a null check, so a subclass must register
        // each one whose motion type appears in its eventList; only the zoom listener is optional.
        if (event.motionEvent == MotionEvent.ACTION_MOVE) {
            panListener.pan(new PointF(event.x, event.y));
        } else if (event.motionEvent == MotionEvent.ACTION_DOWN) {
            downListener.down(new PointF(event.x, event.y), event.changeActive);
        } else if (event.motionEvent == MotionEvent.ACTION_UP) {
            upListener.up(new PointF(event.x, event.y), event.changeActive);
        } else if (zoomListener != null && event.motionEvent == 3) {
            zoomListener.zoom(new PointF(event.x, event.y), event.changeActive);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Each visibility change starts a fresh loop count, so onDestroy and addLoopsInStatstics
        // report only loops from the latest showing.
        loopCount = 0;
        super.setMenuVisibility(menuVisible);
    }

    /**
     * The same teardown as onPause, except that the surface listener stays attached and nothing is
     * redrawn.
     */
    public void removeAll() {
        if (this instanceof FilteringTask.BasicFilterListener) {
            if (filteringTask != null)
                filteringTask.interrupt();
        }
        if (eventList != null)
            eventList.clear();
        activeEvent = 0;
    }

    protected void initPanListener(OnPanListener listener) {
        this.panListener = listener;
    }

    protected void initDownListener(OnDownListener downListener) {
        this.downListener = downListener;
    }

    protected void initUpListener(OnUpListener upListener) {
        this.upListener = upListener;
    }

    protected void initZoomListener(OnZoomListener listener) {
        this.zoomListener = listener;
    }

    public void itemToggled() {

    }

    protected void setHelpText(View rootView, String prompt, String toolName) {
        LinearLayout helpLayout = rootView.findViewById(R.id.help_text_layout);
        // Y is in pixels, placing the help text 10 px below the top of its parent.
        helpLayout.setY(10);
        helpLayout.setVisibility(View.VISIBLE);
        TextView helpPrompt = rootView.findViewById(R.id.help_prompt);
        TextView helpToolName = rootView.findViewById(R.id.tool_name);
        helpPrompt.setText(prompt);
        helpToolName.setText(toolName);
    }

    protected void setSliderAbsValue(float value) {
        if (sliderHandler != null)
            sliderHandler.removeCallbacksAndMessages(null);
        topSlider.setAbsValue(value);
        showSliderValue();
    }

    protected void showSliderValue() {
        // The title shows the slider's current value during the demo; HelpBlur restores its tool
        // name in resetHelp.
        toolbarTitle.setText(String.valueOf(topSlider.getCurrent()));
        if (sliderHandler != null)
            sliderHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
    }

    /**
     * Reports the loops so far, then zeroes the count so they are not reported a second time.
     */
    public void addLoopsInStatstics() {
        StatisticsManager.addHelpLoopEvent(this, loopCount);
        loopCount = 0;
    }

    /**
     * Callbacks fed by readGestures with an item's x and y, without its position offset;
     * changeActive is passed through unchanged.
     */
    public interface OnDownListener {
        void down(PointF pointF, boolean changeActive);
    }

    public interface OnUpListener {
        void up(PointF pointF, boolean changeActive);
    }

    public interface OnPanListener {
        void pan(PointF pointF);
    }

    public interface OnZoomListener {
        void zoom(PointF pointF, boolean changeActive);
    }
}
