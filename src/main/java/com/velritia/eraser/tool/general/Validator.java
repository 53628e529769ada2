/*
 * Decides whether an editing tool may open on a layered canvas, using a static table that maps
 * each tool id to requirement flags and to the fragment class that shows the tool.
 * validateToolOpen checks the table entry against the canvas layers and returns a Response with
 * either an error message or the open action. On success it may move the canvas's active layer so
 * that the layer meets the tool's rules. validateLayerSelect applies the same flags when a layer
 * is picked and returns the index to use. resize and getCutCanvas make scaled canvas copies.
 */
package com.velritia.eraser.tool.general;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.tools.AdjustFragment;
import com.velritia.eraser.tool.tools.BlendFragment;
import com.velritia.eraser.tool.tools.BlurFragment;
import com.velritia.eraser.tool.tools.CropFragment;
import com.velritia.eraser.tool.tools.CutSelectFragment;
import com.velritia.eraser.tool.tools.DoubleExposureFragment;
import com.velritia.eraser.tool.tools.FiltersFragment;
import com.velritia.eraser.tool.tools.GrayFragment;
import com.velritia.eraser.tool.tools.HairSelectFragment;
import com.velritia.eraser.tool.tools.PerspectiveFragment;
import com.velritia.eraser.tool.tools.RefineFragment;
import com.velritia.eraser.tool.tools.ShadowFragment;
import com.velritia.eraser.tool.tools.TextFragment;

import java.util.HashMap;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.LayerType;
import us.quasatro.utils.L;

public class Validator
{
    /**
     * Filled once in the static block. A lookup of an unknown id returns null, and both validators
     * check for that.
     */
    private static final HashMap<Integer, ToolDescriptor> toolDescriptors;

    public static final int TOOL_ID_CUT         = 0x0;
    public static final int TOOL_ID_BLUR        = 0x1;
    public static final int TOOL_ID_GRAY        = 0x2;
    public static final int TOOL_ID_FILTERS     = 0x3;
    public static final int TOOL_ID_ADJUST      = 0x4;
    public static final int TOOL_ID_CROP        = 0x5;
    public static final int TOOL_ID_CLONE       = 0x6;
    public static final int TOOL_ID_SHADOW      = 0x7;
    public static final int TOOL_ID_PERSPECTIVE = 0x8;
    public static final int TOOL_ID_BLEND       = 0x9;
    public static final int TOOL_ID_FLIP_H      = 0xa;
    public static final int TOOL_ID_FLIP_V      = 0xb;
    public static final int TOOL_ID_TEXT        = 0xc;
    public static final int TOOL_ID_REFINE      = 0xd;
    public static final int TOOL_ID_DEXPOSURE   = 0xe;
    public static final int TOOL_ID_HAIR        = 0xf;

    public static final int TOOL_ID_HOME        = 0x8f1de;

    /**
     * A Response starts with a null action; validateToolOpen sets ACTION_ERROR or ACTION_OPEN.
     */
    public static enum Action
    {
        ACTION_ERROR,
        ACTION_SHARE,
        ACTION_OPEN
    };

    /**
     * Chooses the target size in resize.
     */
    public static enum CanvasScale
    {
        CANVAS_SCALE_NONE,
        CANVAS_SCALE_SCREEN,
        CANVAS_SCALE_MINI
    };

