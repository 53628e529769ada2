/*
 * Floating menu with edit, delete and change buttons, shown beside a layer row and driven by a
 * drawer listener. The layout is inflated into the view itself on construction. Each button first
 * hides the menu with the close animation and then calls one listener method, so setDrawerListener
 * has to run before any button is tapped. changePosition recentres the menu on a window y and
 * reopens it, and changeMode swaps the delete and change buttons between foreground and background
 * layers.
 */
package com.velritia.eraser.tool.layers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.R;

public class LayersPopupMenu extends RelativeLayout {

    public enum MenuMode {
        MODE_BACKGROUND, MODE_FOREGROUND
    }

    //region Fields

    private ImageView deleteBtn;
    private ImageView changeBtn;
    private LayoutInflater inflater;
    private LayersDrawer.LayersDrawerListener drawerListener;

    //endregion Fields

    //region Constructors

    public LayersPopupMenu(Context context) {
        super(context);
        // The inflater has to be set before init, which uses it; the other constructors keep the
        // same order.
        inflater = LayoutInflater.from(context);
        init();
    }

    public LayersPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        init();
    }

    public LayersPopupMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        init();
    }

    //endregion Constructors

    //region Other

    private void init() {
        // Attaching to this view makes the inflated layout its children.
        View rootView = inflater.inflate(R.layout.view_layers_list_menu, this, true);
        initMenuButtons(rootView);
    }

    private void initMenuButtons(View rootView) {
        deleteBtn = rootView.findViewById(R.id.menu_item_delete);
        // The edit button is used only here, so unlike the other two it is not kept in a field.
        ImageView editBtn = rootView.findViewById(R.id.menu_item_edit);
        changeBtn = rootView.findViewById(R.id.menu_item_change);

        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeVisibility(false);
                drawerListener.onMenuEditItemClicked();
            }
        });

        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeVisibility(false);
                drawerListener.removeActiveLayer();
            }
        });

        changeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeVisibility(false);
                drawerListener.showLayerAddingDialog(false);
            }
        });
    }

    public void changePosition(int y) {
        changeVisibility(false);
        View v = (View) getParent();
        int[] coords = new int[2];
        v.getLocationInWindow(coords);
        // The window y is turned into parent coordinates and half the height is subtracted so the
        // menu is centred on it; for example y 500, parent top 100 and height 80 give 360.
        animate().y(y - coords[1] - getHeight() / 2);
        changeVisibility(true);
    }

    public boolean isOpen() {
        // The menu still counts as open while the close animation runs, because GONE is set only
        // when it ends.
        return getVisibility() == VISIBLE;
    }

    public void changeMode(MenuMode menuMode) {
        // Background mode hides delete and shows change; foreground mode does the reverse.
        deleteBtn.setVisibility(menuMode == MenuMode.MODE_BACKGROUND ? GONE : VISIBLE);
        changeBtn.setVisibility(menuMode == MenuMode.MODE_BACKGROUND ? VISIBLE : GONE);
    }

    //endregion Other

    //region Getters & Setters

    public void setDrawerListener(LayersDrawer.LayersDrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public void changeVisibility(boolean visible) {
        Animation anim = null;
        if (visible) {
            anim = AnimationUtils.loadAnimation(getContext(), R.anim.layers_menu_open_anim);
            // Visibility is set before the open animation starts so the animated view is drawn.
            setVisibility(VISIBLE);
        } else {
            anim = AnimationUtils.loadAnimation(getContext(), R.anim.layers_menu_close_anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding waits for the close animation's end so the animation can play out
                    // first.
                    setVisibility(GONE);
                    clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        startAnimation(anim);
    }

    //endregion Getters & Setters
}
