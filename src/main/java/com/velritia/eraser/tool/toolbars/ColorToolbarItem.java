package com.velritia.eraser.tool.toolbars;

import us.quasatro.eagle.Color;

public class ColorToolbarItem extends QuasatroToolbarItem{
    private Color color;

    public ColorToolbarItem(int value, Color color) {
        // Name is always empty; only value can vary.
        super("", value, 0);

        this.color = color;
    }

    public ColorToolbarItem(Color color) {
        super("", 0, 0);

        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
