/*
 * A custom view hosts the layers panel: a toggle button, a background thumbnail row, a reversed
 * RecyclerView of layers and a popup menu. Position -1 stands for the background throughout. Taps
 * on the background or a list row go through onLayerListItemClicked, which places or toggles the
 * menu, sets its mode and calls selectItem; selectItem forwards only non-background selections to
 * the LayersDrawerListener. Drag reorders arrive in onLayerSwapped. setDrawerListener shares one
 * listener with the menu and the touch callback, and the fab's tag string stores whether the
 * drawer is open or closed.
 */
package com.velritia.eraser.tool.layers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Layer;

public class LayersDrawer extends RelativeLayout implements LayersListAdapter.OnLayerListItemClickListener {

	public interface LayersDrawerListener {

		void onChangesComplete(boolean apply, Canvas canvas);

		void updateEdits(Canvas canvas);

		void onLayerSelected(int position);

		void onMenuEditItemClicked();

		void updateCanvas();

		void showLayerAddingDialog(boolean isLayer);

		void addNewLayer(boolean isForeground, boolean fromCamera);

		void removeActiveLayer();

		void onLayersCombined(int position, int comboPosition);

	}

	/**
	 * These are the tag values stored on the fab; the tag starts as DRAWER_OPEN and is rewritten
	 * by open().
	 */
	private final String DRAWER_CLOSE = "close";
	private final String DRAWER_OPEN = "open";
	// views
	private ImageView layersFab;
	private RecyclerView layersList;
	private RelativeLayout drawerLayout;
	private RelativeLayout drawerLayoutWrapper;
	private LayersPopupMenu menu;
	private Context context;
	private LayersListAdapter layersListAdapter;
	private View bgSelector;
	private ImageView bgImage;
	private LayoutInflater inflater;
	private LayersDrawerListener drawerListener;
	private LayersItemTouchCallback callback;

	public LayersDrawer(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		init(context);
	}