    /**
     * Argument order follows the column comment, then the fragment class. Entries with a null
     * class have no fragment, so their Response.getToolClass returns null.
     */
    static
    {
        toolDescriptors = new HashMap<Integer, ToolDescriptor> ();

        // NeedForeground, NeedCutout, NeedCanTransform, ModifiesBackground, CanModifyText, NeedActivation, CanChangeSmallImage
        toolDescriptors.put(TOOL_ID_HOME,        new ToolDescriptor(false, false, false, false, true,  false, true,  HomeFragment.class));
        toolDescriptors.put(TOOL_ID_CUT,         new ToolDescriptor(false, false, false, false, false, false, true,  CutSelectFragment.class));
        toolDescriptors.put(TOOL_ID_BLUR,        new ToolDescriptor(false, false, false, true,  true,  false, true,  BlurFragment.class));
        toolDescriptors.put(TOOL_ID_GRAY,        new ToolDescriptor(false, false, false, true,  true,  false, true,  GrayFragment.class));
        toolDescriptors.put(TOOL_ID_FILTERS,     new ToolDescriptor(false, false, false, false, true,  false, true,  FiltersFragment.class));
        toolDescriptors.put(TOOL_ID_ADJUST,      new ToolDescriptor(false, false, false, false, true,  false, true,  AdjustFragment.class));
        toolDescriptors.put(TOOL_ID_CROP,        new ToolDescriptor(false, false, false, true,  true,  false, false, CropFragment.class));
        toolDescriptors.put(TOOL_ID_CLONE,       new ToolDescriptor(true,  false, false, false, true,  false, true,  null));
        toolDescriptors.put(TOOL_ID_SHADOW,      new ToolDescriptor(true,  false, true,  false, true,  false, true,  ShadowFragment.class));
        toolDescriptors.put(TOOL_ID_PERSPECTIVE, new ToolDescriptor(true,  false, true,  false, true,  false, true,  PerspectiveFragment.class));
        toolDescriptors.put(TOOL_ID_BLEND,       new ToolDescriptor(true,  false, true,  false, true,  false, true,  BlendFragment.class));
        toolDescriptors.put(TOOL_ID_FLIP_H,      new ToolDescriptor(true,  false, true,  false, true,  false, true,  null));
        toolDescriptors.put(TOOL_ID_FLIP_V,      new ToolDescriptor(true,  false, true,  false, true,  false, true,  null));
        toolDescriptors.put(TOOL_ID_TEXT,        new ToolDescriptor(false, false, false, false, true,  false, true,  TextFragment.class));
        toolDescriptors.put(TOOL_ID_REFINE,      new ToolDescriptor(false, false, false, false, true,  false, true,  RefineFragment.class));
        toolDescriptors.put(TOOL_ID_DEXPOSURE,   new ToolDescriptor(true,  false, true,  false, true,  false, true,  DoubleExposureFragment.class));
        toolDescriptors.put(TOOL_ID_HAIR,        new ToolDescriptor(true,  true,  true,  false, false, false, true,  HairSelectFragment.class));
    }

    /**
     * Flags checked by the validators. needForeground forbids the background (-1). needCutout
     * requires a cutout layer. needCanTransform requires a transformable layer. canModifyText
     * false keeps text layers from staying active. canChangeSmallImage false blocks images whose
     * longer side is under 50 pixels.
     */
    private static class ToolDescriptor
    {
        private boolean needForeground;
        private boolean needCutout;
        private boolean needCanTransform;
        private boolean modifiesBackground;
        private boolean canModifyText;
        private boolean needActivation;
        private boolean canChangeSmallImage;
        private Class toolClass;

        public ToolDescriptor(boolean needForeground, boolean needCutout, boolean needCanTransform, boolean modifiesBackground,
                              boolean canModifyText, boolean needActivation, boolean canChangeSmallImage, Class toolClass)
        {
            this.needForeground  = needForeground;
            this.needCutout      = needCutout;
            this.needCanTransform = needCanTransform;
            this.modifiesBackground  = modifiesBackground;
            this.canModifyText = canModifyText;
            this.needActivation  = needActivation;
            this.canChangeSmallImage  = canChangeSmallImage;
            this.toolClass = toolClass;
        }

        public boolean textForbidden() { return !canModifyText; }
        public boolean isNeedCutout() { return needCutout; }
        public boolean isNeedForeground() { return needForeground; }
        public boolean isNeedCanTransform() { return needCanTransform; }
        public boolean modifiesBackground() { return modifiesBackground; }
        public boolean isNeedActivation() { return needActivation; }
        public Class getToolClass() { return toolClass; }

