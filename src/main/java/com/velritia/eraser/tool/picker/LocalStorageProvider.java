/*
 * Supplies the photo picker with albums and photos from two sources: the device MediaStore image
 * table and a cutouts folder inside the app's private files directory. loadAlbums and loadImages
 * first ask the hosting context, cast to a MainCommunicator, for storage authorization, except
 * that the cutouts album is read without asking; on refusal they hand the listener an empty list.
 * The work runs in AsyncTasks whose background step queries rows or lists files and whose
 * UI-thread callbacks pass results to the listener. MediaStore rows are kept only when the part
 * after the last slash contains a jpg, jpeg, png or bmp extension.
 */
package com.velritia.eraser.tool.picker;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.AuthorizationListener;
import com.velritia.eraser.tool.base.AuthorizationType;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import us.quasatro.utils.L;

public class LocalStorageProvider implements DataProvider {


    private BaseFragment.MainCommunicator communicator;
    /**
     * Directory name for cutouts, read once from a string resource when the provider is built;
     * fetchCutouts resolves it under the app's files directory.
     */
    private final String nameQuasatroCutouts = QuasatroApplication.get().getString(R.string.pix_dir_name);

    public LocalStorageProvider(Context context) {
        // throws exception if implementation isn't done
        communicator = (BaseFragment.MainCommunicator) context;
    }

