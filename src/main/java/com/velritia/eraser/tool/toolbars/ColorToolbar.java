/*
 * Horizontal toolbar of color swatches built on the shared toolbar base. init installs a color
 * adapter before the base setup runs. The adapter inflates a swatch row for each item and shows a
 * selection overlay on the selected position. Its holder paints the item's color as a circle made
 * by drawCircle, and because it casts each item, only ColorToolbarItem entries can be used.
 */
package com.velritia.eraser.tool.toolbars;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.List;

import us.quasatro.eagle.Color;

public class ColorToolbar extends QuasatroToolbar {
    public ColorToolbar(Context context) {
        super(context);
    }

    public ColorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds an opaque circle whose width and height both equal the color-item dimension. Each
     * channel, expected between 0 and 1, is scaled by 255 and truncated: 0.5 gives 127.5 and then
     * 127. Alpha is fixed at 255.
     */
    public static ShapeDrawable drawCircle(Color color) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());

        int size = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_color_item);
        oval.setIntrinsicHeight(size);
        oval.setIntrinsicWidth(size);
        oval.getPaint().setColor(android.graphics.Color.argb(255, (int)(color.getR() * 255.0f), (int)(color.getG() * 255.0f), (int)(color.getB() * 255.0f)));

        return oval;
    }

    @Override
    protected int getItemWidth() {
        // Swatches use the filter toolbar width dimension rather than one of their own.
        return QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_filters_toolbar);
    }

    @Override
    public void init(List<QuasatroToolbarItem> items, final int selectedItem, final String customKey, boolean scroll) {
        // The adapter field is set before the base init, so anything that reads it during that
        // call gets this color adapter.
        adapter = new ColorToolbarAdapter(items, selectedItem);

        super.init(items, selectedItem, customKey, scroll);
    }

    public class ColorToolbarAdapter extends QuasatroToolbar.QuasatroToolbarAdapter<ColorToolbarItemViewHolder> {
        public ColorToolbarAdapter(List<QuasatroToolbarItem> items, int selectedItem) {
            super(items, selectedItem);
        }

        @Override
        public ColorToolbarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View itemView = inflater.inflate(R.layout.item_color_toolbar, parent, false);

            return new ColorToolbarItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ColorToolbarItemViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // INVISIBLE, unlike GONE, keeps the overlay's space, so a swatch's layout does not
            // change when the selection moves. Only the position equal to selectedItem shows it.
            holder.selectionOverlay.setVisibility(selectedItem == position ? VISIBLE : INVISIBLE);
        }
    }

    public class ColorToolbarItemViewHolder extends QuasatroToolbarViewHolder {
        private View selectionOverlay;
        private View color;

        public ColorToolbarItemViewHolder(View itemView) {
            super(itemView);
            color = itemView.findViewById(R.id.item_color);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);
        }

        @Override
        public void bind(QuasatroToolbarItem toolbarItem, int position) {
            super.bind(toolbarItem, position);

            ColorToolbarItem item = (ColorToolbarItem) toolbarItem;

            // Each bind creates a new circle drawable for the row.
            color.setBackground(drawCircle(item.getColor()));
        }
    }
}
