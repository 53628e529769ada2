/*
 * A color picker strip made of a rainbow seek bar over two rows of ten square swatches, built from
 * an inflated layout. The seek bar position picks a pixel from the top row of a colormap bitmap.
 * The top row shows that color at rising brightness starting from black, and the bottom row shows
 * it fading in saturation toward white. Tapping any swatch, or moving the bar, passes the chosen
 * color to the registered OnColorChangedListener. Setup must run in order: find the views, add the
 * swatches, then paint them, because painting and picking read the swatch children by index 0 to
 * 9.
 */
package com.velritia.eraser.tool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

public class TextColorToolbar extends LinearLayout {

    /**
     * Source of colors: the seek bar progress picks a column of this bitmap's top row.
     */
    private Bitmap rainbowBitmap;
    private LinearLayout topColorView;
    private LinearLayout bottomColorView;
    private SeekBar seekBar;

    /**
     * Set through setColorChangeListener; while it is null, swatches still repaint but nothing is
     * reported.
     */
    private OnColorChangedListener listener;

    /**
     * One click handler shared by all twenty swatches; it reports the background color of the
     * swatch that was tapped.
     */
    View.OnClickListener imageColorDetector = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            detectSelectedColor(v);
        }
    };

    public TextColorToolbar(Context context) {
        super(context);
        init(context);
    }

    public TextColorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextColorToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TextColorToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The rows are found in initParams and filled with swatches in createSmallViews before
     * changeColor reads children 0 to 9; passing false paints them without notifying the listener.
     */
    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toolbar_bottom_text_color, this, true);

        initParams(view);

        createSmallViews();

        changeColor(false);
    }

    private void initParams(View view) {

        rainbowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colormap);

        topColorView = view.findViewById(R.id.top_colored_squares);
        bottomColorView = view.findViewById(R.id.bottom_colored_squares);

        seekBar = view.findViewById(R.id.seek_bar_rainbow);
        // Called before the change listener is attached, so it cannot trigger changeColor.
        seekBar.setProgress(0);
        // The maximum is the width minus one, so the progress is always a valid x for getPixel.
        seekBar.setMax(rainbowBitmap.getWidth() - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and programmatic changes alike, since fromUser is ignored,
                // and reports the undimmed color.
                changeColor(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    void changeColor(boolean detect) {

        // Only row 0 of the bitmap is sampled.
        int falseColor = rainbowBitmap.getPixel(seekBar.getProgress(), 0);

        for (int i = 1; i < 10; i++) {

            int red = Color.red(falseColor);
            int blue = Color.blue(falseColor);
            int green = Color.green(falseColor);

            // Alpha is forced to 255, so every swatch is opaque whatever the alpha of the bitmap
            // pixel.
            int color = Color.argb(255, red, green, blue);

            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);

            // Swatches 1 to 9 keep hue and saturation and scale brightness by 0.1 to 0.9, so
            // swatch 5 is at half brightness; swatch 0 is painted black below.
            hsv[2] *= (i * 0.1f); // value component

            color = Color.HSVToColor(hsv);

            topColorView.getChildAt(i).setBackgroundColor(color);
        }

        for (int i = 1; i < 9; i++) {

            int red = Color.red(falseColor);
            int blue = Color.blue(falseColor);
            int green = Color.green(falseColor);

            int color = Color.argb(255, red, green, blue);

            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);

            // Swatches 1 to 8 scale saturation from 0.8 down to 0.1 (i=1 gives 0.8, i=8 gives
            // 0.1), leading toward the white swatch 9.
            hsv[1] *= ((9 - i) * 0.1f); // saturation component

            color = Color.HSVToColor(hsv);

            bottomColorView.getChildAt(i).setBackgroundColor(color);
        }

        topColorView.getChildAt(0).setBackgroundColor(Color.BLACK);
        bottomColorView.getChildAt(9).setBackgroundColor(Color.WHITE);

        int red = Color.red(falseColor);
        int blue = Color.blue(falseColor);
        int green = Color.green(falseColor);

        int color = Color.argb(255, red, green, blue);

        // Swatch 0 of the bottom row holds the full sampled color, and it is the color a seek bar
        // move reports.
        bottomColorView.getChildAt(0).setBackgroundColor(color);

        if (detect) {

            detectSelectedColor(bottomColorView.getChildAt(0));
        }
    }

    void detectSelectedColor(View view) {

        // The cast relies on each swatch having a ColorDrawable background, which changeColor sets
        // on all twenty during init.
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        int color = colorDrawable.getColor();

        if (listener != null) {

            listener.updateColor(color);
        }
    }

    private void createSmallViews() {

        int parentWidth = QuasatroApplication.get().getDisplayWidth();
        // Ten square cells span the display width; a 1080 px display gives 108 px swatches, and
        // any remainder of the division is left unused.
        int childWidth = parentWidth / 10;
        int childHeight = childWidth;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(childWidth, childHeight);

        for (int i = 0; i < 10; i++) {

            ImageView imageView = new ImageView(getContext());

            topColorView.addView(imageView, i, params);

            imageView.setOnClickListener(imageColorDetector);
        }

        for (int i = 0; i < 10; i++) {

            ImageView imageView = new ImageView(getContext());

            bottomColorView.addView(imageView, i, params);

            imageView.setOnClickListener(imageColorDetector);
        }
    }

    public void setColorChangeListener(OnColorChangedListener listener) {

        this.listener = listener;
    }

    public interface OnColorChangedListener {

        void updateColor(int colorInt);
    }
}
