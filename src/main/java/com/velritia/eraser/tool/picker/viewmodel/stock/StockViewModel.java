/*
 * Passes the screen's fetch, cancel and data calls through to the StockRepository singleton and
 * exposes its hit LiveData, so results can outlive the fragment. It also keeps the repository's
 * last query, read once when it is built.
 */
package com.velritia.eraser.tool.picker.viewmodel.stock;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.velritia.eraser.tool.picker.model.Hit;
import com.velritia.eraser.tool.picker.repository.StockRepository;

import java.util.List;

public class StockViewModel extends AndroidViewModel {
    private StockRepository stockRepository;
    private String searchText;

    public StockViewModel(Application app) {
        super(app);

        stockRepository = StockRepository.getInstance();
        // Read once at construction; later fetches do not update searchText.
        searchText = stockRepository.getLastQuery();

    }

    public void cancelRequest() {
        stockRepository.getClient().cancelAllRequests(true);
    }

    /**
     * totalItemsCount is the offset to load from; 0 starts a fresh result list.
     */
    public void fetchData(String query, int totalItemsCount) {
        stockRepository.requestMore(query, totalItemsCount);
    }

    public List<Hit> getHitsList() {
        return stockRepository.getHitList();
    }

    public LiveData<List<Hit>> getHitsLiveData() {
        return stockRepository.getHitLiveData();
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isDataAvailable() {
        return stockRepository.isDataAvailable();
    }

}
