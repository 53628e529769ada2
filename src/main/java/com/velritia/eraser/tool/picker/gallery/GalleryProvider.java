/*
 * Combines local storage and Google Photos into a single DataProvider for the gallery picker.
 * loadAlbums chains the two providers' album loads and puts a synthetic "all photos" album first,
 * then the first Google Photos album if any. loadImages routes a request by album display name:
 * all photos, Google Photos, or a local bucket. Google Photos results are cached in the
 * application object, and requests made while a load is running are queued and answered together
 * when it finishes.
 */
package com.velritia.eraser.tool.picker.gallery;

import android.content.Context;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.picker.AlbumsAdapter;
import com.velritia.eraser.tool.picker.DataProvider;
import com.velritia.eraser.tool.picker.LocalStorageProvider;
import com.velritia.eraser.tool.picker.PhotosAdapter;
import com.velritia.eraser.tool.picker.googlephotos.GooglePhotosProvider;

import java.util.ArrayList;

public class GalleryProvider implements DataProvider{
  private DataProvider storageProvider;
  private DataProvider googlePhotosProvider;
  /**
   * Taken from the context by cast. If the context is not a MainCommunicator the constructor
   * throws, and if it is null the loaders return without calling their listener.
   */
  private final BaseFragment.MainCommunicator communicator;
  /**
   * Localized display names that also act as keys for matching the album argument in loadImages.
   */
  private String googlePhotos, allPhotos;
  /**
   * Listeners waiting on an in-flight Google Photos load. A non-empty list means a load is already
   * running.
   */
  private ArrayList<PhotosLoadListener> photosLoadListeners;

  public GalleryProvider(Context context){
    storageProvider = new LocalStorageProvider(context);
    communicator = (BaseFragment.MainCommunicator) context;
    googlePhotosProvider = new GooglePhotosProvider(context);
    photosLoadListeners = new ArrayList<>();
    googlePhotos = context.getResources().getString(R.string.google_photos);
    allPhotos = context.getResources().getString(R.string.all_photos);
  }

  @Override
  public void cancel() {
    // Only the Google Photos load is cancelled. Local storage loads are left to finish.
    if(googlePhotosProvider != null)
      googlePhotosProvider.cancel();
  }

  @Override
  public void loadAlbums(final AlbumsLoadListener listener) {
    if(communicator == null) return;
    // Google albums are loaded first and local albums inside that callback, so both results are
    // available when the combined list is built.
    googlePhotosProvider.loadAlbums(new AlbumsLoadListener() {
      @Override
      public void onAlbumsLoaded(final ArrayList<AlbumsAdapter.AlbumItem> googleItems) {
        storageProvider.loadAlbums(new AlbumsLoadListener() {
          @Override
          public void onAlbumsLoaded(ArrayList<AlbumsAdapter.AlbumItem> list) {
            String imageUri = null;
            int count = 0;
            // The synthetic album takes its cover from the first local album and its count from
            // the sum of all local albums: albums of 10 and 5 images give 15. With no local albums
            // it has a null cover and a count of 0.
            if(list.size() != 0){
              imageUri = list.get(0).getImageUri();
              for(AlbumsAdapter.AlbumItem item: list)
                count += item.getImageCount();
            }
            list.add(0, new AlbumsAdapter.AlbumItem(allPhotos, imageUri, count,  allPhotos));
            if(googleItems != null){
              list.add(1, googleItems.get(0));
            }
            listener.onAlbumsLoaded(list);
          }
        });
      }
    });

  }
  private void loadGooglePhotos(final PhotosLoadListener listener){
    // A non-empty cache is answered at once. Otherwise the first caller starts the load, and later
    // callers are only queued until it finishes.
    if(!QuasatroApplication.get().getGooglePhotos().isEmpty()){
      listener.onPhotosLoaded(googlePhotos, QuasatroApplication.get().getGooglePhotos());
    } else if(photosLoadListeners.isEmpty()){
      photosLoadListeners.add(listener);
      googlePhotosProvider.loadImages(null, null, new PhotosLoadListener() {
        @Override
        public void onPhotosLoaded(String name, ArrayList<PhotosAdapter.PhotosItem> list) {
          // A null result is not cached, so the next request starts a new load, but queued
          // listeners still receive the null.
          if(list != null)
            QuasatroApplication.get().setGooglePhotos(list);
          // notify every listener queued while the load was running
          for(PhotosLoadListener queued : new ArrayList<>(photosLoadListeners))
            queued.onPhotosLoaded(name, list);
          photosLoadListeners.clear();
        }
      });
    }else photosLoadListeners.add(listener);
  }

  @Override
  public void loadImages(String bucketId, final String album, final PhotosLoadListener listener) {
    if(communicator == null) return;
    if(album.equals(allPhotos)){
      // All photos means loading local storage with no bucket filter and reporting the result
      // under the all-photos name.
      storageProvider.loadImages(null, null, new PhotosLoadListener() {
        @Override
        public void onPhotosLoaded(String name, ArrayList<PhotosAdapter.PhotosItem> list) {
          listener.onPhotosLoaded(allPhotos, list);
        }
      });
    }else if(album.equals(googlePhotos)){
      loadGooglePhotos(listener);
    }else
    storageProvider.loadImages(bucketId, null, new PhotosLoadListener() {
      @Override
      public void onPhotosLoaded(String name, ArrayList<PhotosAdapter.PhotosItem> list) {
        listener.onPhotosLoaded(name, list);
      }
    });
  }
}