	public LayersDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		init(context);
	}

	public LayersDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflater = LayoutInflater.from(context);
		init(context);
	}

	/**
	 * setDrawerListener dereferences menu and callback, so it is only safe after init has assigned
	 * both. The scroll listener reads menu only when a scroll happens, so menu can be assigned
	 * after the list.
	 */
	private void init(Context context) {
		this.context = context;
		View drawerView = inflater.inflate(R.layout.view_layers_drawer, this, true);
		initDrawerLayout(drawerView);
		initLayerListView(drawerView);
		initMenu(drawerView);
		initLayersFab(drawerView);
	}

	private void initDrawerLayout(View v) {
		drawerLayoutWrapper = v.findViewById(R.id.drawer_layout_wrapper);
		drawerLayout = v.findViewById(R.id.layers_drawer_main_layout);
		// Consuming every touch keeps taps on the panel from reaching the views beneath it.
		drawerLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		bgImage = v.findViewById(R.id.layers_menu_background_image);
		bgSelector = v.findViewById(R.id.bg_layer_menu_selector);
		ImageView addButton = v.findViewById(R.id.layer_drawer_add_btn);
		RelativeLayout bg = v.findViewById(R.id.layers_menu_background_image_wrapper);
		bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told about the background here because selectItem(-1) does not
				// call it.
				drawerListener.onLayerSelected(-1);
				View centerPoint = v.findViewById(R.id.bg_center_point);
				int[] pos = new int[2];
				centerPoint.getLocationInWindow(pos);
				// The window y of the row's center point anchors the popup menu, just as a list
				// item's top does.
				onLayerListItemClicked(-1, pos[1]);
			}
		});
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerListener.showLayerAddingDialog(true);
			}
		});
	}

	private void initLayerListView(View view) {
		layersList = view.findViewById(R.id.layers_drawer_list_view);
		layersList.setItemAnimator(new DefaultItemAnimator());
		layersList.setHasFixedSize(true);
		layersList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				// Every row is reset to full scale when it attaches, so a scale left on a recycled
				// view does not carry over.
				view.setScaleY(1.0f);
				view.setScaleX(1.0f);
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		// With a reversed layout stacked from the end, adapter position 0 sits at the bottom and
		// the last position at the top.
		layoutManager.setReverseLayout(true);
		layoutManager.setStackFromEnd(true);
		layersList.setLayoutManager(layoutManager);
		int spaceHeight = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.d7);
		// The dimension resource d7 is the gap that LayersItemDecoration puts above the topmost
		// row.
		layersList.addItemDecoration(new LayersItemDecoration(spaceHeight), RecyclerView.NO_POSITION);
		layersListAdapter = new LayersListAdapter(this);
		layersList.setAdapter(layersListAdapter);
		layersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Any scroll hides the menu, because the menu is placed at a row's screen y.
				menu.changeVisibility(false);
			}
		});
		callback = new LayersItemTouchCallback(layersListAdapter);
		ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(layersList);
	}

	private void initLayersFab(View view) {
		layersFab = view.findViewById(R.id.layers_fab);
		layersFab.setTag(DRAWER_OPEN);
		layersFab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A closed tag opens the drawer and an open tag closes it.
				open(layersFab.getTag().equals(DRAWER_CLOSE));
			}
		});
		// The listener only tints the fab while it is pressed; it returns false in every case so
		// the click listener still fires.
		layersFab.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					layersFab.setColorFilter(null);
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layersFab.setColorFilter(ContextCompat.getColor(context, R.color.red_black), PorterDuff.Mode.SRC_ATOP);
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					layersFab.setColorFilter(null);
					return false;
				}
				return false;
			}
		});
	}

	private void initMenu(View v) {
		menu = v.findViewById(R.id.layers_list_menu);
	}

	/**
	 * An adapter value of -2 is reported as -1, the same value the background row uses. So, after
	 * the list is deselected, a background tap compares equal here and counts as a repeat tap.
	 */
	public int getMenuPosition() {
		int pos = layersListAdapter.getSelectedPosition();
		return (pos == -2) ? -1 : pos;
	}

	public boolean isOpen() {
		return layersFab.getTag().equals(DRAWER_OPEN);
	}

	/**
	 * This hides the menu and selects the position. For a real layer it also highlights the row
	 * and scrolls it into view.
	 */
	public void onActiveChanged(final int position) {
		showMenu(false);
		selectItem(position);
		if (position != -1) {
			layersListAdapter.changeSelected(position);
			layersList.scrollToPosition(position);
		}
	}

	@Override
	public void onLayerListItemClicked(int position, int itemTopPosition) {
		// A repeat tap on the selected item closes an open menu or reopens it at the row; a tap on
		// another item moves the menu there.
		if (getMenuPosition() == position) {
			if (menu.isOpen()) {
				menu.changeVisibility(false);
			} else {
				menu.changePosition(itemTopPosition);
			}
		} else {
			menu.changePosition(itemTopPosition);
		}
		// The menu mode is set on every tap, so the same menu serves both the background and the
		// layers.
		menu.changeMode(position == -1 ? LayersPopupMenu.MenuMode.MODE_BACKGROUND : LayersPopupMenu.MenuMode.MODE_FOREGROUND);
		selectItem(position);
	}

	@Override
	public void onLayerListItemLongClicked(int position, View view) {
		selectItem(position);
		menu.changeVisibility(false);
	}

	@Override
	public void onLayerSwapped() {
		updateLayersList();
		drawerListener.updateCanvas();
	}

	/**
	 * Visibility changes only when the fade animation ends. The tag is updated at once, so isOpen
	 * reports the requested state while the animation is still running.
	 */
	public void open(boolean show) {
		if (show) {
			updateLayersList();
			drawerLayout.animate().alpha(1.0f).setDuration(QuasatroApplication.get().shortAnimationTime()).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					drawerLayout.setVisibility(View.VISIBLE);
				}
			});
			layersFab.setTag(DRAWER_OPEN);
		} else {
			menu.changeVisibility(false);
			drawerLayout.animate().alpha(0.0f).setDuration(QuasatroApplication.get().shortAnimationTime()).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					drawerLayout.setVisibility(View.GONE);
				}
			});
			layersFab.setTag(DRAWER_CLOSE);
		}
	}

	public void selectItem(int position) {
		// The background only highlights its own row and clears the list selection; a layer clears
		// the background highlight and notifies the listener.
		if (position == -1) {
			bgSelector.setVisibility(View.VISIBLE);
			layersListAdapter.deselectAll();
			layersListAdapter.notifyDataSetChanged();
		} else {
			bgSelector.setVisibility(View.INVISIBLE);
			drawerListener.onLayerSelected(position);
		}
	}

	public void setDrawerListener(LayersDrawerListener drawerListener) {
		this.drawerListener = drawerListener;
		menu.setDrawerListener(drawerListener);
		callback.setDrawerListener(drawerListener);
	}

	public void showFab(boolean enable) {
		layersFab.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void showLayerMenu(boolean enabled) {
		drawerLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void showLayoutWrapper(boolean enable) {
		drawerLayoutWrapper.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * This only shows or hides a menu that is already open; it never opens a closed one.
	 */
	public void showMenu(boolean isVisible) {
		if (menu.isOpen()) {
			menu.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The list is rebuilt from the application canvas, not from an edit clone. Cutout backgrounds
	 * are fitted whole, and other backgrounds are cropped to fill the thumbnail.
	 */
	public void updateLayersList() {
		layersListAdapter.deselectAll();
		Canvas canvas = QuasatroApplication.get().getCanvas();
		// With no canvas or no background layer, only the deselect above takes effect.
		if (canvas != null && canvas.layer() != null) {
			Layer layer = canvas.layer();
			bgImage.setScaleType(layer.isCutout() ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
			int imageSize = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_filters_toolbar);
			bgImage.setImageBitmap(canvas.layer().exportThumbnail(imageSize));
			bgSelector.setVisibility(View.INVISIBLE);
			// The refresh is posted so it runs after the current pass, not while the RecyclerView
			// may be computing a layout.
			layersList.post(new Runnable() {
				@Override
				public void run() {
					layersListAdapter.notifyDataSetChanged();
				}
			});
		}
	}

}
