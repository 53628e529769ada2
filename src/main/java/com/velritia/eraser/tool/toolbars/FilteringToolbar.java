/*
 * Horizontal toolbar of filter previews built on the shared toolbar base. init installs a filter
 * adapter before the base setup runs. The adapter inflates a preview row for each item and shows a
 * selection overlay only on the selected position. Its holder sets the item's name and bitmap, and
 * because it casts each item, only FilteringToolbarItem entries can be used.
 */
package com.velritia.eraser.tool.toolbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.List;

public class FilteringToolbar extends QuasatroToolbar {
    public FilteringToolbar(Context context) {
        super(context);
    }

    public FilteringToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilteringToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getItemWidth() {
        return QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_filters_toolbar);
    }

    @Override
    public void init(List<QuasatroToolbarItem> items, final int selectedItem, final String customKey, boolean scroll) {
        // The adapter is assigned before the base init, so anything that reads the field during
        // that call gets this filter adapter.
        adapter = new FilteringToolbarAdapter(items, selectedItem);

        super.init(items, selectedItem, customKey, scroll);
    }

    public class FilteringToolbarAdapter extends QuasatroToolbar.QuasatroToolbarAdapter<FilteringToolbarItemViewHolder> {
        public FilteringToolbarAdapter(List<QuasatroToolbarItem> items, int selectedItem) {
            super(items, selectedItem);
        }

        @Override
        public FilteringToolbarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View itemView = inflater.inflate(R.layout.item_filter_toolbar, parent, false);

            return new FilteringToolbarItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FilteringToolbarItemViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // The overlay follows selectedItem on every bind, and INVISIBLE keeps its space so
            // rows don't resize as the selection changes.
            holder.selectionOverlay.setVisibility(selectedItem == position ? VISIBLE : INVISIBLE);
        }
    }

    public class FilteringToolbarItemViewHolder extends QuasatroToolbarViewHolder {
        private ViewGroup selectionOverlay;
        private TextView label;
        private ImageView imageView;

        public FilteringToolbarItemViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.item_label);
            imageView = itemView.findViewById(R.id.small_canvas);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);
        }

        @Override
        public void bind(QuasatroToolbarItem toolbarItem, int position) {
            super.bind(toolbarItem, position);

            // An item of any other type throws ClassCastException here.
            FilteringToolbarItem item = (FilteringToolbarItem) toolbarItem;

            label.setText(item.getName());
            // The bitmap is shown as given, without being scaled or copied here.
            imageView.setImageBitmap(item.getBitmap());
        }
    }
}
