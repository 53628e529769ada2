/*
 * Shows the layers of the application's shared canvas as a list of thumbnails and keeps the list
 * and the canvas in the same order while a row is dragged. The item count and row contents are
 * read from the canvas on every call, so the adapter keeps no copy of the layers, only the
 * selected position. Clicks and long clicks select a row and report to the listener. During a drag
 * the touch callback calls onItemMove for each shift, which also moves the canvas layer, while the
 * holder enlarges the row and then, on release, restores it, clears the selection and calls
 * onLayerSwapped.
 */
package com.velritia.eraser.tool.layers;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.LayerType;

public class LayersListAdapter extends RecyclerView.Adapter<LayersListAdapter.DrawerListAdapterHolder>
        implements LayersItemTouchCallback.ItemTouchAdapter {

    //region Interfaces

    public interface OnLayerListItemClickListener {
        void onLayerSwapped();

        void onLayerListItemClicked(int position, int y);

        void onLayerListItemLongClicked(int position, View itemView);
    }

    //endregion Interfaces

    //region Fields

    private int selectedPosition = -1;
    private OnLayerListItemClickListener listItemClickListener;

    //endregion Fields

    //region Constructors

    public LayersListAdapter(OnLayerListItemClickListener listener) {
        listItemClickListener = listener;
    }

    //endregion Constructors

    //region Supertype Methods

    @Override
    public DrawerListAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layers_menu, parent, false);
        return new DrawerListAdapterHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(final DrawerListAdapterHolder holder, final int position) {
        if (position >= 0) {
            ImageLayer imageLayer = QuasatroApplication.get().getCanvas().layerAtIndex(position);
            // The thumbnail is exported at the list item width dimension, in pixels, which is
            // looked up again on every bind.
            final Bitmap layerThumbBmp = imageLayer.exportThumbnail(QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.layers_list_item_width));
            // Cutout and text layers are fitted whole inside the image view; other layers fill it
            // and are cropped at the edges.
            if (imageLayer.isCutout() || imageLayer.getType() == LayerType.text) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // Only the row matching selectedPosition shows its selector; the negative values used
            // for "no selection" (-1 at start, -2 after deselectAll) match no row.
            int selectorVisibility = position == selectedPosition ? View.VISIBLE : View.INVISIBLE;
            holder.selector.setVisibility(selectorVisibility);

            holder.imageView.setImageBitmap(layerThumbBmp);
            holder.bind(position, listItemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return QuasatroApplication.get().getCanvas().layersCount();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The dragged row stays selected at its new index. The list is notified before the canvas
        // layer is moved, and the result is always true.
        selectedPosition = toPosition;
        notifyItemMoved(fromPosition, toPosition);
        QuasatroApplication.get().getCanvas().moveLayer(fromPosition, toPosition);
        return true;
    }

    //endregion Supertype Methods

    //region Other

    public void changeSelected(int position) {
        deselectAll();
        selectedPosition = position;
        // deselectAll's value is overwritten at once; notifyDataSetChanged then rebinds every row,
        // so the old selector hides and the new one shows.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selectedPosition = -2;
    }

    //endregion Other

    //region Getters & Setters

    public int getSelectedPosition() {
        return selectedPosition;
    }

    //endregion Getters & Setters

    //region Holder Subclasses

    public class DrawerListAdapterHolder extends RecyclerView.ViewHolder
            implements LayersItemTouchCallback.ItemTouchViewHolder {

        ImageView imageView;
        View selector;

        public DrawerListAdapterHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.layer_list_item_image);
            selector = itemView.findViewById(R.id.fg_layer_menu_selector);
        }

        public void bind(final int position, final OnLayerListItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The y handed to the listener is the top edge of the row's center-point view
                    // in window coordinates, read at click time, so it follows any scrolling.
                    View centerView = itemView.findViewById(R.id.fg_center_point);
                    final int[] coords = new int[2];
                    centerView.getLocationInWindow(coords);
                    listener.onLayerListItemClicked(position, coords[1]);
                    changeSelected(position);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    changeSelected(position);
                    listener.onLayerListItemLongClicked(position, itemView);
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });
        }

        @Override
        public void onItemBeingMoved() {
            // The row is scaled so the item width grows to the drawer width; for example a 60 px
            // item in a 90 px drawer gives a scale of 1.5 on both axes.
            float itemViewSize = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.layers_list_item_width);
            float drawerWidth = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.layers_drawer_width);
            float scale = drawerWidth / itemViewSize;
            itemView.setScaleX(scale);
            itemView.setScaleY(scale);
        }

        @Override
        public void onItemClear() {
            // Runs when the drag is released: undoes the scale from onItemBeingMoved, clears the
            // selection and tells the listener the layer order may have changed.
            itemView.setScaleX(1f);
            itemView.setScaleY(1f);
            deselectAll();
            listItemClickListener.onLayerSwapped();
        }
    }

    //endregion Holder Subclasses
}
