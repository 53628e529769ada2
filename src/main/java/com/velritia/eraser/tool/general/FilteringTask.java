/*
 * Repeatedly reruns a set of per-layer filters on the looper and hands each batch of results to a
 * listener. Every method touching the filter map or the listener locks this object, so adding or
 * removing filters never overlaps a pass. Filters stay registered and are reprocessed on every
 * pass until removed.
 */
package com.velritia.eraser.tool.general;

import java.util.HashMap;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.BasicFilter;
import us.quasatro.utils.QuasatroLooper;

public class FilteringTask extends QuasatroLooper
{
    private HashMap<Integer, BasicFilter> filterMap;
    private BasicFilterListener filterListener;
    /**
     * Results of the previous pass, held so they can be force-released once a newer batch has been
     * delivered.
     */
    private HashMap<Integer, Image> lastImageMap;

    public FilteringTask(BasicFilterListener listener)
    {
        super();
        filterMap = new HashMap<>();
        filterListener = listener;
    }

    public void addFilter(int layerIndex, BasicFilter basicFilter)
    {
        synchronized (this)
        {
            filterMap.put(layerIndex, basicFilter);
        }
    }

    @Override
    protected void inLoop()
    {
        synchronized (this)
        {
            // With no filters nothing is processed, and the last batch is kept unreleased.
            if (filterMap.size() > 0)
            {
                HashMap<Integer, Image> processed = new HashMap<>();
                for (int layerIndex : filterMap.keySet())
                {
                    processed.put(layerIndex, filterMap.get(layerIndex).process());
                }
                if (filterListener != null)
                {
                    filterListener.onFilteringDone(processed);
                }
                //release resources
                if (lastImageMap != null)
                {
                    for (int layerIndex : lastImageMap.keySet())
                    {
                        // Released only after the listener has received the new batch, so a
                        // listener must not use images from one batch after the next is delivered.
                        lastImageMap.get(layerIndex).forceRelease();
                    }
                    lastImageMap.clear();
                }
                lastImageMap = processed;
            }
        }
    }

    public void removeAll()
    {
        synchronized (this)
        {
            filterMap.clear();
        }
    }

    public void removeFilter(int layerIndex)
    {
        synchronized (this)
        {
            filterMap.remove(layerIndex);
        }
    }

    public void setListener(BasicFilterListener listener)
    {
        synchronized (this)
        {
            filterListener = listener;
        }
    }

    public interface BasicFilterListener
    {
        void onFilteringDone(HashMap<Integer, Image> results);
    }
}
