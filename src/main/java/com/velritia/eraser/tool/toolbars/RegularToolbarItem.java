/*
 * Holds a toolbar item's bitmap and, optionally, a path and URI. Resource constructors decode the
 * bitmap right away. Path constructors leave it null until setImage is called.
 */
package com.velritia.eraser.tool.toolbars;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velritia.eraser.tool.general.QuasatroApplication;

public class RegularToolbarItem extends QuasatroToolbarItem {

    private Bitmap image;
    private String path;
    private String uri;

    public RegularToolbarItem(final int resId, final String name) {
        // Defaults to the selectable mode and id 0.
        super(name, QuasatroToolbar.MODE_SELECTABLE, 0);
        image = BitmapFactory.decodeResource(QuasatroApplication.get().getResources(), resId);
    }

    public RegularToolbarItem(final int resId, final String name, final int mode, final int id) {
        super(name, mode, id);
        image = BitmapFactory.decodeResource(QuasatroApplication.get().getResources(), resId);
    }

    public RegularToolbarItem(final String path, final String uri, final String name) {
        // Defaults to the indifferent mode and id 0. No bitmap is decoded here, so getImage
        // returns null until setImage is called.
        super(name, QuasatroToolbar.MODE_INDIFFERENT, 0);
        this.path = path;
        this.uri = uri;
    }

    public RegularToolbarItem(final String path, final String uri, final String name, final int mode) {
        super(name, mode, 0);
        this.path = path;
        this.uri = uri;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public void setImage(final Bitmap image) {
        this.image = image;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

}
