/*
 * Backs a list of photo albums: putAlbums replaces the rows, and getView builds or reuses each
 * row, loads its rounded thumbnail through Glide and fills in the name and image count. Clicking a
 * row builds a new AlbumItem from that row's name and bucket ID, hands it to the listener and
 * hides the parent list, so setOnAlbumNameListener must be called before any click. The Google
 * Photos row is found by matching its name against the localized string resource, and its count
 * stays hidden until googleAlbumIsUpdate is set. clear empties the rows and resets that flag.
 */
package com.velritia.eraser.tool.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velritia.eraser.tool.R;

import java.util.ArrayList;

public class AlbumsAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<AlbumItem> items;
    /**
     * Holds the first album after putAlbums and then the most recently clicked album, which is
     * what getAlbumItem returns.
     */
    private AlbumItem albumItem;

    private AlbumNameListener nameListener;

    /**
     * Controls whether the Google Photos row shows its count; putAlbums or updateGooglePhotosAlbum
     * turn it on, and only clear turns it off.
     */
    private boolean googleAlbumIsUpdate = false;

    public AlbumsAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Linear scan returning the first row whose name equals the Google Photos string, or -1 when
     * no row matches.
     */
    private int getGooglePhotosIndex() {
        for (int i = 0; i < items.size(); ++i)
            if (items.get(i).name.equals(context.getResources().getString(R.string.google_photos)))
                return i;
        return -1;
    }

    public void clear() {
        items.clear();
        googleAlbumIsUpdate = false;
    }

    public AlbumItem getAlbumItem() {
        return albumItem;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AlbumItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_album_list, null);
        }
        // Attached on every bind because a row may be reused, so the captured position always
        // refers to the item this view now shows.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the name and bucket ID are copied, so the selected item has no image URI
                // and a count of zero.
                albumItem = new AlbumItem(items.get(position).getName(), items.get(position).getBucketID());
                nameListener.onAlbumNameResult(albumItem);

                parent.setVisibility(View.INVISIBLE);
            }
        });

        ImageView albumImage = rowView.findViewById(R.id.album_image);
        TextView albumName = rowView.findViewById(R.id.album_name);
        TextView albumImageCount = rowView.findViewById(R.id.album_image_count);

        AlbumItem item = items.get(position);

        if (item.getName().equals(context.getResources().getString(R.string.google_photos))) {

            // For example, after putAlbums gives the Google Photos row a count of -1, its count
            // stays hidden until updateGooglePhotosAlbum runs.
            albumImageCount.setVisibility(googleAlbumIsUpdate ? View.VISIBLE : View.GONE);
        } else {

            albumImageCount.setVisibility(View.VISIBLE);
        }

        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(10))
                .placeholder(R.color.gray)
                .error(R.mipmap.ic_launcher);

        Glide.with(context).load(item.getImageUri()).apply(options).into(albumImage);
        albumName.setText(item.getName());
        // Appending an empty string turns the count into text; setText with a plain int would be
        // read as a resource ID.
        albumImageCount.setText(item.getImageCount() + "");

        return rowView;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void putAlbums(ArrayList<AlbumItem> albums) {

        // The list must not be empty, because its first entry becomes the default selection.
        albumItem = albums.get(0);

        // Keeps the caller's list itself, so later changes to it appear after the next refresh.
        this.items = albums;

        int index = getGooglePhotosIndex();
        if (index != -1 && albums.get(index).imageCount != -1)
            googleAlbumIsUpdate = true;

        notifyDataSetChanged();
    }

    public void setOnAlbumNameListener(AlbumNameListener nameListener) {
        this.nameListener = nameListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateGooglePhotosAlbum(AlbumItem googlePhotosItem) {

        // Does nothing when no Google Photos row exists; otherwise it edits the existing item in
        // place and keeps the old thumbnail when the new URI is null.
        int index = getGooglePhotosIndex();
        if (index != -1) {

            googleAlbumIsUpdate = true;

            AlbumItem albumItem = items.get(index);

            albumItem.setImageCount(googlePhotosItem.imageCount);

            if (googlePhotosItem.imageUri != null)
                albumItem.setImageUri(googlePhotosItem.imageUri);

            notifyDataSetChanged();
        }
    }

    public interface AlbumNameListener {
        void onAlbumNameResult(AlbumItem name);
    }

    public static class AlbumItem {

        private String name;
        private String imageUri;
        private int imageCount;
        private String bucketID;

        /**
         * With this constructor imageUri stays null and imageCount stays zero.
         */
        public AlbumItem(String name, String bucketID) {
            this.bucketID = bucketID;
            this.name = name;
        }

        public AlbumItem(String name, String imageUri, int imageCount) {
            this.name = name;
            this.imageUri = imageUri;
            this.imageCount = imageCount;
        }

        public AlbumItem(String name, String imageUri, int imageCount, String bucketID) {
            this.bucketID = bucketID;
            this.name = name;
            this.imageUri = imageUri;
            this.imageCount = imageCount;
        }

        public String getBucketID() {
            return bucketID;
        }

        public void setBucketID(String bucketID) {
            this.bucketID = bucketID;
        }

        public int getImageCount() {
            return imageCount;
        }

        public void setImageCount(int imageCount) {
            this.imageCount = imageCount;
        }

        public String getImageUri() {
            return imageUri;
        }

        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
