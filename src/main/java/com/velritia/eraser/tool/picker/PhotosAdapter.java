/*
 * Shows picker photos in a RecyclerView grid of square cells, loading each image with Glide from
 * its URI. putPhotos replaces the contents with a de-duplicated copy of the given list, and a tap
 * hands the item's thumbnail URI to the listener set through setOnPhotosClickListener. Item IDs
 * are simply positions.
 */
package com.velritia.eraser.tool.picker;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.RecyclerViewHolder> {

    private ArrayList<PhotosItem> images = new ArrayList<>();
    /**
     * Scratch map used only by putPhotos to drop equal items while keeping first-seen order;
     * images is the list actually displayed.
     */
    private LinkedHashMap<PhotosItem, PhotosItem> imagesMap = new LinkedHashMap<>();
    private PhotosClickListener clickListener;
    private Context context;

    public PhotosAdapter(Context c) {
        context = c;
        setHasStableIds(true);
    }

    public void clear() {
        imagesMap.clear();
        images.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so stable IDs here follow positions, not item identity.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        // Each cell is center-cropped, shows gray while loading and the launcher icon if loading
        // fails.
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop()).
                        placeholder(R.color.gray).error(R.mipmap.ic_launcher);

        Glide.with(context)
                .load(images.get(position).getImageURI())
                .apply(options)
                .into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item at the position captured at bind time; clickListener must be set
                // before a tap, as it is called without a null check.
                clickListener.onItemClick(images.get(position).getImageThumbURI());

            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycle_view_image, parent, false);

        RecyclerViewHolder vh = new RecyclerViewHolder(view);
        // Cell width is display width divided by the integer resource i3 (with a 1080-pixel
        // display and a divisor of 3 that is 360 pixels), and the next line copies it to the
        // height so cells are square.
        vh.image.getLayoutParams().width = QuasatroApplication.get().getDisplayWidth() / context.getResources().getInteger(R.integer.i3);
        vh.image.getLayoutParams().height = vh.image.getLayoutParams().width;

        return vh;
    }

    /**
     * Replaces the whole list, while a null argument leaves the current contents. Items are keyed
     * by themselves, so equal repeats are dropped and first-seen order is kept.
     */
    public void putPhotos(String albumID, ArrayList<PhotosItem> images) {
        if (images != null) {
            imagesMap.clear();
            for (PhotosItem item : images) {
                // Both branches keep a repeat at its first position, since an insertion-ordered
                // LinkedHashMap does not move an existing key; putIfAbsent, on API 24 and later,
                // also keeps the first object, so [A, B, A] becomes [A, B].
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    imagesMap.putIfAbsent(item, item);
                else imagesMap.put(item, item);
            }
            // A fresh list is built from the map instead of editing the old one, then the whole
            // grid is redrawn.
            this.images = new ArrayList<PhotosItem>(imagesMap.values());
            notifyDataSetChanged();
        }

    }

    /**
     * Picker item made of two URIs and a name; LocalStorageProvider passes the same "file:" path
     * as both URIs.
     */
    public static class PhotosItem {

        private String imageURI, imageThumbURI, imageName;

        public PhotosItem(String imageURI, String imageThumbURI, String imageName) {
            this.imageURI = imageURI;
            this.imageThumbURI = imageThumbURI;
            this.imageName = imageName;
        }

        public String getImageName() {
            return imageName;
        }

        public String getImageThumbURI() {
            return imageThumbURI;
        }

        public String getImageURI() {
            return imageURI;
        }

        /**
         * Equality and hashCode both use all three fields, and putPhotos relies on them to drop
         * repeats.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass()) return false;
            final PhotosItem that = (PhotosItem) o;
            return Objects.equals(imageName, that.imageName) && Objects.equals(imageThumbURI, that.imageThumbURI) && Objects.equals(imageURI, that.imageURI);
        }

        @Override
        public int hashCode() {
            return Objects.hash(imageName, imageThumbURI, imageURI);
        }
    }

    /**
     * Looks up the ImageView once per created view so binding does not search the layout again.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.recycle_view_item_image);
        }
    }

    public void setOnPhotosClickListener(PhotosClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface PhotosClickListener {
        public void onItemClick(String uri);
    }
}
