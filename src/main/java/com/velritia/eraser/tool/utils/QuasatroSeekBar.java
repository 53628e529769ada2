/*
 * Inflates a seek bar next to a toolbar of repeated identical buttons and ties the bar to a brush
 * preview drawn on a CanvasOverlay. The bar runs from 0 to max minus min, and getProgress and
 * setProgress add or remove the min offset. A drag adds a BrushCircleDrawer to the overlay,
 * updates its radius or strength on each change, then removes it, saves the raw bar position under
 * the preference key and notifies the listener. The overlay and listener only take effect after
 * init.
 */
package com.velritia.eraser.tool.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.overlays.BrushCircleDrawer;
import com.velritia.eraser.tool.overlays.CanvasOverlay;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbar;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.List;

import quasatro.R;

public class QuasatroSeekBar extends RelativeLayout {


    private QuasatroSeekBarListener seekBarListener;

    private SeekBar seekBar;
    private BrushCircleDrawer brushCircleDrawer;
    private CanvasOverlay canvasOverlay;
    private RegularToolbar regularToolbar;

    private int seekerMax;
    private int seekerMin;

    private String seekerKey;


    // NORMAL: the seeker sets the brush radius, GRADIENT: it sets the gradient strength
    private int mode;
    private float gradientRadius;



    public QuasatroSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mode = BrushCircleDrawer.NORMAL;

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SeekBarOptions, 0, 0);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout straight to this view, so the lookups below search it.
        View sections = inflater.inflate(com.velritia.eraser.tool.R.layout.view_seek_bar, this, true);

        String label = styledAttributes.getString(R.styleable.SeekBarOptions_sbLabel);
        int icon = styledAttributes.getResourceId(R.styleable.SeekBarOptions_sbIcon, 0);
        int nbItems = styledAttributes.getInteger(R.styleable.SeekBarOptions_sbCount, 0);
        int iconType = styledAttributes.getInteger(R.styleable.SeekBarOptions_sbIconType, 1);
        seekerKey = styledAttributes.getString(R.styleable.SeekBarOptions_sbPrefKey);

        LinearLayout seekerLinearLayout = sections.findViewById(com.velritia.eraser.tool.R.id.quasatro_seeker_wrapper);
        LinearLayout.LayoutParams seekerLinearLayoutParams = (LinearLayout.LayoutParams) seekerLinearLayout.getLayoutParams();

        // Example: sbCount 4 gives the seeker wrapper a layout weight of 3.
        seekerLinearLayoutParams.weight = nbItems - 1;


        seekBar = sections.findViewById(com.velritia.eraser.tool.R.id.quasatro_seeker);
        seekerMax = styledAttributes.getDimensionPixelSize(R.styleable.SeekBarOptions_sbSeekerMax, 0);
        seekerMin = styledAttributes.getDimensionPixelSize(R.styleable.SeekBarOptions_sbSeekerMin, 0);
        seekBar.setMax(seekerMax - seekerMin);
        // The saved value is the raw bar position, not the offset value. Example: min 10, max 60
        // gives a bar max of 50 and a default of 25, which getProgress reports as 35.
        seekBar.setProgress(PrefWrapper.get(seekerKey, seekBar.getMax() / 2));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Null outside a drag or before init, so programmatic setProgress calls leave the
                // overlay alone.
                if (brushCircleDrawer != null) {

                    if (mode == BrushCircleDrawer.NORMAL) {
                        int actualProgress = (progress + seekerMin);
                        brushCircleDrawer.setRadius(actualProgress);
                    } else {
                        // A full bar gives strength 0 and an empty bar gives BRUSH_STRENGTH_MAX,
                        // since strength is set to the maximum minus this value.
                        float actualProgress = (progress * QuasatroConstants.BRUSH_STRENGTH_MAX) / seekBar.getMax();
                        brushCircleDrawer.setRadius(gradientRadius);
                        brushCircleDrawer.setStrength(QuasatroConstants.BRUSH_STRENGTH_MAX - actualProgress);
                    }

                    canvasOverlay.invalidate();

                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // A fresh drawer is made per drag so it picks up the mode in effect at that
                // moment.
                if (canvasOverlay != null) {
                    brushCircleDrawer = new BrushCircleDrawer(canvasOverlay, mode);
                    canvasOverlay.addDrawable(brushCircleDrawer);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (canvasOverlay != null) {
                    canvasOverlay.removeDrawable(brushCircleDrawer);
                    brushCircleDrawer = null;
                    // The outer field is named explicitly because seekBar here is the callback
                    // parameter.
                    PrefWrapper.set(QuasatroSeekBar.this.seekerKey, seekBar.getProgress());

                    if (seekBarListener != null) {
                        seekBarListener.onSeekerButtonClicked(true);
                    }

                }
            }
        });


        regularToolbar = sections.findViewById(com.velritia.eraser.tool.R.id.quasatro_toolbar_seeker);


        // The same item instance fills every slot, so all buttons look alike.
        RegularToolbarItem toggleButton = new RegularToolbarItem(icon, label, iconType, 0);
        List<QuasatroToolbarItem> items = new ArrayList<QuasatroToolbarItem>();
        for (int i = 0; i < nbItems; i++) {
            items.add(toggleButton);
        }

        regularToolbar.init(items, 0, null, false);

        regularToolbar.setClickListener(new QuasatroToolbar.QuasatroToolbarListener() {
            @Override
            public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int previousPosition) {

                // Any button selection reports true, whatever the position.
                if (seekBarListener != null) {
                    seekBarListener.onSeekerButtonClicked(true);
                }

            }
        });


        styledAttributes.recycle();


    }

    public QuasatroSeekBar(Context context) {
        super(context, null);
    }


    /**
     * Needed before the bar can draw a brush preview or notify anyone.
     */
    public void init(CanvasOverlay canvasOverlay, QuasatroSeekBarListener listener) {
        this.canvasOverlay = canvasOverlay;
        this.seekBarListener = listener;
    }

    public void setGradientRadius(float gradientRadius) {
        // Switching to gradient mode is one-way here; nothing sets mode back to NORMAL.
        mode = BrushCircleDrawer.GRADIENT;
        this.gradientRadius = gradientRadius;
    }


    /**
     * Takes a value in the offset range; example: min 10 and 35 puts the bar at 25.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress - seekerMin);
    }



    public float getRelativeProgress() {
        // The raw bar position over the raw range, 0..1, e.g. min 10, max 60, full bar gives 1.
        return ((float) seekBar.getProgress()) / ((float) seekBar.getMax());
    }

    /**
     * Example: progress 35 with scaleFactor 2 gives 17.5.
     */
    public float getRadius(float scaleFactor) {
        return (getProgress() / scaleFactor);
    }

    public int getProgress() {
        return (seekBar.getProgress() + seekerMin);
    }


    public interface QuasatroSeekBarListener {
        void onSeekerButtonClicked(boolean positive);
    }

}