        /**
         * Changes the shared static table entry, so every later lookup of that tool sees the new
         * class.
         */
        public void setToolClass(Class toolClass) { this.toolClass = toolClass; }

        public boolean canChangeSmallImage() { return canChangeSmallImage; }
    }

    /**
     * Result of validateToolOpen. getToolClass needs setToolDescriptor to have run, which happens
     * only for a known tool id.
     */
    public static class Response
    {
        private ToolDescriptor toolDescriptor;

        private Action action;
        private String errorMessage;

        public Action getAction()
        {
            return action;
        }

        public String getMessage()
        {
            return errorMessage;
        }

        public Class getToolClass() { return toolDescriptor.getToolClass(); }

        public void setAction(Action action)
        {
            this.action = action;
        }

        public void setMessage(String message)
        {
            this.errorMessage = message;
        }

        public void setToolDescriptor(ToolDescriptor toolDescriptor)
        {
            this.toolDescriptor = toolDescriptor;
        }
    }

    /**
     * Returns layer_number if the tool allows it, otherwise the current active index; refusals are
     * only logged. An index of -1 selects the background and is refused for foreground tools. An
     * unknown tool id also keeps the active index.
     */
    public static int validateLayerSelect(Canvas canvas, int tool_id, int layer_number)
    {
        int res = canvas.activeIndex();
        ToolDescriptor toolDescriptor = toolDescriptors.get(tool_id);

        if(toolDescriptor != null)
        {
            if(-1 == layer_number)
            {
                if(toolDescriptor.isNeedForeground())
                    L.e("Not allowed to select background");
                else
                    res = layer_number;
            }
            else
            {
                // With no layers there is nothing to inspect, so the requested index is accepted
                // unchecked.
                if(canvas.layersCount() > 0)
                {
                    ImageLayer l = canvas.layerAtIndex(layer_number);

                    // Example: the hair tool needs both a cutout and a transformable layer, so
                    // picking a non-cutout layer keeps the active index.
                    if(!toolDescriptor.isNeedCutout() || l.isCutout())
                    {
                        if(!toolDescriptor.isNeedCanTransform() || l.canTransform())
                            res = layer_number;
                        else
                            L.e("Not allowed to non-can-transfrom");
                    }
                    else
                        L.e("Not allowed to select non-cutout");
                }
                else
                    res = layer_number;
            }
        }
        else
            L.e("Tool id not found");

        return res;
    }

