package com.velritia.eraser.tool.picker;

import java.util.ArrayList;

public interface DataProvider {

    void loadAlbums(AlbumsLoadListener listener);

    /**
     * bucketID and album name the album to load, as given by an AlbumItem.
     */
    void loadImages(final String bucketID, final String album, PhotosLoadListener listener);

    void cancel();

    interface AlbumsLoadListener {

        void onAlbumsLoaded(ArrayList<AlbumsAdapter.AlbumItem> albums);
    }

    interface PhotosLoadListener {

        /**
         * albumId is passed through as it is, together with the loaded photos.
         */
        void onPhotosLoaded(String albumId, ArrayList<PhotosAdapter.PhotosItem> data);
    }
}
