/*
 * Runs the stock image search screen: a search field with a clear button, pull-to-refresh and a
 * grid that loads more results as it is scrolled. Every list the view model's LiveData emits goes
 * into the adapter and stops the refresh spinner. Searching, clearing, refreshing and reaching the
 * end of the grid all call fetchData with the current query and an offset, where 0 starts over. A
 * tapped image URL goes to the parent fragment, which must implement ImagePickerProvider, tagged
 * "stock". onViewCreated must create the view model before initViews, which reads it, and
 * initViews must run before initListeners, which uses the adapter, layout manager and views it
 * creates.
 */
package com.velritia.eraser.tool.picker.view.stock;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.picker.ImagePickerProvider;
import com.velritia.eraser.tool.picker.ItemDecorationAlbumColumns;
import com.velritia.eraser.tool.picker.helper.EndlessRecyclerViewScrollListener;
import com.velritia.eraser.tool.picker.viewmodel.stock.StockViewModel;
import com.velritia.eraser.tool.utils.Exporter;

import java.util.Objects;

public class StockFragment extends BaseFragment implements StockAdapter.PositionListener {
    private EditText searchStock;
    private RelativeLayout clearButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private StockAdapter stockAdapter;
    private GridLayoutManager gridLayoutManager;
    private StockViewModel stockViewModel;
    /**
     * The active search term, where null means no term. The scroll, refresh and search handlers
     * all page with this value.
     */
    private String lastQuery = null;
    private ImagePickerProvider uriListener;

    /**
     * This field is static, so the saved scroll position is shared by every instance of this
     * fragment. onPause writes it, and onResume uses it and then resets it to 0.
     */
    private static int currentVisiblePosition = 0;
    private EndlessRecyclerViewScrollListener scrollListener;

    private void initListeners() {
        stockAdapter.setOnPositionListener(this);

        // The listener passes the number of items already loaded as the offset. For example, with
        // 40 hits shown, the next page is requested from 40.
        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, RecyclerView view) {
                stockViewModel.fetchData(lastQuery, totalItemsCount);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        searchStock.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();

                // The endless listener's counters are reset and the grid returns to the top, so
                // paging starts again from offset 0 for the new query.
                scrollListener.resetState();
                recyclerView.scrollToPosition(0);

                // A non-empty query clears the grid at once. An empty field fetches with a null
                // query and leaves the old images showing until the new list arrives.
                if (v.getText().length() != 0) {
                    stockAdapter.clearAll();
                    lastQuery = v.getText().toString();
                    stockViewModel.fetchData(lastQuery, 0);
                } else {
                    stockViewModel.fetchData(null, 0);
                    lastQuery = null;
                }

                // The spinner stays on until the LiveData observer turns it off.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                // Returning true consumes the search action. Other editor actions return false, so
                // the default handling still runs.
                return true;
            }
            return false;
        });

        searchStock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text.
                clearButton.setVisibility(s.length() != 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton.setOnClickListener(v -> {
            searchStock.setText("");
            lastQuery = null;
            stockAdapter.clearAll();
            scrollListener.resetState();
            // Empties the view model's hit list as well, which is separate from the adapter's
            // copied list, before fetching from offset 0 with no query.
            stockViewModel.getHitsList().clear();
            stockViewModel.fetchData(null, 0);
        });

        // Pull-to-refresh reloads the current query from offset 0 after emptying the grid and
        // resetting the paging state.
        refreshLayout.setOnRefreshListener(() -> {
            stockAdapter.clearAll();
            scrollListener.resetState();

            stockViewModel.fetchData(lastQuery,0);
        });
    }

    private void initViews(View rootView) {
        clearButton = rootView.findViewById(R.id.stock_clear_text);
        searchStock = rootView.findViewById(R.id.stock_search);


        // Restores the query the view model took from the repository, so the field and paging
        // continue with the previous search.
        lastQuery = stockViewModel.getSearchText();
        if (lastQuery != null) {
            searchStock.setText(lastQuery);
        }

        refreshLayout = rootView.findViewById(R.id.stock_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.stock_recyclerView);
        // The decoration's column count, the grid's span count and the adapter's width divisor all
        // come from the same integer resource, i3, so spacing and cell size stay in line.
        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(
                getResources().getDimensionPixelSize(R.dimen.d3),
                getResources().getInteger(R.integer.i3), false));

        gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.i3));
        recyclerView.setLayoutManager(gridLayoutManager);

        ImageView pixabayImg = rootView.findViewById(R.id.stock_pixabay_icon);
        pixabayImg.setOnClickListener(view -> Exporter.goToPixabay());

        // The spinner is shown only when the view model reports that no data is available yet.
        refreshLayout.setRefreshing(!stockViewModel.isDataAvailable());

        stockAdapter = new StockAdapter(getActivity());
        recyclerView.setAdapter(stockAdapter);

        // The observer is bound to the fragment's lifecycle. Each emission turns off the spinner
        // and replaces the adapter's contents.
        stockViewModel.getHitsLiveData().observe(this, hits -> {
            refreshLayout.setRefreshing(false);
            stockAdapter.putImages(hits);
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_stock;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        // Puts Glide's memory category back to NORMAL after onViewCreated raised it to HIGH, then
        // cancels any requests still in progress.
        Glide.get(Objects.requireNonNull(getActivity())).setMemoryCategory(MemoryCategory.NORMAL);

        if (stockViewModel != null) {
            stockViewModel.cancelRequest();
        }
        super.onDetach();
    }

    @Override
    public void onItemClick(String uri) {
        // A null URL is ignored, so the parent is only called with a real link.
        if (uri != null) {
            uriListener.onUriResult(uri, "stock");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();

        // The cast works because GridLayoutManager extends LinearLayoutManager.
        currentVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public void onResume() {
        super.onResume();

        gridLayoutManager.scrollToPosition(currentVisiblePosition);
        currentVisiblePosition = 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stockViewModel = ViewModelProviders.of(this)
                .get(StockViewModel.class);

        initViews(view);
        initListeners();

        // The parent fragment is cast without a check, so it must implement ImagePickerProvider or
        // this line throws ClassCastException.
        uriListener = (ImagePickerProvider) getParentFragment();

        Glide.get(Objects.requireNonNull(getActivity())).setMemoryCategory(MemoryCategory.HIGH);
    }

}
