/*
 * Horizontal toolbar in which each item previews a font. init installs a font adapter before the
 * base setup runs, and each row's label is drawn in its item's typeface. Unlike the color and
 * filter toolbars, this adapter adds nothing to the base bind, so no overlay is toggled here.
 */
package com.velritia.eraser.tool.toolbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.List;

public class FontToolbar extends QuasatroToolbar {
    public FontToolbar(Context context) {
        super(context);
    }

    public FontToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getItemWidth() {
        // Font items use the bottom toolbar width dimension.
        return QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_bottom_toolbar);
    }

    @Override
    public void init(List<QuasatroToolbarItem> items, int selectedItem, String customKey, boolean autoScroll) {
        // The adapter is assigned before the base init, so anything that reads the field during
        // that call gets the font adapter.
        adapter = new FontToolbarAdapter(items, selectedItem);
        super.init(items, selectedItem, customKey, autoScroll);
    }

    public class FontToolbarAdapter extends QuasatroToolbar.QuasatroToolbarAdapter<FontToolbarItemViewHolder> {
        public FontToolbarAdapter(List<QuasatroToolbarItem> items, int selectedItem) {
            super(items, selectedItem);
        }

        @Override
        public FontToolbarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View itemView = inflater.inflate(R.layout.item_font_bottom_toolbar, parent, false);

            return new FontToolbarItemViewHolder(itemView);
        }
    }

    public class FontToolbarItemViewHolder extends QuasatroToolbarViewHolder {
        public TextView label;

        public FontToolbarItemViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.item_font_label);
        }

        @Override
        public void bind(QuasatroToolbarItem data, int position) {
            super.bind(data, position);

            FontToolbarItem item = (FontToolbarItem) data;

            // The label's typeface is changed, but not its text. Items must be FontToolbarItem, or
            // the cast above throws ClassCastException.
            label.setTypeface(item.getTypeface());
        }
    }
}
