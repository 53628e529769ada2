/*
 * Toolbar item that carries one color. Its name is always empty and its value 0, and its mode is
 * MODE_SELECTABLE unless one is given.
 */
package com.velritia.eraser.tool.toolbars;

import us.quasatro.eagle.Color;

public class ColorToolbarItem extends QuasatroToolbarItem{
    private Color color;

    public ColorToolbarItem(int mode, Color color) {
        // Name is always empty; only mode can vary.
        super("", mode, 0);

        this.color = color;
    }

    public ColorToolbarItem(Color color) {
        super("", QuasatroToolbar.MODE_SELECTABLE, 0);

        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
