/*
 * Toolbar item that pairs a name with a preview bitmap. Its value is always 0, and its mode is
 * MODE_SELECTABLE unless one is given.
 */
package com.velritia.eraser.tool.toolbars;

import android.graphics.Bitmap;

public class FilteringToolbarItem extends QuasatroToolbarItem {
    private Bitmap bitmap;

    public FilteringToolbarItem(String name, int mode, Bitmap bitmap) {
        super(name, mode, 0);

        this.bitmap = bitmap;
    }

    public FilteringToolbarItem(String name, Bitmap bitmap) {
        super(name, QuasatroToolbar.MODE_SELECTABLE, 0);

        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
