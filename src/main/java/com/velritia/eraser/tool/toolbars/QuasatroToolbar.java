/*
 * Shows a horizontal, scrolling row of toolbar items whose selection and scroll position can be
 * saved in preferences under a caller-given key. A subclass sets the adapter and then calls init,
 * which restores the saved scroll position and selection and sizes the items. Each view holder's
 * bind applies the item's mode to its view and sets a click listener. That listener changes the
 * selection or toggle state, calls the click, toggle or disable listener, may scroll one step
 * toward the tapped edge item, and saves state. The toolbar, its adapter and its holders share
 * itemMinWidth, lastSelected, customKey and the adapter's selected index.
 */
package com.velritia.eraser.tool.toolbars;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.util.List;

public class QuasatroToolbar extends RecyclerView {

	/**
	 * Item modes read from getMode() in bind. Selectable items share one selection. Toggleable
	 * items flip their own selected flag. Pressed items stay pressed. Disabled items go to the
	 * disable listener and not to the click listener. Any other value, such as indifferent, only
	 * reaches the click listener.
	 */
	public static final int MODE_SELECTABLE = 0;
	public static final int MODE_INDIFFERENT = 1;
    public static final int MODE_TOGGLEABLE = 2;
    public static final int MODE_PRESSED = 3;
    public static final int MODE_DISABLED = 4;

	/**
	 * Suffixes added to customKey to build preference keys. The first stores the first fully
	 * visible position and the second stores the last selected position.
	 */
	public static final String EXT_VISIBLE = "_ext_visible";
	public static final String EXT_SELECTED = "_ext_selected";

	protected QuasatroToolbarAdapter adapter;
	protected QuasatroToolbarListener clickListener;
	protected QuasatroToolbarToggleListener toggleListener;
	protected QuasatroToolbarDisableListener disableListener;
	protected int itemMinWidth;
	/**
	 * Position of the item tapped most recently. It is passed to the click listener as the
	 * previous position and is updated on every click, toggles included.
	 */
	protected int lastSelected;
	protected String customKey;
	protected boolean autoScroll;

	public QuasatroToolbar(final Context context) {
		super(context);
	}

	public QuasatroToolbar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public QuasatroToolbar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Splits the screen width evenly among the items, then raises the result to getItemWidth() if
	 * it is smaller. For example, 1080 px and 12 items give 90 px, and a floor of 120 px wins.
	 * Existing holders only pick up the new width when rebound, which is why the adapter is
	 * notified.
	 */
	private void updateItemWidth() {
		if (null == adapter || 0 == adapter.getItemCount()) {
			return;
		}
		this.itemMinWidth = QuasatroApplication.get().getResources().getDisplayMetrics().widthPixels
				/ adapter.getItemCount();
		if (itemMinWidth < getItemWidth()) {
			itemMinWidth = getItemWidth();
		}
		adapter.notifyDataSetChanged();
	}

	protected int getItemWidth() {
		return 0;
	}

	/**
	 * Returns -1 when nothing has been stored under key plus the selected suffix.
	 */
	public int getLastSelected(final String key) {
		return PrefWrapper.get(key + EXT_SELECTED, -1);
	}

	public int getSelectedItem() {
		return adapter.getSelectedItem();
	}

	/**
	 * Requires adapter to be assigned beforehand, as RegularToolbar.init does, because the adapter
	 * is used here before setAdapter. A null customKey turns off every preference read and write.
	 */
	public void init(final List<QuasatroToolbarItem> items, final int selectedItem, final String customKey,
                     final boolean autoScroll) {
		this.customKey = customKey;
		this.autoScroll = autoScroll;
		final QuasatroLayoutManager layoutManager = new QuasatroLayoutManager(getContext());
		layoutManager.setSmoothScrollbarEnabled(true);

		// With a customKey, the saved first-visible position wins, and a non-negative selectedItem
		// is used only when none is saved. Without a key the list starts at 0.
		int scrollTo = 0;
		if (null != customKey) {
			scrollTo = selectedItem < 0 ? scrollTo : selectedItem;
			scrollTo = PrefWrapper.get(customKey + EXT_VISIBLE, scrollTo);
		}
		layoutManager.scrollToPosition(scrollTo);
		setLayoutManager(layoutManager);

		// A selectedItem of -1 with a customKey falls back to the saved selection. Any other value
		// is used as given.
		lastSelected = (null != customKey && -1 == selectedItem) ?
			PrefWrapper.get(customKey + EXT_SELECTED, -1) : selectedItem;
        if (-1 != lastSelected) {
            adapter.setSelectedItem(lastSelected);
        }
        if (-1 == lastSelected) {
            // When nothing is selected and the key equals "ImagePickerFragment", item 1 starts
            // selected.
            if (null != customKey && customKey.equals("ImagePickerFragment")) {
                adapter.setSelectedItem(1);
            }
        }
		setAdapter(adapter);
		updateItemWidth();
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Item widths depend on item count and display width, so they are recomputed when the view
		// is resized.
		updateItemWidth();
	}

	public void setClickListener(final QuasatroToolbarListener listener) {
		clickListener = listener;
	}

