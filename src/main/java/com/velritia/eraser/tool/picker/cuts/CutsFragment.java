/*
 * Hosts the cut-outs grid inside a parent fragment that implements ImagePickerProvider, and
 * forwards opens and selection counts to that parent. Images come from local storage under a fixed
 * cut-out bucket. The grid is reloaded through loadImages, both on creation and when the
 * application calls onUpdateView on this fragment, which registers itself as its update listener.
 * Share, delete and cancel-selection actions come back through onActivityResult, keyed on
 * resultCode. Glide's memory category is raised while the fragment is attached and restored in
 * onDetach.
 */
package com.velritia.eraser.tool.picker.cuts;

import android.content.Intent;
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
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.UpdateView;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.picker.DataProvider;
import com.velritia.eraser.tool.picker.ImagePickerProvider;
import com.velritia.eraser.tool.picker.ItemDecorationAlbumColumns;
import com.velritia.eraser.tool.picker.LocalStorageProvider;
import com.velritia.eraser.tool.picker.PhotosAdapter;
import com.velritia.eraser.tool.utils.Exporter;

import java.util.ArrayList;

public class CutsFragment extends BaseFragment implements CutsAdapter.ItemClickListener, UpdateView {

  private LocalStorageProvider localProvider;
  private CutsAdapter cutsAdapter;
  private SwipeRefreshLayout refreshLayout;
  /**
   * Latest selected URIs from onItemSelect, used when the share result arrives.
   */
  private ArrayList<String> listUri;
  private RelativeLayout emptyLayout;
  private ImagePickerProvider imagePickerProvider;
  @Override
  protected int getLayout() {
    return R.layout.fragment_cuts;
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listUri = new ArrayList<>();
    // The parent fragment must implement ImagePickerProvider, or this cast throws.
    imagePickerProvider = (ImagePickerProvider) getParentFragment();
    emptyLayout = view.findViewById(R.id.cuts_empty);
    Glide.get(getActivity()).setMemoryCategory(MemoryCategory.HIGH);
    RecyclerView albums = view.findViewById(R.id.cuts_recyclerView);
    // Column count and spacing come from the same integer resource used for the layout manager and
    // for the adapter's cell width, so decoration, grid and cell size stay consistent.
    albums.addItemDecoration(new ItemDecorationAlbumColumns(getResources().getDimensionPixelSize(R.dimen.d3),
            getResources().getInteger(R.integer.i3), false));

    albums.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.i3)));

    localProvider = new LocalStorageProvider(getActivity());
    cutsAdapter = new CutsAdapter(getActivity());
    cutsAdapter.setOnItemClickListener(this);
    albums.setAdapter(cutsAdapter);
    // loadImages runs before refreshLayout is looked up, so on this first call the null checks in
    // loadImages skip it. The spinner is then turned on right after and is switched off when a
    // load completes.
    loadImages();
    refreshLayout = view.findViewById(R.id.cuts_swipe_refresh);
    refreshLayout.setRefreshing(true);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Pull-to-refresh only asks the application to sync. The grid itself changes only through
        // loadImages, which onUpdateView calls.
        QuasatroApplication.get().sessionsSync();
      }
    });

    QuasatroApplication.get().setUpdateViewListener(this);
    QuasatroApplication.get().sessionsSync();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(R.id.edit_share == resultCode) Exporter.shareBitmap(getActivity(), listUri);
    else if(R.id.delete_images == resultCode){
      // Deletion happens in the adapter first, then a sync is requested so the stored image list
      // catches up with the removed files.
      cutsAdapter.deleteSelectedImages();
      QuasatroApplication.get().sessionsSync();
    }else if(QuasatroConstants.REQUEST_CODE_NAVIGATION_CLICKED == resultCode){
      cutsAdapter.cancelSelectedMode();
    }

  }

  private void loadImages(){
    if(refreshLayout != null) refreshLayout.setRefreshing(false);
    localProvider.loadImages(QuasatroConstants.BUCKET_ID_CUTOUTS, null, new DataProvider.PhotosLoadListener() {
      @Override
      public void onPhotosLoaded(String name, ArrayList<PhotosAdapter.PhotosItem> list) {
        if(refreshLayout != null) refreshLayout.setRefreshing(false);
        // The empty-state view is shown only for a zero-length result.
        emptyLayout.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        cutsAdapter.putImages(list);
        // The toolbar is reset to zero selected items because putImages recreates every item
        // unselected.
        imagePickerProvider.optionsToolBarListener(0);
      }
    });
  }

  @Override
  public void onDetach() {
    Glide.get(getActivity()).setMemoryCategory(MemoryCategory.NORMAL);
    super.onDetach();
  }

  @Override
  public void onItemClick(String imageUri) {
    // A null URI is ignored. Other URIs are handed to the parent together with the "cutout" source
    // tag.
    if(imageUri != null)
      imagePickerProvider.onUriResult(imageUri, "cutout");
  }

  @Override
  public void onItemSelect(ArrayList<String> listUri) {
    this.listUri = listUri;
    // The count drives the parent's toolbar and drops to 0 when the last item is deselected.
    imagePickerProvider.optionsToolBarListener(listUri.size());
  }

  @Override
  public void onUpdateView() {
    // Reloads are skipped while the fragment is not visible.
    if(isVisible())
      loadImages();
  }
}
