package com.velritia.eraser.tool.picker;

import java.util.ArrayList;

public interface DataProvider {

    void loadAlbums(AlbumsLoadListener listener);

    /**
     * album and bucketID name the album to load, as given by an AlbumItem.
     */
    void loadImages(final String album, final String bucketID, PhotosLoadListener listener);

    void cancel();

    interface AlbumsLoadListener {

        void onAlbumsLoaded(ArrayList<AlbumsAdapter.AlbumItem> albums);
    }

    interface PhotosLoadListener {

        /**
         * type is passed through as it is, together with the loaded photos.
         */
        void onPhotosLoaded(String type, ArrayList<PhotosAdapter.PhotosItem> data);
    }
}
