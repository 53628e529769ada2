/*
 * Full-screen layout that blocks touches to the views below while showing one of several loaders,
 * and draws a list of QuasatroDrawable pieces on top. startProgressTracker shows the loader and
 * begins polling a ProgressProvider every PROGRESS_CHECK_MS through a Handler. Each poll blends
 * the reported value with a slow steady creep, so the shown percent keeps moving even when the
 * provider stalls. When the provider reports 100 the overlay hides itself and notifies the
 * provider. onDraw asks for a redraw after the smallest nonzero delay any drawable returns.
 */
package com.velritia.eraser.tool.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.R;

import java.util.ArrayList;

import us.quasatro.utils.L;

public class ProgressOverlay extends RelativeLayout {

    public interface ProgressProvider{
        /**
         * @return Progress is valued from 0 to 100;
         */
        public int getProgress();
        public void onProgressTrackFinished();
    }


    /**
     * Delay between provider polls, in milliseconds.
     */
    private final int PROGRESS_CHECK_MS = 100;



    public enum ProgressLoaderType{
        NONE,
        CIRCULAR,
        LINEAR,
        CAT
    }

    /**
     * Highest percent the creep may reach while the provider still reports below 100.
     */
    private final int PROGRESS_TO_HANG_ON = 97;
    private final float PROGRESS_VELOCITY = 0.001f; //1% per second
    private long progressTimeStart;
    private int lastProgress;
    private Handler progressHandler;
    private ArrayList<QuasatroDrawable> drawables;
    protected CutProgressDrawer progressDrawer;


    public ProgressOverlay(Context context) {
        this(context, null);
    }

    public ProgressOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_fragment_overlay, this, true);
        drawables = new ArrayList<>();
        setWillNotDraw(false);
        progressHandler = new Handler();

        //consume all touch events so they don't reach the views below
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }


    /**
     * Runs on the Handler's thread and reposts itself until the provider reaches 100; any
     * exception is only logged and ends the polling.
     */
    private void trackProgress(final ProgressProvider progressProvider){
        try {
            int newProgress;
            int progress = progressProvider.getProgress();
            if (progress != lastProgress){

                // A new value becomes the base only when it beats the shown percent, which stays 0
                // without a linear drawer; otherwise the creep continues from the old base.
                if (progress > getProgress()){
                    lastProgress = progress;
                    progressTimeStart = System.currentTimeMillis();
                }
            }

            // Example: base 40 set 3000 ms ago gives 40 + 3 = 43, capped at 97 until the provider
            // says 100.
            newProgress = lastProgress + (int) ((System.currentTimeMillis() - progressTimeStart) * PROGRESS_VELOCITY);
            if (progress < 100) {
                if (newProgress > PROGRESS_TO_HANG_ON) //hold below 100 until the provider reports completion
                    newProgress = PROGRESS_TO_HANG_ON;
            } else {
                newProgress = 100;
            }

            setProgress(newProgress / 100f);
            if (progress < 100){
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trackProgress(progressProvider);
                    }
                }, PROGRESS_CHECK_MS);
            }
            else {
                // On completion the loader is cleared and the overlay hidden before the provider's
                // callback runs.
                showProgressLoader(ProgressLoaderType.NONE);
                setVisibility(View.INVISIBLE);
                progressProvider.onProgressTrackFinished();
            }
        }
        catch (Exception e){
            L.e("Cut progressTracker: " + e.getMessage());
        }

    }


    public void addDrawable(QuasatroDrawable drawable){
        drawables.add(drawable);
        invalidate();
    }

    /**
     * Drops every pending poll, so the finish callback will not come from this tracker.
     */
    public void cancelProgressTracker(){
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns 0 without a linear loader; otherwise the drawer's value (0 to 1) in percent.
     */
    public int getProgress(){
        int p = 0;
        if (progressDrawer != null){
            p = (int) (progressDrawer.getProgress() * 100);
        }
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When no drawable returns a nonzero delay this stays at Integer.MAX_VALUE, used as the
        // redraw delay.
        int mindelay = Integer.MAX_VALUE;

        for (QuasatroDrawable drawable: drawables){
            int delay = drawable.draw(canvas);
            if (delay != 0){
                if (delay < mindelay)
                    mindelay = delay;
            }
        }


        postInvalidateDelayed(mindelay);

    }

    public void setProgress(float p){
        if (progressDrawer != null)
            progressDrawer.setProgress(p);
        invalidate();
    }

    /**
     * Clearing drawables removes any earlier linear drawer and other added pieces; every type
     * first hides both view-based loaders.
     */
    public void showProgressLoader(ProgressLoaderType type){
        drawables.clear();
        findViewById(R.id.load_progress_circular).setVisibility(INVISIBLE);

        ProgressBar progressBar = findViewById(R.id.load_progress_circular_internal);
        // Tints the circular spinner's indeterminate drawable white on each call.
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);



        findViewById(R.id.load_progress_cat).setVisibility(INVISIBLE);


        if (ProgressLoaderType.CIRCULAR == type) {
            findViewById(R.id.load_progress_circular).setVisibility(VISIBLE);
        }
        else if (ProgressLoaderType.LINEAR == type){
            // A new drawer is made each time, so its progress starts from its own initial value.
            progressDrawer = new CutProgressDrawer(this);
            addDrawable(progressDrawer);
        }
        else if (ProgressLoaderType.CAT == type){
            findViewById(R.id.load_progress_cat).setVisibility(VISIBLE);
        }


        invalidate();
    }

    /**
     * This method is called to start tracking progress. The progressProvider should provide progress.
     * The shown progress advances steadily on its own and holds below 100
     * until the progressProvider provides 100 as its result.
     * @param loaderType the type of loader to show.
     * @param progressProvider the source of the actual progress.
     */
    public void startProgressTracker(ProgressLoaderType loaderType, ProgressProvider progressProvider){
        setVisibility(VISIBLE);
        showProgressLoader(loaderType);
        // The base and its time must be reset before the first poll, or the creep would run from
        // stale values.
        lastProgress = 0;
        progressTimeStart = System.currentTimeMillis();
        trackProgress(progressProvider);
    }

}
