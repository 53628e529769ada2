/*
 * Builds a toolbar header with an optional slider from XML attributes and forwards its clicks to
 * one listener. The constructor inflates the layout and reads the title, navigation icon, menu,
 * slider range and tutorial page from the TopToolbarOptions styleable. It then wires click
 * handlers that check the listener at click time, so setListener may be called after construction.
 * setSliderValue replaces the shown title with a number, and restoreTitle puts back the last title
 * given by XML or setTitle.
 */
package com.velritia.eraser.tool.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.general.QuasatroSlider;

import quasatro.R;

public class TopToolbar extends RelativeLayout
{
    private Toolbar toolbar;
    /**
     * Last title from XML or setTitle; restoreTitle reapplies it after setSliderValue has
     * overwritten the visible title.
     */
    private String title;
    private QuasatroSlider slider;
    /**
     * Screen width in pixels, read once in the constructor; setSliderValue divides by it to get a
     * fraction.
     */
    private float displayWidth;
    private Handler sliderHandler;
    /**
     * Tutorial page passed to the listener; the XML default of -1 means the tutorial button is
     * never wired.
     */
    private int tutorial;

    public TopToolbar(Context context)
    {
        super(context, null);
    }

    private TopToolbarListener listener;
    
    public TopToolbar(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // Attributes are read through the TopToolbarOptions_* indexes of that styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopToolbarOptions, 0, 0);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view means the child lookups below search this view's own subtree.
        View layout = inflater.inflate(com.velritia.eraser.tool.R.layout.view_top_toolbar, this, true);
        
        title = a.getString(R.styleable.TopToolbarOptions_ttTitle);
        toolbar = layout.findViewById(com.velritia.eraser.tool.R.id.editor_toolbar);
        toolbar.setTitle(title);
        
        Drawable icon = a.getDrawable(R.styleable.TopToolbarOptions_ttNavIcon);
        // Navigation click handling is only installed when ttNavIcon is set.
        if (icon != null){
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (listener != null) listener.onNavigationClicked();
                }
            });
        }
        
        int menu = a.getResourceId(R.styleable.TopToolbarOptions_ttMenu, 0);
        // A ttMenu of 0 means no menu resource, so nothing is inflated and enableMenuItem later
        // finds no items.
        if (menu != 0)
        {
            toolbar.inflateMenu(menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    if (listener != null) listener.onToolbarMenuClicked(item);
                    // Returning true marks every menu click as handled, even when no listener is
                    // set.
                    return true;
                }
            });
        }
        
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        
        slider = layout.findViewById(com.velritia.eraser.tool.R.id.top_slider);
        int sliderMin = a.getInteger(R.styleable.TopToolbarOptions_ttSliderMin, 0);
        int sliderMax = a.getInteger(R.styleable.TopToolbarOptions_ttSliderMax, 100);
        int sliderCurrent = a.getInteger(R.styleable.TopToolbarOptions_ttSliderCurrent, 0);
        slider.setRange(sliderMin, sliderMax);
        slider.setAbsValue(sliderCurrent);
        sliderHandler = new Handler();
        
        tutorial = a.getInteger(R.styleable.TopToolbarOptions_ttTutorial, -1);
        // The button is only made visible and given a click handler when ttTutorial is 0 or more.
        if (tutorial >= 0)
        {
            ImageButton btnTutorial = layout.findViewById(com.velritia.eraser.tool.R.id.btn_tutorial);
            btnTutorial.setVisibility(VISIBLE);
            btnTutorial.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tutorial field is read at click time, so a later setTutorial changes the
                    // page reported; the help event is logged whether or not a listener exists.
                    if (listener!=null) listener.onTutorialClicked(tutorial);
                    StatisticsManager.addHelpStartedEvent(tutorial, false);
                }
            });
        }
        
        // Recycling comes after every attribute read, and the TypedArray must not be touched
        // afterwards.
        a.recycle();
    }

    public void enableMenuItem(int menuItemId, boolean enable)
    {
        MenuItem menuItem = toolbar.getMenu().findItem(menuItemId);
        // Ids that are not in the inflated menu are ignored.
        if (menuItem != null) menuItem.setEnabled(enable);
    }

    public int getSliderMax()
    {
        return slider.getMaxValue();
    }

    public int getSliderMin()
    {
        return slider.getMinValue();
    }

    public int getSliderValue()
    {
        return slider.getCurrent();
    }

    public Toolbar getToolbar()
    {
        return toolbar;
    }

    public int getTutorial()
    {
        return tutorial;
    }

    public void restoreTitle()
    {
        toolbar.setTitle(title);
    }

    public void setListener(TopToolbarListener listener)
    {
        this.listener = listener;
    }

    public void setSliderAbsValue(float value)
    {
        // Drops any pending callbacks or messages on the slider handler before setting the value
        // directly.
        sliderHandler.removeCallbacksAndMessages(null);
        slider.setAbsValue(value);
    }

    public void setSliderRange(int min, int max)
    {
        slider.setRange(min, max);
    }

    public void setSliderValue(float value)
    {
        sliderHandler.removeCallbacksAndMessages(null);
        // Turns a pixel position into a fraction of screen width, e.g. 540 on a 1080-pixel display
        // gives 0.5. The slider's resulting current value is then shown as the title until
        // restoreTitle or setTitle is called.
        slider.setValue(value / displayWidth);
        toolbar.setTitle(String.valueOf(slider.getCurrent()));
    }

    public void setTitle(String title)
    {
        // Stored as well as shown, so restoreTitle returns to this title.
        this.title = title;
        toolbar.setTitle(title);
    }

    public void setTitleTextColor(int colorId)
    {
        // Takes a color resource id, resolved against this view's context, not a color value.
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void setTutorial(int tutorial)
    {
        // Only changes the page reported on click; it does not show or hide the tutorial button.
        this.tutorial = tutorial;
    }

    /**
     * Each callback is made only when a listener has been set.
     */
    public interface TopToolbarListener
    {
        void onNavigationClicked();

        void onToolbarMenuClicked(MenuItem menuItem);

        void onTutorialClicked(int page);
    }
}