    public static Response validateToolOpen(Canvas canvas, int tool_id)
    {
        Response res = new Response();

        try
        {
            ToolDescriptor toolDescriptor = toolDescriptors.get(tool_id);

            if (toolDescriptor != null)
            {
                res.setToolDescriptor(toolDescriptor);

                // The loop leaves foregroundIdx at the last transformable layer, because both
                // branches set it. maxCutoutIdx ends at the first transformable cutout of largest
                // area. backgroundIdx ends at the last non-text layer. Example: layer 0 a cutout
                // of 100x100, layer 1 a cutout of 200x50, layer 2 text, all transformable, give
                // maxCutoutIdx=0 (the equal area of 10000 does not replace it), foregroundIdx=2
                // and backgroundIdx=1.
                int maxArea = 0;
                int foregroundIdx = -1;
                int backgroundIdx = -1;
                int maxCutoutIdx = -1;

                for (int i = 0; i < canvas.layersCount(); i++)
                {
                    ImageLayer l = canvas.layerAtIndex(i);

                    if(l.canTransform())
                    {
                        int area = l.image().width() * l.image().height();

                        // Only transformable cutouts count, so a maxArea of 0 means no such cutout
                        // with a nonzero area.
                        if(l.isCutout() && maxArea < area)
                        {
                            foregroundIdx = maxCutoutIdx = i;
                            maxArea = area;
                        }
                        else
                            foregroundIdx = i;
                    }

                    if(canvas.layerAtIndex(i).getType() != LayerType.text)
                        backgroundIdx = i;
                }

                // The checks run in order, and only the first failing one sets the error message.
                if(!toolDescriptor.canChangeSmallImage() && Math.max(canvas.layer().image().width(),
                        canvas.layer().image().height()) < 50)
                {
                    res.setAction(Action.ACTION_ERROR);
                    res.setMessage(QuasatroApplication.get().getString(R.string.image_size_is_to_small_for_crop));
                }
                else if(toolDescriptor.isNeedCutout() && 0 == maxArea)
                {
                    res.setAction(Action.ACTION_ERROR);
                    res.setMessage(QuasatroApplication.get().getString(R.string.make_cutout_to_activate_tool));
                }
                else if (toolDescriptor.isNeedForeground() && 0 == canvas.layersCount())
                {
                    res.setAction(Action.ACTION_ERROR);
                    res.setMessage(QuasatroApplication.get().getString(R.string.add_foreground_to_activate_tool));
                }
                else if (toolDescriptor.isNeedCanTransform() && -1 == foregroundIdx)
                {
                    res.setAction(Action.ACTION_ERROR);
                    res.setMessage(QuasatroApplication.get().getString(R.string.change_background_to_activate_tool));
                }
                else
                {
                    // Resets an active index that no longer matches any layer.
                    if (-1 != canvas.activeIndex() && 0 == canvas.layersCount())
                        canvas.setActiveIndex(-1);

                    // A foreground tool moves off the background to the last layer, which then
                    // passes the same checks as an active layer.
                    if (canvas.backgroundIsActive()) // Background
                    {
                        if(toolDescriptor.isNeedForeground())
                            canvas.setActiveIndex(canvas.layersCount() - 1);
                    }
                    if (!canvas.backgroundIsActive())
                    {
                        ImageLayer l = canvas.activeLayer();

                        // These branches are exclusive: only the first rule the active layer
                        // breaks is corrected. A cutout tool leaves text for the largest cutout,
                        // which meets its other rules too.
                        if(toolDescriptor.textForbidden() && LayerType.text == l.getType())
                            canvas.setActiveIndex(toolDescriptor.isNeedCutout() ? maxCutoutIdx : backgroundIdx);
                        else if(toolDescriptor.isNeedCutout() && !l.isCutout())
                            canvas.setActiveIndex(maxCutoutIdx);
                        else if(toolDescriptor.isNeedCanTransform() && !l.canTransform())
                            canvas.setActiveIndex(foregroundIdx);
                    }

                    // The open action is set after any correction of the active layer above.
                    res.setAction(Action.ACTION_OPEN);
                }
            }
        }
        catch(Exception e)
        {
            // On an exception the action stays null, so the caller sees neither an error nor an
            // open.
            L.e("PickerCanvas validate: " + e.getMessage());
        }

        return res;
    }

    /**
     * Screen mode resizes to the longer display side; mini mode resizes to the toolbar dimension.
     * CANVAS_SCALE_NONE, or a null scale, returns a clone.
     */
    public static Canvas resize(Canvas src, CanvasScale canvasScale)
    {
        Canvas result;

        if(CanvasScale.CANVAS_SCALE_SCREEN == canvasScale)
        {
            result = src.resize(Math.max(QuasatroApplication.get().getResources()
                    .getDisplayMetrics().widthPixels, QuasatroApplication.get().getResources()
                    .getDisplayMetrics().heightPixels), false);
        }
        else if(CanvasScale.CANVAS_SCALE_MINI == canvasScale)
        {
            int newSize = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_filters_toolbar);

            result = src.resize(newSize, true);
        }
        else
            result = src.clone();

        return result;
    }

    /**
     * Builds a new canvas holding only the source's active image, set with index -1, and then
     * scales it like resize.
     */
    public static Canvas getCutCanvas(Canvas src, CanvasScale canvasScale)
    {
        Canvas result = new Canvas();
        result.setLayer(new ImageLayer());
        result.setLayerImage(-1, src.activeImage());

        return resize(result, canvasScale);
    }
}
