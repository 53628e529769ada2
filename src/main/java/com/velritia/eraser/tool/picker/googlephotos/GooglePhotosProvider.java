/*
 * Supplies the Google Photos library as a single-album DataProvider, reading the signed-in account
 * from AccountHelper and an OAuth token from AccountManager. loadAlbums returns one album entry
 * built from the app's cached photo list. loadImages goes through getToken, which checks the
 * stored token and fetches a new one when needed, and then through getGooglePhotos, which follows
 * result pages and gathers them into one list. The HTTP client, its auth headers, the pageToken
 * parameter and accountEmail are shared across calls, and accountEmail must be set by loadAlbums
 * or loadImages before a token is generated. loadImages reports every outcome with the Google
 * Photos string as album id.
 */
package com.velritia.eraser.tool.picker.googlephotos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.AccountHelper;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.picker.AlbumsAdapter;
import com.velritia.eraser.tool.picker.DataProvider;
import com.velritia.eraser.tool.picker.PhotosAdapter;
import com.velritia.eraser.tool.utils.PrefWrapper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.quasatro.utils.L;

public class GooglePhotosProvider implements DataProvider {
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    private AsyncHttpClient client;
    private Context context;
    private String accountEmail;
    private Activity activity;
    /**
     * A single RequestParams object is reused for every search page; getGooglePhotos overwrites
     * its pageToken on each call.
     */
    private RequestParams params;
    /**
     * A stored preference can override the base URL; both endpoint URLs are built from it once,
     * when the provider is created.
     */
    private final String API_URL = PrefWrapper.get("pref_google_photos_base_url", "https://photoslibrary.googleapis.com/");
    private final String ALBUM_API_URL = API_URL + "v1/albums";
    /**
     * The fields parameter, with its commas URL-encoded, limits the search response to each item's
     * baseUrl, id and mimeType plus the next page token.
     */
    private final String SEARCH_API_URL = API_URL + "v1/mediaItems:search?fields=mediaItems(baseUrl%2Cid%2CmimeType)%2CnextPageToken";
    private static final String GOOGLE_PHOTOS_NEXT_PAGE = "nextPageToken";

    public GooglePhotosProvider(Context context) {
        this.context = context;
        // The context must be an Activity, since it is cast here and handed to AccountManager,
        // which can then show the account consent screen.
        this.activity = (Activity) context;
        params = new RequestParams();
        client = new AsyncHttpClient();
    }

    private interface OnValidTokenListener {
        void onResult(String token);
    }

    private interface OnGenerateTokenSuccessListener {
        void onGenerateResult(String token);
    }

    private interface ResultListener {
        void onResult(ArrayList<PhotosAdapter.PhotosItem> result);
    }

    /**
     * Requests a read-only Photos library token for accountEmail; the result arrives through
     * OnTokenAcquired, which also stores it.
     */
    private void generateNewToken(final OnGenerateTokenSuccessListener onCredentialSuccessListener) {
        Account account = new Account(accountEmail, ACCOUNT_TYPE_GOOGLE);
        AccountManager accountManager = AccountManager.get(context);
        OnTokenAcquired onCompleted = new OnTokenAcquired(onCredentialSuccessListener);
        // With an Activity and a null Handler, AccountManager may prompt the user and calls back
        // on the main thread.
        accountManager.getAuthToken(account, "oauth2:https://www.googleapis.com/auth/photoslibrary.readonly", new Bundle(), activity, onCompleted, null);
    }

