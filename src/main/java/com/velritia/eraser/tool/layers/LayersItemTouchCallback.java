package com.velritia.eraser.tool.layers;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.velritia.eraser.tool.general.QuasatroApplication;

/**
 * An implementation of {@link ItemTouchHelper.Callback} that enables basic drag & drop.
 * Drag events are automatically started by an item long-press.<br/>
 */
public class LayersItemTouchCallback extends ItemTouchHelper.Callback {

    //region Constants

    private final float ALPHA_FULL = 1.0f;
    private final float ALPHA_SEMI = 0.5f;
    private final float ZOOM_VALUE = 1.2f;
    private final float COMBO_MAX_DEVIATION = 5f;

    //endregion Constants

    //region Fields

    private final ItemTouchAdapter adapter;
    private LayersDrawer.LayersDrawerListener drawerListener;
    private RecyclerView.ViewHolder viewHolder;

    //endregion Fields

    //region Interfaces

    /**
     * Interface to notify an item ViewHolder of relevant callbacks from {@link
     * android.support.v7.widget.helper.ItemTouchHelper.Callback}.
     *
     * @see ItemTouchHelper
     * @see ItemTouchHelper.Callback
     */
    public interface ItemTouchViewHolder {

        /**
         * Called when the {@link ItemTouchHelper} first registers an item as being moved or
         * swiped. Implementations should update the item view to indicate it's active state.
         */
        void onItemBeingMoved();


        /**
         * Called when the {@link ItemTouchHelper} has completed the move or swipe, and the active
         * item state should be cleared.
         */
        void onItemClear();
    }

    /**
     * Interface which notifies an adapter of drag events from a {@link LayersItemTouchCallback}.
     *
     * @see LayersItemTouchCallback
     */
    public interface ItemTouchAdapter {

        /**
         * Called when an item has been dragged far enough to trigger a move. This is called every
         * time an item is shifted, and <strong>not</strong> at the end of a "drop" event.<br/>
         * <br/>
         *
         * @param fromPosition The start position of the moved item.
         * @param toPosition   Then resolved position of the moved item.
         * @return True if the item was moved to the new adapter position.
         * @see RecyclerView.ViewHolder#getAdapterPosition()
         */
        boolean onItemMove(int fromPosition, int toPosition);
    }

    //endregion Interfaces

    //region Constructors

    /**
     * Constructor for the <code>LayersItemTouchCallback</code>.
     *
     * @param adapter The {@link ItemTouchAdapter} that will be notified of drag & drop events.
     */
    public LayersItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    //endregion Constructors

    //region Supertype Methods

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                // Every non-idle state is treated as a move, because swipe is disabled.
                itemViewHolder.onItemBeingMoved();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Horizontal flags are also allowed, but swipe is disabled, so they only let the dragged
        // item move sideways.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Moves are refused between items of different view types, so items only reorder among
        // their own type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The last drawn holder is kept because getAnimationDuration receives no holder and needs
        // it to work out the drop target.
        this.viewHolder = viewHolder;
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            int position = viewHolder.getAdapterPosition();
            // The combo state shows only during an active drag. While the item settles after
            // release, the neighbours are scaled back instead.
            if (isComboPosition(dY, viewHolder.itemView.getHeight()) && isCurrentlyActive) {
                viewHolder.itemView.setAlpha(ALPHA_SEMI);
                // The item is zoomed in the direction of the drag: dY > 0 enlarges the item at
                // position - 1, dY < 0 the one at position + 1 (the list is laid out reversed).
                scaleView(dY > 0, position, recyclerView);
            } else {
                viewHolder.itemView.setAlpha(ALPHA_FULL);
                scaleBackView(recyclerView, position);
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Do not support swipe
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        if (viewHolder != null) {
            int position = viewHolder.getAdapterPosition();
            // The settle animation is requested when the item is dropped, so a drop near the
            // one-row offset merges the two layers instead of leaving only a reorder.
            if (isComboPosition(animateDy, viewHolder.itemView.getHeight())) {
                // A negative dY means the item moved up, so it is combined with the layer above it
                // (position - 1). A positive dY pairs it with the layer below.
                int comboPosition = animateDy < 0 ? position - 1 : position + 1;
                combineLayers(position, comboPosition);
            }
        }
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    //endregion Supertype Methods

    //region Other

    private void combineLayers(int position, int comboPosition) {
        // The bounds are checked against the canvas layer count, so a drop at either end of the
        // list never reports a combine with a missing layer.
        if (position >= 0
                && comboPosition >= 0
                && (position < QuasatroApplication.get().getCanvas().layersCount())
                && (comboPosition < QuasatroApplication.get().getCanvas().layersCount())) {
            // drawerListener is set only through setDrawerListener, so it must be set before any
            // drag can reach a combo drop.
            drawerListener.onLayersCombined(position, comboPosition);
        }
    }

    private boolean isComboPosition(float animateDy, float height) {
        // A drag counts as a combo when the item has moved about one full row. Example: with
        // height 100, allowedDeviation is 20, so |dY| between 80 and 120 qualifies.
        float allowedDeviation = height / COMBO_MAX_DEVIATION;
        float delta = height - Math.abs(animateDy);
        return Math.abs(delta) < allowedDeviation;
    }

    private void scaleBackView(RecyclerView recyclerView, int position) {
        int layersCount = QuasatroApplication.get().getCanvas().layersCount();
        // With a single layer there are no neighbours to reset.
        if (layersCount != 1) {
            View secondView = null;
            View firstView;
            // The last item has only a neighbour above it, and the first only the one below. Items
            // in the middle reset both neighbours.
            if (position + 1 == layersCount) {
                firstView = recyclerView.getLayoutManager().findViewByPosition(position - 1);
            } else if (position == 0) {
                firstView = recyclerView.getLayoutManager().findViewByPosition(1);
            } else {
                firstView = recyclerView.getLayoutManager().findViewByPosition(position - 1);
                secondView = recyclerView.getLayoutManager().findViewByPosition(position + 1);
            }

            if (firstView != null) {
                scaleBackView(firstView);
            }
            if (secondView != null) {
                scaleBackView(secondView);
            }
        }
    }

    private void scaleBackView(View v) {
        v.setScaleX(1f);
        v.setScaleY(1f);
    }

    private void scaleView(boolean scaleDown, int position, RecyclerView recyclerView) {
        View v = null;
        // The first item has no neighbour above, and the last has none below, so nothing is zoomed
        // at either end.
        if (scaleDown && position != 0) {
            v = recyclerView.getLayoutManager().findViewByPosition(position - 1);
        } else if (!scaleDown && position != QuasatroApplication.get().getCanvas().layersCount() - 1) {
            v = recyclerView.getLayoutManager().findViewByPosition(position + 1);
        }

        if (v != null) {
            v.setScaleX(ZOOM_VALUE);
            v.setScaleY(ZOOM_VALUE);
        }
    }

    //endregion Other

    //region Getters & Setters

    public void setDrawerListener(LayersDrawer.LayersDrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    //endregion Getters & Setters
}
