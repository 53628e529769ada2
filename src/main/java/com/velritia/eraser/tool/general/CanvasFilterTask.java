/*
 * Applies a background filter and per-layer filters to a canvas, writing each result back as that
 * layer's image and collecting the layers' prior states in one CombinedState. The work runs off
 * the main thread through AsyncTask, and the returned state reaches the listener on the main
 * thread in onPostExecute. The static filterCanvas can also be called directly.
 */
package com.velritia.eraser.tool.general;

import android.os.AsyncTask;

import java.util.HashMap;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageState;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.BasicFilter;
import us.quasatro.utils.L;

/**
 * Task that has the purpose of filtering the canvas
 */

public class CanvasFilterTask extends AsyncTask<Canvas, Void, CombinedState>
{
    private CanvasFilterListener listener;
    private BasicFilter backgroundFilter;
    private HashMap<Integer, BasicFilter> foregroundFilters;

    public CanvasFilterTask(CanvasFilterListener listener, BasicFilter backgroundFilter, HashMap<Integer, BasicFilter> foregroundFilters)
    {
        super();
        this.listener = listener;
        this.backgroundFilter = backgroundFilter;
        this.foregroundFilters = foregroundFilters;
    }

    /**
     * Applies the filters to the background and the given layers of the canvas
     *
     * @param canvas
     * @param backgroundFilter
     * @param foregroundFilters
     */
    public static CombinedState filterCanvas(Canvas canvas, BasicFilter backgroundFilter, HashMap<Integer, BasicFilter> foregroundFilters)
    {
        CombinedState fullState = new CombinedState();

        try
        {
            long ms = System.currentTimeMillis();
            // Caches results by source image pointer plus filter text, so layers that share an
            // image and an equal filter are processed once. For example, if layers 0 and 2 both
            // point at image p with filter text f, whichever is visited first processes and stores
            // key p_f, and the other reuses that same Image.
            HashMap<String, Image> imageBuffer = new HashMap<>();
            if (backgroundFilter != null && !backgroundFilter.isTrivial())
            {
                // The background is layer index -1, and its result is cached as well, so a
                // foreground layer with a matching key reuses it.
                String tempBufferKey = canvas.layerImagePointer(-1) + "_" + backgroundFilter.toString();
                Image resultImage = backgroundFilter.process();
                imageBuffer.put(tempBufferKey, resultImage);
                // The state is captured before setLayerImage so that it holds the image being
                // replaced.
                fullState.append(new ImageState(canvas.layer()));
                canvas.setLayerImage(-1, resultImage);
            }
            if (foregroundFilters != null)
            {
                for (int layerIndex : foregroundFilters.keySet())
                {
                    String tempBufferKey = canvas.layerImagePointer(layerIndex) + "_" + foregroundFilters.get(layerIndex).toString();
                    if (imageBuffer.containsKey(tempBufferKey))
                    {
                        fullState.append(new ImageState(canvas.layerAtIndex(layerIndex)));
                        canvas.setLayerImage(layerIndex, imageBuffer.get(tempBufferKey));
                    }
                    else
                    {
                        // A trivial filter leaves the layer untouched and records no state.
                        if (!foregroundFilters.get(layerIndex).isTrivial())
                        {
                            Image resultImage = foregroundFilters.get(layerIndex).process();
                            fullState.append(new ImageState(canvas.layerAtIndex(layerIndex)));
                            canvas.setLayerImage(layerIndex, resultImage);
                            imageBuffer.put(tempBufferKey, resultImage);
                        }
                    }
                }
            }


            ms = System.currentTimeMillis() - ms;
            L.d("CanvasFilter finished in: " + ms + "ms");
        }
        catch (Exception e)
        {
            // Any failure stops filtering where it happened; layers already replaced stay changed,
            // and their states are still returned.
            L.e("CanvasFilter task: " + e.getMessage());
        }
        return fullState;
    }

    @Override
    protected CombinedState doInBackground(Canvas... params)
    {
        // Only the first canvas passed to execute is used.
        return filterCanvas(params[0], backgroundFilter, foregroundFilters);
    }

    @Override
    protected void onPostExecute(CombinedState state)
    {
        super.onPostExecute(state);
        if (listener != null)
        {
            listener.onCanvasFilterDone(state);
        }
    }

    public interface CanvasFilterListener
    {
        void onCanvasFilterDone(CombinedState state);
    }
}
