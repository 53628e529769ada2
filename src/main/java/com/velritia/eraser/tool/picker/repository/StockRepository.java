/*
 * Keeps a single shared list of Pixabay image search results and publishes it through
 * MutableLiveData. Creating the instance starts an unfiltered request for page 1, and requestMore
 * fetches later pages for a query, appending them to the same list. The same list object is
 * changed in place and posted on every update, so observers get that reference rather than a copy.
 * lastQuery ties the two request paths together: results from the initial request are added only
 * if no requestMore call has happened yet, and requestMore ignores replies for a query that has
 * since changed.
 */
package com.velritia.eraser.tool.picker.repository;

import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velritia.eraser.tool.picker.model.Hit;
import com.velritia.eraser.tool.utils.PrefWrapper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import us.quasatro.utils.L;

public class StockRepository {

    /**
     * Also turns an item count into a page number in requestMore.
     */
    private final int DEFAULT_PER_PAGE = 36;

    private final String BASE_URL_PIXABAY = "https://pixabay.com/api/";

    private final String PIXABAY_KEY = "YOUR_PIXABAY_API_KEY";

    //keys for pixabay json
    private final String PIXABAY_FULLHD_URL = "fullHDURL";
    private final String PIXABAY_WEB_FORMAT_URL = "webformatURL";

    /**
     * Built eagerly, so the constructor's network request starts as soon as the class is first
     * used.
     */
    private static StockRepository ourInstance = new StockRepository();
    private List<Hit> hitsList;
    //create live data to observe
    private MutableLiveData<List<Hit>> hitLiveData;
    /**
     * Set only when the initial request succeeds; requestMore never changes it.
     */
    private boolean isDataAvailable;

    private final AsyncHttpClient client;

    /**
     * Stays null until the first requestMore call, and both response handlers check it.
     */
    private String lastQuery;

    private StockRepository() {
        hitsList = new ArrayList<>();
        hitLiveData = new MutableLiveData<>();

        client = new AsyncHttpClient();
        lastQuery = null;

        // Integer division gives 0/36 = 0, so ceil returns 0 and the page sent is 1.
        int requestPage = (int) Math.ceil(0 / DEFAULT_PER_PAGE);
        RequestParams requestParams = new RequestParams();
        requestParams.put("key", PIXABAY_KEY);
        requestParams.put("q", "");
        requestParams.put("per_page", DEFAULT_PER_PAGE);
        requestParams.put("page", requestPage + 1); //page numbers are 1-based
        requestParams.put("image_type", "photo");
        client.get(PrefWrapper.get("pref_stock_base_url", BASE_URL_PIXABAY),
                requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // If the initial request fails, nothing is posted and isDataAvailable
                        // stays false.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            JSONArray hits = response.getJSONArray("hits");
                            List<Hit> newHits = new ArrayList<>();
                            for (int i = 0; i < hits.length(); i++) {
                                newHits.add(new Hit(hits.getJSONObject(i).getString(PIXABAY_WEB_FORMAT_URL),
                                        hits.getJSONObject(i).getString(PIXABAY_FULLHD_URL)));
                            }
                            // If requestMore has run first, its query's results stay alone.
                            if (lastQuery == null) {
                                hitsList.addAll(newHits);
                            }
                            // This post happens even when the results were skipped, so observers
                            // still receive the current list.
                            hitLiveData.postValue(hitsList);
                            isDataAvailable = true;

                        } catch (Exception e) {

                            L.e("Pixabay response failure. msg = " + e.getMessage());

                        }
                    }
                });
    }

    /**
     * ourInstance is normally already set by its initializer; the null branch builds one under the
     * class lock.
     */
    public static StockRepository getInstance() {
        synchronized (StockRepository.class) {
            if (ourInstance == null) {
                ourInstance = new StockRepository();
            }
            return ourInstance;
        }
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Returns the live list itself, which both response handlers later change.
     */
    public List<Hit> getHitList() {
        return hitsList;
    }

    public MutableLiveData<List<Hit>> getHitLiveData() {
        return hitLiveData;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public boolean isDataAvailable() {
        return isDataAvailable;
    }

    public void requestMore(final String query, int totalItemsCount) {
        // For example, a count of 0 gives page 1, 36 gives ceil(1.0)+1 = page 2, and 40 gives
        // ceil(1.11)+1 = page 3.
        int requestPage = (int) Math.ceil(totalItemsCount / (double) DEFAULT_PER_PAGE);

        RequestParams requestParams = new RequestParams();
        requestParams.put("key", PIXABAY_KEY);
        requestParams.put("q", query);
        requestParams.put("per_page", DEFAULT_PER_PAGE);
        requestParams.put("page", requestPage + 1); //page numbers are 1-based
        requestParams.put("image_type", "photo");

        //the search query has changed in comparison to the previous one, or page 1 starts anew
        if (totalItemsCount == 0 || !Objects.equals(query, lastQuery)) {
            // The list is cleared right away, but observers only see the empty list when a later
            // post reaches them.
            hitsList.clear();
        }

        // Set before the request is sent, so this reply and any older reply still in flight can be
        // checked against it.
        this.lastQuery = query;

        client.get(PrefWrapper.get("pref_stock_base_url", BASE_URL_PIXABAY), requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // Posting on failure still pushes the list to observers, for example the cleared
                // list after a query change.
                hitLiveData.postValue(hitsList);

                Log.d("TAG", "onFailure: ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A slow reply to an earlier query is dropped.
                if (!Objects.equals(query, lastQuery)) {
                    // Returns before parsing, so a stale reply never adds to the current query's
                    // list.
                    return;
                }
                try {
                    JSONArray hits = response.getJSONArray("hits");
                    List<Hit> newHits = new ArrayList<>();
                    for (int i = 0; i < hits.length(); i++) {
                        newHits.add(new Hit(hits.getJSONObject(i).getString(PIXABAY_WEB_FORMAT_URL),
                                hits.getJSONObject(i).getString(PIXABAY_FULLHD_URL)));
                    }

                    // Appends to the pages already loaded instead of replacing them.
                    hitsList.addAll(newHits);

                    hitLiveData.postValue(hitsList);
                } catch (Exception e) {

                    // If parsing fails, no page is added and nothing is posted.
                    L.e("Pixabay response failure. msg = " + e.getMessage());

                }
            }
        });
    }
}
