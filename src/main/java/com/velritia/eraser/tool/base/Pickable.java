/*
 * Implemented by editors to learn which layer a tap selected.
 */
package com.velritia.eraser.tool.base;

public interface Pickable {
    void onActiveChanged(int newIndex, int oldIndex);
}
