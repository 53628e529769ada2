/*
 * Hosts the sessions grid inside a parent picker fragment. When its view is created it builds the
 * grid and adapter, shows the refresh spinner, registers itself with the application as the
 * UpdateView listener and starts a sync. When onUpdateView runs while the fragment is visible, it
 * scans the local session folders through SessionsManager, toggles the empty-state layout and
 * hands the list to the adapter. Pull-to-refresh only starts another sync; the list itself is
 * reloaded only from onUpdateView. Thumbnail taps are forwarded to the parent as an
 * ImagePickerProvider.
 */
package com.velritia.eraser.tool.picker.sessions;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.UpdateView;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.picker.ImagePickerProvider;
import com.velritia.eraser.tool.picker.ItemDecorationAlbumColumns;

import java.util.List;

public class SessionsFragment extends BaseFragment implements UpdateView, SessionsAdapter.ItemClickListener {

    private SessionsAdapter sessionsAdapter;
    private RelativeLayout emptyLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ImagePickerProvider imagePickerProvider;

    @Override
    protected int getLayout() {
        return R.layout.fragment_sessions;
    }

    @Override
    public void onDetach() {
        // Restores Glide's normal memory budget, which onViewCreated raised, once the fragment
        // leaves its activity.
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.NORMAL);
        super.onDetach();
    }

    @Override
    public void onItemClick(String id) {
        imagePickerProvider.onSessionClick(id);
    }

    @Override
    public void onUpdateView() {
        // Skips loading while the fragment is hidden, so no disk scan runs for a fragment that is
        // not on screen.
        if (isVisible()) loadSessions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The parent fragment must implement ImagePickerProvider, or this cast throws
        // ClassCastException.
        imagePickerProvider = (ImagePickerProvider) getParentFragment();
        // Raises Glide's memory category while the grid is shown; onDetach sets it back to normal.
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.HIGH);

        emptyLayout = view.findViewById(R.id.sessions_empty);
        recyclerView = view.findViewById(R.id.sessions_recyclerView);
        // The column count i2 here and in the layout manager matches the adapter's cell-width
        // division, so the cells fill one row of i2 columns.
        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(getResources().getDimensionPixelSize(R.dimen.d12), getResources().getInteger(R.integer.i2), true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.i2));
        recyclerView.setLayoutManager(gridLayoutManager);
        sessionsAdapter = new SessionsAdapter(getActivity(), communicator);
        sessionsAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(sessionsAdapter);

        refreshLayout = view.findViewById(R.id.sessions_swipe_refresh);
        // The spinner shows from the start and is hidden only by loadSessions.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                QuasatroApplication.get().sessionsSync();
            }
        });

        QuasatroApplication.get().setUpdateViewListener(this);
        QuasatroApplication.get().sessionsSync();
    }

    private void loadSessions() {

        // The null check covers calls that arrive before onViewCreated has set the layout.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // SessionsManager calls this listener before getSessionsList returns, on the same thread,
        // so the view updates below run on the caller's thread.
        SessionsManager.getSessionsList(new SessionsManager.SessinsListListener() {
            @Override
            public void onResult(List<SessionsAdapter.SessionsItem> results) {

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                // An empty scan shows the empty-state layout. The adapter still receives the empty
                // list, so it clears the grid.
                if (results.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }

                sessionsAdapter.putImages(results);

            }
        });
    }

}
