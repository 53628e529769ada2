package com.velritia.eraser.tool.toolbars;

/**
 * Base of the toolbar items: label, QuasatroToolbar MODE_* and an item value (tool id etc.).
 */
public abstract class QuasatroToolbarItem {

    protected String name;
    protected int mode;
    /**
     * Read only through getValue. Its meaning is left to the code that creates the item.
     */
    protected int value;

    public QuasatroToolbarItem(String name, int mode, int value) {
        this.name = name;
        this.mode = mode;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    public int getValue() {
        return value;
    }
}