	public void setDisableListener(final QuasatroToolbarDisableListener listener) {
		disableListener = listener;
	}

	/**
	 * Rebinds every item so the old selection's highlight is cleared and the new one is set.
	 */
	public void setSelectedItem(final int selectedItem) {
		if (null != adapter) {
			adapter.setSelectedItem(selectedItem);
			adapter.notifyDataSetChanged();
		}
	}

	public void setToggleListener(final QuasatroToolbarToggleListener listener) {
		toggleListener = listener;
	}

	public interface QuasatroToolbarListener {
		void onToolbarItemSelected(QuasatroToolbarItem item, int itemPosition, int previouslySelectedItemPosition);
	}

	public interface QuasatroToolbarToggleListener {
		void onToolbarItemToggled(QuasatroToolbarItem item, boolean isToggled);
	}

	public interface QuasatroToolbarDisableListener {
		void onToolbarItemDisable(QuasatroToolbarItem item, int position);
	}

	/**
	 * Keeps the item list and the selected index. A null list counts as empty.
	 */
	public abstract class QuasatroToolbarAdapter
	<ViewHolderType extends QuasatroToolbarViewHolder> extends Adapter<ViewHolderType> {

		protected List<QuasatroToolbarItem> items;
		protected int selectedItem;

		public QuasatroToolbarAdapter(final List<QuasatroToolbarItem> items, final int selectedItem) {
			this.items = items;
			this.selectedItem = selectedItem;
		}

		@Override
		public int getItemCount() {
			return null != items ? items.size() : 0;
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		@Override
		public void onBindViewHolder(final ViewHolderType holder, final int position) {
			holder.bind(items.get(position), position);
		}

		public void setSelectedItem(final int selectedItem) {
			this.selectedItem = selectedItem;
		}

	}

	public class QuasatroToolbarViewHolder extends ViewHolder {

		public QuasatroToolbarViewHolder(final View itemView) {
			super(itemView);
		}

		/**
		 * Each bind resets the per-view state before the mode is applied, because holders are
		 * reused for other positions.
		 */
		public void bind(final QuasatroToolbarItem item, final int position) {
            itemView.setMinimumWidth(itemMinWidth);
			// A recycled holder may still carry a pressed item's state and touch listener.
			itemView.setPressed(false);
			itemView.setOnTouchListener(null);
			if (item.getMode() == MODE_SELECTABLE) {
				itemView.setSelected(position == adapter.getSelectedItem());
			} else if (MODE_PRESSED == item.getMode()) {
				itemView.setPressed(true);
                // Returning true consumes every touch, so the click listener set below does not
                // fire for pressed items.
                itemView.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        itemView.setPressed(true);
                        return true;
                    }
                });
			} else {
				// Toggleable items keep whatever selected flag the view already has. All other
				// modes are cleared.
				if (MODE_TOGGLEABLE != item.getMode()) {
					itemView.setSelected(false);
				}
			}
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// position is the one captured at bind time.
					if (MODE_TOGGLEABLE == item.getMode()) {
						itemView.setSelected(!itemView.isSelected());
						if (null != toggleListener) {
							toggleListener.onToolbarItemToggled(item, itemView.isSelected());
						}
					} else {
						if (item.getMode() == MODE_SELECTABLE) {
							// Notifying rebinds all holders, so the previous selection loses its
							// highlight.
							adapter.setSelectedItem(position);
							adapter.notifyDataSetChanged();
							if (null != customKey) {
								PrefWrapper.set(customKey + EXT_SELECTED, position);
							}
						} else if (MODE_DISABLED == item.getMode()) {
                            disableListener.onToolbarItemDisable(item, position);
                        }
						// Disabled items never reach the click listener. They also do not trigger
						// the scrolling or position saving below.
						if (null != clickListener && MODE_DISABLED != item.getMode()) {
							clickListener.onToolbarItemSelected(item, position, lastSelected);
							final QuasatroLayoutManager layoutManager =
                                    (QuasatroLayoutManager) getLayoutManager();
							int firstCompleteVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
							int lastCompleteVisible = layoutManager.findLastCompletelyVisibleItemPosition();
							int firstVisible = layoutManager.findFirstVisibleItemPosition();
							int lastVisible = layoutManager.findLastVisibleItemPosition();
							if (autoScroll) {
								// Scrolls one item back when the tap is on the first visible item
								// and it is not item 0. Otherwise it scrolls one item forward when
								// the tap is on the last visible item and it is not the final
								// item. For example, with items 3 to 7 visible out of 12, tapping
								// 7 scrolls to 8 and tapping 3 scrolls to 2.
								if (!(firstCompleteVisible == position || firstVisible == position) || 0 >= position) {
									if ((lastCompleteVisible == position || lastVisible == position) &&
                                            position < adapter.getItemCount() - 1) {
										smoothScrollToPosition(position + 1);
									}
								} else {
									smoothScrollToPosition(position - 1);
								}
							}
							if (null != customKey) {
								PrefWrapper.set(customKey + EXT_VISIBLE,
                                        layoutManager.findFirstCompletelyVisibleItemPosition());
							}
						}
					}
					lastSelected = position;
				}
			});
		}
	}

}
