/*
 * Fetches album lists and album image lists from a JSON packs service with AsyncHttpClient and
 * hands the parsed items to the DataProvider listeners. Each URL is built by joining string pieces
 * onto one base URL, which comes from a preference with a built-in default. loadImages calls
 * cancel before each request and then stores that request's handle, while loadAlbums stores none.
 * On an HTTP failure or any parse error, the code only logs the message and never calls the
 * listener.
 */
package com.velritia.eraser.tool.picker.packs;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.velritia.eraser.tool.picker.AlbumsAdapter;
import com.velritia.eraser.tool.picker.DataProvider;
import com.velritia.eraser.tool.picker.PhotosAdapter;
import com.velritia.eraser.tool.utils.PrefWrapper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import us.quasatro.utils.L;

public class PacksProvider implements DataProvider {

    private Context context;

    /**
     * Paths are built by plain string concatenation onto this value, so it is expected to end with
     * a path separator.
     */
    private final String BASE_URL_PACKS = PrefWrapper.get("pref_packs_base_url", "https://api.stock-packs.example/packs/");
    private final String PACKS = "packs";
    private final String PACKS_ALBUMS = "albums";
    private final String PACKS_ALBUMS_ID = "id";
    private final String PACKS_ALBUMS_TITLE = "title";
    private final String PACKS_ALBUMS_THUMBNAIL = "thumbnail";
    private final String PACKS_ALBUMS_IMAGE_COUNT = "count";
    private final String PACKS_ALBUMS_IMAGES = "images";

    private final AsyncHttpClient client;

    /**
     * Only loadImages adds to this list, and it calls cancel first, so the list holds at most the
     * latest image request handle.
     */
    private ArrayList<RequestHandle> requestList;

    public PacksProvider(Context context) {
        this.context = context;
        requestList = new ArrayList<>();
        client = new AsyncHttpClient();
    }

    @Override
    public void cancel() {
        // Only empties the stored handles; loadImages relies on this to start each album request
        // with an empty list.
        requestList.clear();
    }

    @Override
    public void loadAlbums(final AlbumsLoadListener listener) {
        //async HTTP request for the album list
        final ArrayList<AlbumsAdapter.AlbumItem> albumsItems = new ArrayList<AlbumsAdapter.AlbumItem>();
        // A GET on the bare base URL returns the album index; the handler's callbacks run later,
        // after loadAlbums has already returned.
        client.get(context, BASE_URL_PACKS, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // Only logs, so the listener never hears about a failed album request.
                L.e(throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // Expects an "albums" array in the response; if the key is missing, the
                    // JSONException is caught below and no albums are delivered.
                    JSONArray albums = response.getJSONArray(PACKS_ALBUMS);
                    for (int i = 0; i < albums.length(); i++) {
                        //get album info
                        String title = albums.getJSONObject(i).getString(PACKS_ALBUMS_TITLE);
                        String thumb = albums.getJSONObject(i).getString(PACKS_ALBUMS_THUMBNAIL);
                        String id = albums.getJSONObject(i).getString(PACKS_ALBUMS_ID);
                        int count = albums.getJSONObject(i).getInt(PACKS_ALBUMS_IMAGE_COUNT);

                        // For example, id "7" and thumb "a.jpg" give the base URL followed by
                        // "7/thumbnail/a.jpg".
                        String thumbPath = BASE_URL_PACKS + id + "/" + "thumbnail" + "/" + thumb;

                        //create AlbumItem
                        AlbumsAdapter.AlbumItem elem = new AlbumsAdapter.AlbumItem(title, thumbPath, count, id);
                        albumsItems.add(elem);
                    }

                    //send albums back to the listener
                    listener.onAlbumsLoaded(albumsItems);
                } catch (Exception e) {
                    // A bad field in any single entry drops the whole batch, because the listener
                    // call sits inside the same try.
                    L.e(e.getMessage());
                }

            }
        });
    }

    @Override
    public void loadImages(final String albumID, String albumName, final PhotosLoadListener listener) {
        final ArrayList<PhotosAdapter.PhotosItem> photosItems = new ArrayList<PhotosAdapter.PhotosItem>();

        cancel();

        // An album's contents come from the base URL with the album id appended.
        RequestHandle rh = client.get(context, BASE_URL_PACKS + albumID, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                L.e(throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // Each element of "images" is a plain file name string, reused for the
                    // thumbnail, the original path and the item's name.
                    JSONArray images = response.getJSONArray(PACKS_ALBUMS_IMAGES);
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        String thumbPath = BASE_URL_PACKS + albumID + "/" + "thumbnail/" + image;
                        // The thumbnail and the original share a file name and differ only in
                        // folder, for example "7/thumbnail/a.jpg" and "7/original/a.jpg".
                        String originPath = BASE_URL_PACKS + albumID + "/" + "original/" + image;

                        //create PhotosItem
                        PhotosAdapter.PhotosItem item = new PhotosAdapter.PhotosItem(thumbPath, originPath, image);
                        photosItems.add(item);
                    }
                    //send loaded photos to the listener
                    listener.onPhotosLoaded(albumID, photosItems);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });

        requestList.add(rh);
    }

}
