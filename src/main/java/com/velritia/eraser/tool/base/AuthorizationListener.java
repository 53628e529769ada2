package com.velritia.eraser.tool.base;

/**
 * One-shot answer to MainCommunicator.authorize: whether the permission was granted.
 */
public interface AuthorizationListener {
    /**
     * Called with false when the permission was not granted.
     */
    void onAuthorizeFinished(boolean granted);
}