    /**
     * Returns the cutout files sorted newest first by modification time, or null when the
     * directory is missing, cannot be listed, or is empty, so callers must check for null rather
     * than for length zero.
     */
    private File[] fetchCutouts() {
        File cutoutsDir = new File(QuasatroApplication.get().getFilesDir(), nameQuasatroCutouts);
        if (cutoutsDir.exists()) {
            File[] files = cutoutsDir.listFiles();
            if (files != null && files.length > 0) {
                // newest first
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Arguments are reversed so larger timestamps sort first: files modified
                        // at 200 and 100 come out as 200, then 100.
                        return Long.compare(o2.lastModified(), o1.lastModified());
                    }
                });
                return files;
            }
        }
        return null;
    }

    @Override
    public void cancel() {

    }

    /**
     * Matches the extension anywhere in the lowercased text, not only at the end, so "/IMG.JPG"
     * passes through ".jpg"; callers pass the part from the last slash onward.
     */
    private boolean isSupportedImage(String filePath) {
        String path = filePath.toLowerCase();
        return path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png") || path.contains(".bmp");
    }

    @Override
    public void loadAlbums(final AlbumsLoadListener listener) {
        // With no communicator nothing is loaded and the listener is never called.
        if (communicator != null) {
            communicator.authorize(AuthorizationType.STORAGE, new AuthorizationListener() {

                @Override
                public void onAuthorizeFinished(boolean success) {
                    // On refusal the listener still receives one call, with an empty list, instead
                    // of no call.
                    if (success) {
                        GetAlbumsTask getAlbumsTask = new GetAlbumsTask(listener);
                        getAlbumsTask.execute();
                    } else {
                        listener.onAlbumsLoaded(new ArrayList<AlbumsAdapter.AlbumItem>());
                    }
                }
            });
        }
    }

    @Override
    public void loadImages(final String albumID, String albumName, final PhotosLoadListener listener) {
        if (communicator != null) {
            // The cutouts album is read from getFilesDir, and this branch starts the task without
            // asking for storage authorization; every other album, including a null ID, goes
            // through authorize first.
            if (albumID != null && albumID.equals(QuasatroConstants.BUCKET_ID_CUTOUTS)) {
                new GetImagesTask(albumID, listener).execute();
            } else {
                communicator.authorize(AuthorizationType.STORAGE, new AuthorizationListener() {
                    @Override
                    public void onAuthorizeFinished(boolean success) {
                        if (success) {
                            new GetImagesTask(albumID, listener).execute();
                        } else {
                            listener.onPhotosLoaded(albumID, new ArrayList<PhotosAdapter.PhotosItem>());
                        }
                    }
                });
            }
        }
    }

    /**
     * Collects photos off the main thread. Every 1000 items the listener gets a copy of the list so
     * far, so large albums appear early, and onPostExecute delivers the full list.
     */
    private class GetImagesTask extends AsyncTask<Void, ArrayList<PhotosAdapter.PhotosItem>, Void> {

        /**
         * Echoed back in every listener call alongside the photos.
         */
        private String albumID;
        private ArrayList<PhotosAdapter.PhotosItem> photos;
        private PhotosLoadListener listener;

        public GetImagesTask(String albumID, PhotosLoadListener listener) {
            this.albumID = albumID;
            this.photos = new ArrayList<>();
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Cutout items use the album ID as their name, whereas MediaStore items below use
                // the file name.
                if (albumID != null && albumID.equals(QuasatroConstants.BUCKET_ID_CUTOUTS)) {
                    File[] cutouts = fetchCutouts();
                    if (cutouts != null) {
                        for (File cutout : cutouts) {
                            String path = cutout.getAbsolutePath();
                            photos.add(new PhotosAdapter.PhotosItem("file:" + path, "file:" + path, albumID));
                            // Fires at sizes 1000, 2000 and so on; the copy gives the UI thread a
                            // snapshot the loop will not append to. Only the cutouts branch
                            // publishes progress.
                            if (photos.size() % 1000 == 0) {
                                publishProgress(new ArrayList<>(photos));
                            }
                        }
                    }
                } else {
                    String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_ADDED};
                    String selection = null;
                    String[] selectionArgs = null;
                    // A null album ID leaves the selection empty, so the query returns images from
                    // every bucket.
                    if (albumID != null) {
                        selection = MediaStore.Images.Media.BUCKET_ID + "=?";
                        selectionArgs = new String[]{albumID};
                    }

                    // Rows come newest DATE_ADDED first, which sets the order of the photos list.
                    Cursor cursor = QuasatroApplication.get().getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");

                    if ((cursor != null) && (cursor.moveToFirst())) {
                        int columnData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        String path;
                        do {
                            path = cursor.getString(columnData);
                            // For "/sdcard/DCIM/a.png" the substring from the last slash is
                            // "/a.png", which is what the extension check sees; the last split
                            // segment, "a.png", becomes the item name.
                            int index = path.lastIndexOf('/');
                            if (isSupportedImage(path.substring(index, path.length()))) {
                                String[] data = path.split("/");
                                photos.add(new PhotosAdapter.PhotosItem("file:" + path, "file:" + path, data[data.length - 1]));
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                }

            } catch (Exception e) {
                // A failure is only logged; items gathered before it are still delivered by
                // onPostExecute.
                L.e("StorageData extrnal: " + e.getMessage());
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground and sends the full list, so a listener that
         * got progress snapshots receives the album again, now complete.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onPhotosLoaded(albumID, photos);
        }

        /**
         * Delivers each snapshot through the same onPhotosLoaded callback as the final result.
         */
        @Override
        protected void onProgressUpdate(ArrayList<PhotosAdapter.PhotosItem>... values) {
            super.onProgressUpdate(values);
            listener.onPhotosLoaded(albumID, values[0]);
        }
    }

    /**
     * Groups MediaStore images by bucket ID into album items. Because rows arrive newest first,
     * the first supported image seen for a bucket becomes its cover and later ones only raise its
     * count: three supported images in one bucket give one item with count 3 and the newest as
     * cover.
     */
    private HashMap<String, AlbumsAdapter.AlbumItem> fetchExternalAlbums() {
        HashMap<String, AlbumsAdapter.AlbumItem> albumsHash = new HashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};

        Cursor cursor = QuasatroApplication.get().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if ((cursor != null) && (cursor.moveToFirst())) {
            String url;
            String albumID;
            String albumName;

            int columnData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int columnBucketId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int columnBucketName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            do {
                // The try sits inside the loop so one bad row is skipped and the remaining rows
                // are still counted.
                try {
                    url = cursor.getString(columnData);
                    albumID = cursor.getString(columnBucketId);
                    albumName = cursor.getString(columnBucketName);

                    int index = url.lastIndexOf('/');
                    if (isSupportedImage(url.substring(index, url.length()))) {
                        url = "file:" + url;
                        AlbumsAdapter.AlbumItem albumItem = albumsHash.get(albumID);
                        if (albumItem == null) {
                            albumsHash.put(albumID, new AlbumsAdapter.AlbumItem(albumName, url, 1, albumID));
                        } else {
                            albumItem.setImageCount(albumItem.getImageCount() + 1);
                        }
                    }
                } catch (Exception e) {
                    L.e("Failed to add local image in loop");
                }
            } while (cursor.moveToNext());
            cursor.close();
        }

        // A HashMap, so the album order the caller sees is not tied to dates or names.
        return albumsHash;
    }

    private class GetAlbumsTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<AlbumsAdapter.AlbumItem> albums;
        private AlbumsLoadListener listener;

        public GetAlbumsTask(AlbumsLoadListener listener) {
            albums = new ArrayList<>();
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, AlbumsAdapter.AlbumItem> albumsSet = fetchExternalAlbums();

            // Albums are added in HashMap key order; with fewer than 1000 albums no progress is
            // published and only onPostExecute reports.
            for (String key : albumsSet.keySet()) {
                AlbumsAdapter.AlbumItem albumItem = albumsSet.get(key);
                albums.add(albumItem);
                if (albums.size() % 1000 == 0) {
                    // Publishes no copy: onProgressUpdate passes the same albums list that this
                    // loop keeps filling.
                    publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onAlbumsLoaded(albums);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            listener.onAlbumsLoaded(albums);
        }
    }
}