    /**
     * Hands onValidTokenListener either the stored token or a freshly generated one. Errors other
     * than 401 and 403, such as a network failure, still pass the stored token on, and the later
     * search request then fails on its own.
     */
    private void getToken(final OnValidTokenListener onValidTokenListener) {
        final String token = PrefWrapper.get("pref_google_photos_token", null);
        if (token != null) {
            setToken(token);
            // Check the stored token with an albums request; auth errors trigger a new token
            client.get(context, ALBUM_API_URL, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // 401 and 403 are handled the same way in both callbacks, and each path ends
                    // with a call to onResult, possibly with a null token from OnTokenAcquired.
                    if (statusCode == 403 || statusCode == 401) {
                        // The refused token is dropped, or AccountManager hands out the same one.
                        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE_GOOGLE, token);
                        generateNewToken(new OnGenerateTokenSuccessListener() {
                            @Override
                            public void onGenerateResult(String token) {
                                onValidTokenListener.onResult(token);
                            }
                        });
                    } else {
                        onValidTokenListener.onResult(token);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (statusCode == 403 || statusCode == 401) {
                        // The refused token is dropped, or AccountManager hands out the same one.
                        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE_GOOGLE, token);
                        generateNewToken(new OnGenerateTokenSuccessListener() {
                            @Override
                            public void onGenerateResult(String token) {
                                onValidTokenListener.onResult(token);
                            }
                        });
                    } else {
                        onValidTokenListener.onResult(token);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure body that is not JSON is handled as one without a body.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } else {
            generateNewToken(new OnGenerateTokenSuccessListener() {
                @Override
                public void onGenerateResult(String token) {
                    onValidTokenListener.onResult(token);
                }
            });
        }
    }

    /**
     * The headers stay on the client, so they apply to every later request it sends, including the
     * token check and each search page.
     */
    private void setToken(String token) {
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Bearer " + token);
    }

    /**
     * Fetches one page and recurses with its nextPageToken, adding supported images to the shared
     * result list; the listener fires once, when a page has no next token. The first call passes a
     * null page token. For example, three pages each holding 90 images lead to three posts and one
     * callback with 270 items.
     */
    private void getGooglePhotos(String token, String nextPage, final ArrayList<PhotosAdapter.PhotosItem> result, final ResultListener onResultListener) {
        this.params.put("pageToken", nextPage);
        setToken(token);
        client.post(context, SEARCH_API_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // An empty JSON object ends paging and returns what has been gathered so far.
                    if (response.length() != 0) {
                        // A non-empty response without mediaItems throws here, and the whole load
                        // then ends with null, discarding earlier pages.
                        JSONArray items = response.getJSONArray("mediaItems");
                        for (int i = 0; i < items.length(); ++i) {
                            JSONObject item = (JSONObject) items.get(i);
                            // Items without a mimeType, or with one that isSupportedImage rejects
                            // such as video/mp4, are skipped.
                            if (!item.isNull("mimeType") && isSupportedImage(item.getString("mimeType"))) {
                                String url = item.getString("baseUrl");
                                String id = item.getString("id");
                                // baseUrl serves as both the thumbnail and the full image URI.
                                result.add(new PhotosAdapter.PhotosItem(url, url, id));
                            }
                        }
                        if (!response.isNull(GOOGLE_PHOTOS_NEXT_PAGE)) {
                            getGooglePhotos(token, response.getString(GOOGLE_PHOTOS_NEXT_PAGE), result, onResultListener);
                        } else {
                            onResultListener.onResult(result);
                        }
                    } else {
                        onResultListener.onResult(result);
                    }

                } catch (JSONException e) {
                    onResultListener.onResult(null);
                    L.e(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failure on any page reports null, so the pages already gathered are dropped.
                onResultListener.onResult(null);
                L.e(throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure body that is not JSON is handled as one without a body.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Lowercases the type and matches by substring, so image/JPEG passes through /jpeg while
     * image/gif and image/webp do not.
     */
    private boolean isSupportedImage(String type) {
        type = type.toLowerCase();
        return type.contains("/jpg") || type.contains("/jpeg") || type.contains("/png") || type.contains("/bmp");
    }

    @Override
    public void cancel() {
        // Cancels every request on this client, including the token check and pending search
        // pages.
        client.cancelAllRequests(true);
    }

    /**
     * Builds the single Google Photos entry without a network call. When the app's cached list is
     * non-empty, its first thumbnail is the cover and its size the count; otherwise a bundled
     * drawable is the cover and the count is -1. With no account, the listener gets null instead
     * of a list.
     */
    @Override
    public void loadAlbums(AlbumsLoadListener listener) {
        accountEmail = AccountHelper.getAccountEmail();
        if (accountEmail != null) {
            String url;
            int size;
            ArrayList<PhotosAdapter.PhotosItem> gPhotos = QuasatroApplication.get().getGooglePhotos();
            if (!gPhotos.isEmpty()) {
                url = gPhotos.get(0).getImageThumbURI();
                size = gPhotos.size();
            } else {
                url = "android.resource://" + context.getPackageName() + "/drawable/google_photos_icon";
                size = -1;
            }
            ArrayList<AlbumsAdapter.AlbumItem> album = new ArrayList<>();
            album.add(new AlbumsAdapter.AlbumItem(context.getResources().getString(R.string.google_photos), url, size, context.getResources().getString(R.string.google_photos)));
            listener.onAlbumsLoaded(album);
        } else {
            listener.onAlbumsLoaded(null);
        }
    }

    /**
     * Reports null photos when there is no account or no token, and the gathered list otherwise.
     * Every outcome uses the Google Photos string as album id, which PhotosFragment matches to
     * update that album entry.
     */
    @Override
    public void loadImages(String albumId, String albumName, final PhotosLoadListener listener) {
        final String googlePhotosName = context.getResources().getString(R.string.google_photos);
        accountEmail = AccountHelper.getAccountEmail();
        if (accountEmail != null) {
            getToken(new OnValidTokenListener() {
                @Override
                public void onResult(String token) {
                    if (token != null) {
                        ArrayList<PhotosAdapter.PhotosItem> result = new ArrayList<>();
                        getGooglePhotos(token, null, result, new ResultListener() {
                            @Override
                            public void onResult(ArrayList<PhotosAdapter.PhotosItem> result) {
                                listener.onPhotosLoaded(googlePhotosName, result);
                            }
                        });
                    } else {
                        listener.onPhotosLoaded(googlePhotosName, null);
                        L.i("No Google Photos Token");
                    }
                }
            });
        } else {
            listener.onPhotosLoaded(googlePhotosName, null);
        }
    }

    /**
     * Bridges AccountManager's callback to OnGenerateTokenSuccessListener. A received token is
     * stored in the preferences for getToken to reuse; a null bundle, or any exception from
     * getResult such as the user cancelling, yields null.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {
        OnGenerateTokenSuccessListener onResultListener;

        public OnTokenAcquired(OnGenerateTokenSuccessListener onResult) {
            onResultListener = onResult;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                final Bundle bundle = result.getResult();
                if (bundle != null) {
                    String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    PrefWrapper.set("pref_google_photos_token", token);
                    onResultListener.onGenerateResult(token);
                } else {
                    onResultListener.onGenerateResult(null);
                }
            } catch (Exception e) {
                onResultListener.onGenerateResult(null);
            }
        }
    }
}
