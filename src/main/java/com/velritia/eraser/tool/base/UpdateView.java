package com.velritia.eraser.tool.base;

/**
 * Views that reload their list when QuasatroApplication finishes a sessions sync.
 */
public interface UpdateView {
    void onUpdateView();
}
