/*
 * Shows a two-tab photo picker, Gallery and Packs, with a drop-down album list above a photo grid.
 * Switching tabs runs loadPage, which cancels the current provider, clears both adapters and calls
 * loadAlbums. loadAlbums picks a DataProvider for the tab, and its album callback chooses an album
 * and calls loadPhotos. The chosen page, album name and album id are kept in PrefWrapper, and that
 * is the state every step shares: loadPhotos shows a result only when its album id matches the
 * saved id. Photo taps go to the parent fragment, which must implement ImagePickerProvider.
 */
package com.velritia.eraser.tool.picker.gallery;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.picker.AlbumsAdapter;
import com.velritia.eraser.tool.picker.DataProvider;
import com.velritia.eraser.tool.picker.ImagePickerProvider;
import com.velritia.eraser.tool.picker.ItemDecorationAlbumColumns;
import com.velritia.eraser.tool.picker.PhotosAdapter;
import com.velritia.eraser.tool.picker.packs.PacksProvider;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.util.ArrayList;

public class PhotosFragment extends BaseFragment implements AlbumsAdapter.AlbumNameListener, PhotosAdapter.PhotosClickListener {
    private TabLayout tabLayout;
    private ListView albumsList;
    private TextView rollName;
    private PhotosAdapter photosAdapter;
    private AlbumsAdapter albumsAdapter;
    /**
     * Provider for the current tab, replaced on every loadAlbums call; it is kept so loadPage and
     * onDetach can cancel its pending work.
     */
    private DataProvider photosProvider;
    private SwipeRefreshLayout refreshLayout;
    private ImagePickerProvider uriListener;

    /**
     * Fallback album for the current tab, set in loadAlbums: the all-photos string as both name
     * and id on the gallery tab, a fixed pack on the packs tab.
     */
    private String defaultAlbumName;
    private String defaultAlbumId;
    private String allPhotosName;
    private String googlePhotosName;

