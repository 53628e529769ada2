/*
 * Provides a concrete toolbar whose items show an icon over a text label. Each item is at least as
 * wide as a fixed dimension resource, and the items must be RegularToolbarItem instances.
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

public class RegularToolbar extends QuasatroToolbar {

    public RegularToolbar(final Context context) {
        super(context);
    }

    public RegularToolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RegularToolbar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getItemWidth() {
        // Acts as the floor in updateItemWidth, so items never shrink below this dimension even
        // when many share the screen.
        return QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_bottom_toolbar);
    }

    @Override
    public void init(final List<QuasatroToolbarItem> items, final int selectedItem,
                     final String customKey, final boolean autoScroll) {
        // The adapter has to exist before super.init runs, because the base init selects items on
        // it and attaches it.
        adapter = new RegularToolbarAdapter(items, selectedItem);
        super.init(items, selectedItem, customKey, autoScroll);
    }

    public class RegularToolbarAdapter
            extends QuasatroToolbar.QuasatroToolbarAdapter<RegularToolbarItemViewHolder> {

        public RegularToolbarAdapter(final List<QuasatroToolbarItem> items, final int selectedItem) {
            super(items, selectedItem);
        }

        @Override
        public RegularToolbarItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Passing false leaves attaching the inflated view to the RecyclerView.
            final View view = inflater.inflate(R.layout.item_bottom_toolbar, parent, false);
            return new RegularToolbarItemViewHolder(view);
        }

    }

    public class RegularToolbarItemViewHolder extends QuasatroToolbar.QuasatroToolbarViewHolder {

        public ImageView icon;
        public TextView label;

        public RegularToolbarItemViewHolder(View itemView) {
            super(itemView);
            // Looks up the child views once per holder rather than on every bind.
            icon = itemView.findViewById(R.id.item_image);
            label = itemView.findViewById(R.id.item_label);
        }

        @Override
        public void bind(final QuasatroToolbarItem item, final int position) {
            // Runs the base bind first so width, mode and click handling apply before the content
            // is set.
            super.bind(item, position);
            // The cast fails for any item that is not a RegularToolbarItem.
            icon.setImageBitmap(((RegularToolbarItem) item).getImage());
            label.setText(item.getName());
        }
    }

}
