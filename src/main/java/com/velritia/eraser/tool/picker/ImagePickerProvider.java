/*
 * Callbacks ImagePickerFragment implements for a chosen session, picked URI and selection count.
 */
package com.velritia.eraser.tool.picker;

public interface ImagePickerProvider {

    void onSessionClick(String sessionId);

    void onUriResult(String uri, String key);

    void optionsToolBarListener(int count);
}
