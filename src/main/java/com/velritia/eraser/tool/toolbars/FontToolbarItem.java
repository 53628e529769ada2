package com.velritia.eraser.tool.toolbars;

import android.graphics.Typeface;

public class FontToolbarItem extends QuasatroToolbarItem {
    protected Typeface typeface;

    public FontToolbarItem(int value, Typeface typeface) {
        // Here value goes in the third super argument and the mode is MODE_SELECTABLE, unlike the
        // color and filter items.
        super("", QuasatroToolbar.MODE_SELECTABLE, value);
        this.typeface = typeface;
    }

    public FontToolbarItem(String name, int value, Typeface typeface) {
        super("", QuasatroToolbar.MODE_SELECTABLE, value);

        // Overwrites the empty name passed to super; value gets the same number the super call
        // already received.
        this.name = name;
        this.value = value;
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