    @Override
    protected int getLayout() {
        return R.layout.fragment_photos;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        allPhotosName = getActivity().getResources().getString(R.string.all_photos);
        googlePhotosName = getActivity().getResources().getString(R.string.google_photos);
        defaultAlbumName = defaultAlbumId = allPhotosName;
        // The parent fragment must implement ImagePickerProvider, or this cast throws
        // ClassCastException; onItemClick sends picked URIs there.
        uriListener = (ImagePickerProvider) getParentFragment();
        // Glide's memory budget is raised while the picker is shown and is set back to NORMAL in
        // onDetach.
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.HIGH);
        rollName = view.findViewById(R.id.roll_name);
        RecyclerView photosList = view.findViewById(R.id.photos_recyclerView);
        // The same column count from R.integer.i3 is passed to the spacing decoration and to the
        // grid layout manager.
        photosList.addItemDecoration(new ItemDecorationAlbumColumns(getResources().getDimensionPixelSize(R.dimen.d3), getResources().getInteger(R.integer.i3), false));
        photosList.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.i3)));
        photosAdapter = new PhotosAdapter(getActivity());
        photosAdapter.setOnPhotosClickListener(this);
        photosList.setAdapter(photosAdapter);
        albumsList = view.findViewById(R.id.albums_list);
        albumsAdapter = new AlbumsAdapter(getActivity());
        albumsAdapter.setOnAlbumNameListener(this);
        albumsList.setAdapter(albumsAdapter);
        // The album list starts hidden; a click on the roll layout toggles it and flips the arrow
        // on rollName.
        albumsList.setVisibility(View.INVISIBLE);
        tabLayout = view.findViewById(R.id.photos_tab);
        TabLayout.Tab gallery = tabLayout.newTab();
        TabLayout.Tab packs = tabLayout.newTab();
        gallery.setText(getResources().getString(R.string.Gallery));
        packs.setText(getResources().getString(R.string.Packs));
        tabLayout.addTab(gallery);
        tabLayout.addTab(packs);
        // The saved page index, 0 when none is stored, both selects the tab and drives the first
        // load. The tab listener is added only afterwards, so this select does not start a second
        // loadPage.
        tabLayout.getTabAt(PrefWrapper.get("current_photos_page", 0)).select();
        loadPage(PrefWrapper.get("current_photos_page", 0), true);
        // Clearing the flag here keeps onResume, which runs after view creation, from reloading
        // the page that was just loaded.
        if (PrefWrapper.get("pref_change_google_photos_account", false)) {
            PrefWrapper.set("pref_change_google_photos_account", false);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A user tab switch passes false, so the tab's default album is shown and saved
                // instead of the stored one.
                loadPage(tabLayout.getSelectedTabPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        RelativeLayout rollLayout = view.findViewById(R.id.roll_layout);
        rollLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumsList.getVisibility() == View.INVISIBLE) {
                    albumsList.setVisibility(View.VISIBLE);
                    rollName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_up_arrow, 0);
                } else {
                    albumsList.setVisibility(View.INVISIBLE);
                    rollName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_down_arrow, 0);
                }
            }
        });
        refreshLayout = view.findViewById(R.id.photos_swipe_refresh);
        // During the loadPage call above, loadAlbums skipped its refresh call because
        // refreshLayout was still null, so the spinner is started here.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads photos for the saved album with the current provider, without
                // reloading the album list.
                loadPhotos(PrefWrapper.get("current_current_packs_album_id", defaultAlbumId), PrefWrapper.get("current_photos_album", defaultAlbumName));
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadPage(int position, final boolean isLoadSaveAlbum) {
        // The page index is saved first, so the next onViewCreated reopens the same tab.
        PrefWrapper.set("current_photos_page", position);
        if (photosProvider != null) {
            photosProvider.cancel();
        }
        photosAdapter.clear();
        albumsAdapter.clear();
        if (albumsList.getVisibility() == View.VISIBLE) {
            albumsList.setVisibility(View.INVISIBLE);
            rollName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_down_arrow, 0);
        }
        loadAlbums(position, isLoadSaveAlbum);
    }

    private void loadAlbums(int position, final boolean isLoadSaveAlbum) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        // Positions follow the tab add order in onViewCreated: 0 is Gallery and 1 is Packs.
        if (position == 0) {
            defaultAlbumName = defaultAlbumId = allPhotosName;
            photosProvider = new GalleryProvider(getActivity());
        } else if (position == 1) {
            defaultAlbumName = "Animals Free";
            defaultAlbumId = "animals_free";
            photosProvider = new PacksProvider(getActivity());
        }
        photosProvider.loadAlbums(new DataProvider.AlbumsLoadListener() {
            @Override
            public void onAlbumsLoaded(ArrayList<AlbumsAdapter.AlbumItem> albums) {
                albumsAdapter.putAlbums(albums);
                String name = defaultAlbumName;
                String id = defaultAlbumId;
                // The saved album is reused only when restoring and when isContains finds both its
                // saved name and id in the new list. For example, a saved Camera with id 12 falls
                // back to the default when the list has Camera only with id 34.
                if (isLoadSaveAlbum && isContains(PrefWrapper.get("current_photos_album", defaultAlbumName), PrefWrapper.get("current_current_packs_album_id", defaultAlbumId), albums)) {
                    name = PrefWrapper.get("current_photos_album", defaultAlbumName);
                    id = PrefWrapper.get("current_current_packs_album_id", defaultAlbumId);
                } else {
                    // On a user tab switch, or a restore whose saved album is gone, the saved album
                    // is reset to the page default, so the id check in onPhotosLoaded accepts the
                    // default album's photos.
                    PrefWrapper.set("current_photos_album", defaultAlbumName);
                    PrefWrapper.set("current_current_packs_album_id", defaultAlbumId);
                }
                rollName.setText(name);
                rollName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_down_arrow, 0);
                loadPhotos(id, name);
            }
        });
    }

    /**
     * Matches on both name and bucket id. Items with a null name or id are skipped, and an empty
     * list returns false.
     */
    private boolean isContains(String name, String id, ArrayList<AlbumsAdapter.AlbumItem> albums) {
        for (AlbumsAdapter.AlbumItem item : albums) {
            if (item.getName() != null && item.getBucketID() != null && item.getName().equals(name) && item.getBucketID().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void loadPhotos(String id, final String albumName) {
        photosProvider.loadImages(id, albumName, new DataProvider.PhotosLoadListener() {
            @Override
            public void onPhotosLoaded(String albumId, ArrayList<PhotosAdapter.PhotosItem> photos) {
                if (refreshLayout != null) {
                    // The spinner stops for every result, including one that the id check below
                    // discards.
                    refreshLayout.setRefreshing(false);
                }
                // Results whose id differs from the saved album id are dropped, so a slow load for
                // an album the user has left can't overwrite the current grid.
                if (albumId.equals(PrefWrapper.get("current_current_packs_album_id", defaultAlbumId))) {
                    photosAdapter.putPhotos(albumId, photos);
                }
                // The Google Photos entry is refreshed with the first photo's thumbnail as cover
                // and the photo count, whether or not it is the album on show. A null list leaves
                // the entry unchanged, and an empty list gives a null cover with count 0.
                if (albumId.equals(googlePhotosName) && photos != null) {
                    String cover = null;
                    if (photos.size() > 0) {
                        cover = photos.get(0).getImageThumbURI();
                    }
                    albumsAdapter.updateGooglePhotosAlbum(new AlbumsAdapter.AlbumItem(albumId, cover, photos.size()));
                }
            }
        });
    }

    @Override
    public void onDetach() {
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.NORMAL);
        if (photosProvider != null) {
            photosProvider.cancel();
        }
        super.onDetach();
    }

    @Override
    public void onAlbumNameResult(AlbumsAdapter.AlbumItem album) {
        // The album is saved before loading, so the id check in onPhotosLoaded accepts its photos
        // and drops late results from the previously shown album.
        PrefWrapper.set("current_photos_album", album.getName());
        PrefWrapper.set("current_current_packs_album_id", album.getBucketID());
        rollName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_down_arrow, 0);
        refreshLayout.setRefreshing(true);
        rollName.setText(album.getName());
        photosAdapter.clear();
        loadPhotos(album.getBucketID(), album.getName());
    }

    @Override
    public void onItemClick(String uri) {
        // Null URIs are ignored; other URIs go to the parent with the source tag "photos".
        if (uri != null) {
            uriListener.onUriResult(uri, "photos");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set when the Google Photos account changes: the cached photos are cleared
        // and the current page is reloaded, restoring the saved album if it still exists.
        if (PrefWrapper.get("pref_change_google_photos_account", false)) {
            PrefWrapper.set("pref_change_google_photos_account", false);
            QuasatroApplication.get().clearGooglePhotos();
            loadPage(tabLayout.getSelectedTabPosition(), true);
        }
    }
}
