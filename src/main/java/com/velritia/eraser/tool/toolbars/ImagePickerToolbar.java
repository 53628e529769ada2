/*
 * Toolbar of icon-and-label items built on the shared toolbar base. init installs its adapter
 * before the base setup runs. Holders cap each label so that all labels together fit the display
 * width, then show the item's bitmap and name, and because they cast each item, only
 * RegularToolbarItem entries can be used.
 */
package com.velritia.eraser.tool.toolbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.List;

public class ImagePickerToolbar extends QuasatroToolbar {
    public ImagePickerToolbar(Context context) {
        super(context);
    }

    public ImagePickerToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePickerToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getItemWidth() {
        // Returns 0 rather than a dimension, and label width is limited in the holder instead.
        return 0;
    }

    @Override
    public void init(List<QuasatroToolbarItem> items, int selectedItem, String customKey, boolean autoScroll) {
        // The adapter must exist before any holder is created, because the holder's constructor
        // reads its item count.
        adapter = new ImagePickerToolbarAdapter(items, selectedItem);

        super.init(items, selectedItem, customKey, autoScroll);
    }

    public class ImagePickerToolbarAdapter extends QuasatroToolbarAdapter<ImagePickerToolbarItemViewHolder> {
        public ImagePickerToolbarAdapter(List<QuasatroToolbarItem> items, int selectedItem) {
            super(items, selectedItem);
        }

        @Override
        public ImagePickerToolbarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View itemView = inflater.inflate(R.layout.item_bottom_toolbar, parent, false);

            return new ImagePickerToolbarItemViewHolder(itemView);
        }
    }

    public class ImagePickerToolbarItemViewHolder extends QuasatroToolbarViewHolder {
        public ImageView icon;
        public TextView label;
        public RelativeLayout layout;

        public ImagePickerToolbarItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_image);
            label = itemView.findViewById(R.id.item_label);
            layout = itemView.findViewById(R.id.bottom_toolbar_item_root);

            // Splits the display width evenly across all items: a 1080-pixel display with 4 items
            // caps each label at 270 pixels.
            label.setMaxWidth(QuasatroApplication.get().getDisplayWidth() / adapter.getItemCount());
        }

        @Override
        public void bind(QuasatroToolbarItem toolbarItem, int position) {
            super.bind(toolbarItem, position);

            // An item that is not a RegularToolbarItem throws ClassCastException here.
            RegularToolbarItem item = (RegularToolbarItem) toolbarItem;

            icon.setImageBitmap(item.getImage());
            label.setText(item.getName());
        }
    }
}
