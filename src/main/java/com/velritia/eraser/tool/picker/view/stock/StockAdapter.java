/*
 * Shows stock image hits in a grid of square cells and reports the full-HD URL of a tapped cell
 * through PositionListener. The fragment supplies each new result list through putImages, which
 * copies it into the adapter's own list, and clearAll empties that list. Glide loads each cell's
 * web-format image using one shared set of request options. Because the click handler calls the
 * listener without a null check, setOnPositionListener must be called before any cell can be
 * tapped.
 */
package com.velritia.eraser.tool.picker.view.stock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.picker.model.Hit;

import java.util.ArrayList;
import java.util.List;

public class StockAdapter extends RecyclerView.Adapter<StockAdapter.RecyclerViewHolder> {
    private static final int PER_PAGE_PERCENT = 20;
    private PositionListener positionListener;
    private Context context;
    /**
     * The adapter's own copy of the results: putImages copies entries in with addAll, so clearing
     * this list does not touch the caller's list.
     */
    private ArrayList<Hit> hits = new ArrayList<>();
    private RequestOptions requestOptions;

    StockAdapter(Context context) {
        this.context = context;
        // getItemId returns the position, so a stable id follows the slot in the grid rather than
        // the hit shown in it.
        setHasStableIds(true);
        // One options object is shared by every load: images are cached on disk in all forms and
        // center-cropped, with a gray placeholder while loading and the launcher icon if loading
        // fails.
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transforms(new CenterCrop())
                .placeholder(R.color.gray)
                .error(R.mipmap.ic_launcher);
    }

    void setOnPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    void clearAll() {
        hits.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return hits.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {
        Glide.with(context)
                .load(hits.get(position).getWebFormatURL())
                .apply(requestOptions)
                .into(holder.image);

        // The position is read from the holder when the tap happens, not from the bound position,
        // so a recycled holder looks up the hit it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionListener.onItemClick(hits.get(holder.getAdapterPosition()).getFullHDURL());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycle_view_image, parent, false);

        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        // Sets the cell width to the display width divided by the integer resource i3, and the
        // next line makes the height equal to it. For example, a 1080 px display with i3 = 3 gives
        // 360 × 360 cells.
        holder.image.getLayoutParams().width = QuasatroApplication.get().getDisplayWidth() /
                context.getResources().getInteger(R.integer.i3);

        holder.image.getLayoutParams().height = holder.image.getLayoutParams().width;
        return holder;
    }

    /**
     * Replaces the shown images with the given list
     */
    void putImages(List<Hit> hits) {
        if (hits != null) {
            // A non-null list replaces the current contents; a null list keeps the current images
            // on screen.
            clearAll();
            this.hits.addAll(hits);
        }

        // Notifies even when hits is null.
        notifyDataSetChanged();
    }

    /**
     * The holder looks up the image view once, so binding does not search the layout again.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        RecyclerViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.recycle_view_item_image);
        }
    }

    public interface PositionListener {
        void onItemClick(String uri);
    }
}
